/*
 * Switch callback that sets the shared Compose state to the new value, then passes it to the
 * session manager under the "SYSTEM" category.
 */
package com.talrero.app.ui.screens

import androidx.compose.runtime.MutableState

import com.talrero.app.data.session.SessionManager

internal class NotifSystemToggle(
    private val sessionManager: SessionManager,
    private val notifSystem: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        notifSystem.value = enabled
        sessionManager.setNotificationCategoryEnabled("SYSTEM", enabled)
    }
}
