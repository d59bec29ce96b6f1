/*
 * Maps a notification to its id, which NotificationItemKeyAt uses as the key for each item.
 */
package com.talrero.app.ui.screens

import com.talrero.app.data.db.NotificationEntity

internal object NotificationIdKeySelector : Function1<NotificationEntity, Any> {
    override fun invoke(notification: NotificationEntity): Any = notification.id
}
