/*
 * Binds one notification to a click callback, so calling it with no arguments passes that stored
 * item on.
 */
package com.talrero.app.ui.screens

import com.talrero.app.data.db.NotificationEntity

internal class NotificationItemClickAction(
    private val onNotificationClick: Function1<NotificationEntity, Unit>,
    private val item: NotificationEntity
) : Function0<Unit> {
    override fun invoke() = onNotificationClick(item)
}
