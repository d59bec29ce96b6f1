/*
 * Switch callback that sets the shared Compose state to the new value, then passes it to the
 * session manager under the "SYNC" category.
 */
package com.talrero.app.ui.screens

import androidx.compose.runtime.MutableState

import com.talrero.app.data.session.SessionManager

internal class NotifSyncToggle(
    private val sessionManager: SessionManager,
    private val notifSync: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        notifSync.value = enabled
        sessionManager.setNotificationCategoryEnabled("SYNC", enabled)
    }
}
