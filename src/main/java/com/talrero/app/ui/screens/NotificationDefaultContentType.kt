/*
 * Returns null as the content type for every notification, so all items share one type.
 */
package com.talrero.app.ui.screens

import com.talrero.app.data.db.NotificationEntity

object NotificationDefaultContentType : Function1<NotificationEntity, Nothing?> {
    override fun invoke(item: NotificationEntity): Nothing? = null
}
