/*
 * No-argument callback that starts the system screen for the notification settings of the package
 * the given context belongs to.
 */
package com.talrero.app.ui.screens

import android.content.Context
import android.content.Intent
import android.provider.Settings

/**
 * Deep-link into Android system notification settings for this app.
 */
internal class OpenNotificationSettings(
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        val intent =
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                // The settings screen reads this extra to pick which app to show.
                putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            }
        context.startActivity(intent)
    }
}
