/*
 * Suspending step that clears all notifications through the app database's notification DAO.
 */
package com.talrero.app.ui.navigation

import com.talrero.app.TalreRoApplication

internal class ClearNotificationsCoroutine(private val app: TalreRoApplication) {
    suspend operator fun invoke() {
        app.database.notificationDao().clearAllNotifications()
    }
}
