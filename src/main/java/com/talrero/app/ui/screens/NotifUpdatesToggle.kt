/*
 * Switch callback that sets the shared Compose state to the new value, then hands it to the
 * session manager under the "UPDATES" category.
 */
package com.talrero.app.ui.screens

import androidx.compose.runtime.MutableState

import com.talrero.app.data.session.SessionManager

internal class NotifUpdatesToggle(
    private val sessionManager: SessionManager,
    private val notifUpdates: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        notifUpdates.value = enabled
        sessionManager.setNotificationCategoryEnabled("UPDATES", enabled)
    }
}
