/*
 * Wraps a shared Compose boolean state as a no-argument callback that sets it false.
 */
package com.talrero.app.ui.screens

import androidx.compose.runtime.MutableState

// Closes the reset confirmation dialog.
internal class SettingsScreenResetDismiss(
    private val showResetDialog: MutableState<Boolean>
) : Function0<Unit> {

    override fun invoke() {
        // Compose recomposes any readers of this state after the write.
        showResetDialog.value = false
    }
}
