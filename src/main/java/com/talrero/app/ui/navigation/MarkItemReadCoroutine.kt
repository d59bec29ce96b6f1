/*
 * Suspending step that marks a single notification as read, using the captured entity's id.
 */
package com.talrero.app.ui.navigation

import com.talrero.app.TalreRoApplication
import com.talrero.app.data.db.NotificationEntity

internal class MarkItemReadCoroutine(
    private val app: TalreRoApplication,
    private val item: NotificationEntity,
) {
    suspend operator fun invoke() {
        app.database.notificationDao().markAsRead(item.id)
    }
}
