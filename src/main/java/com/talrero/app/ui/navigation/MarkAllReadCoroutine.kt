/*
 * Suspending step that marks every notification as read through the app database's notification
 * DAO.
 */
package com.talrero.app.ui.navigation

import com.talrero.app.TalreRoApplication

internal class MarkAllReadCoroutine(private val app: TalreRoApplication) {
    suspend operator fun invoke() {
        app.database.notificationDao().markAllAsRead()
    }
}
