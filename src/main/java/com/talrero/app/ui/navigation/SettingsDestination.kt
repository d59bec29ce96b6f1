/*
 * Builds the settings screen in the navigation graph and wires its callbacks to app services.
 * Update checks and cache clearing run as coroutines in the passed scope. Their results reach the
 * user through the shared update-info state or through short toasts.
 */
package com.talrero.app.ui.navigation

import android.content.Context
import android.widget.Toast
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talrero.app.TalreRoApplication
import com.talrero.app.installer.UpdateInfo
import com.talrero.app.ui.screens.SettingsScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun SettingsDestination(
    contentScope: AnimatedContentScope,
    entry: NavBackStackEntry,
    app: TalreRoApplication,
    context: Context,
    scope: CoroutineScope,
    updateInfo: MutableState<UpdateInfo?>,
    navController: NavHostController,
) {
    SettingsScreen(
        sessionManager = app.sessionManager,
        versionName = app.updateManager.installedVersionName,
        versionCode = app.updateManager.installedVersionCode,
        onPairServer = settingsAction(app, context),
        onCheckUpdate = {
            scope.launch {
                // checkForUpdates yields a Result, which the success and failure branches below
                // both inspect.
                val result = app.updateManager.checkForUpdates()
                result.onSuccess { info ->
                    if (info.hasUpdate) {
                        // Only an available update is stored in the shared state; otherwise a
                        // toast reports the installed version.
                        updateInfo.value = info
                    } else {
                        Toast.makeText(context, "You are using the latest version (${info.currentVersionName})", Toast.LENGTH_SHORT).show()
                    }
                }
                // The toast shows the exception's message, which can be null.
                result.onFailure { e ->
                    Toast.makeText(context, "Failed to check updates: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        },
        onClearCache = {
            scope.launch {
                // Files are cleared before sync logs, and the toast appears only after both
                // suspending calls return.
                app.database.fileDao().clearAllFiles()
                app.database.syncLogDao().clearLogs()
                Toast.makeText(context, "Local cache cleared", Toast.LENGTH_SHORT).show()
            }
        },
        onDiagnostics = { navController.navigate(Screen.Diagnostics.route) },
        onBack = { navController.popBackStack() },
    )
}
