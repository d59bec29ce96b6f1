/*
 * Switch callback that sets the shared Compose state to the new value, then hands it to the
 * session manager under the "UPLOADS" category.
 */
package com.talrero.app.ui.screens

import androidx.compose.runtime.MutableState

import com.talrero.app.data.session.SessionManager

internal class NotifUploadsToggle(
    private val sessionManager: SessionManager,
    private val notifUploads: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        notifUploads.value = enabled
        sessionManager.setNotificationCategoryEnabled("UPLOADS", enabled)
    }
}
