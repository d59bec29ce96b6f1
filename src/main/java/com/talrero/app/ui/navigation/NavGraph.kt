/*
 * Builds the navigation host and wires each destination to services reached through the
 * application's shared instance. Repository, network monitor, database and update-manager flows
 * are collected into Compose state here, so the destinations below recompose from the same
 * sources. A one-time launch effect refreshes files and checks for updates, and an available
 * update is stored in state that shows the update dialog drawn after the host. Screen callbacks
 * either navigate by route or launch suspend work in a scope owned by this composable.
 */
package com.talrero.app.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.talrero.app.TalreRoApplication
import com.talrero.app.installer.UpdateInfo
import com.talrero.app.ui.components.UpdateDialog
import com.talrero.app.ui.screens.DashboardScreen
import com.talrero.app.ui.screens.UploadScreen
import kotlinx.coroutines.launch

@Composable
fun NavGraph(
    navController: NavHostController,
    startDestination: String = Screen.Dashboard.route
) {
    val context = LocalContext.current
    val app = TalreRoApplication.instance
    // Coroutines launched here are cancelled when NavGraph leaves composition, including in-flight
    // downloads, refreshes and health checks.
    val scope = rememberCoroutineScope()

    // Collect state
    val allFiles by app.repository.getFilesFlow().collectAsState(initial = emptyList())
    // The State object is kept alongside the delegated value because the Diagnostics destination
    // receives the State itself, not its current value.
    val networkStatusState = app.networkMonitor.status.collectAsState()
    val networkStatus by networkStatusState
    val healthResult = app.networkMonitor.lastHealthCheck.collectAsState()
    // Kept as a State object and passed whole to the notification list destination.
    val notifications = app.database.notificationDao().getAllNotifications().collectAsState(initial = emptyList())
    val unreadCount by app.database.notificationDao().getUnreadCount().collectAsState(initial = 0)
    // As with network status, the raw State goes to Diagnostics while the unwrapped count feeds
    // the dashboard.
    val queuedCountState = app.database.pendingUploadDao().getQueuedCountFlow().collectAsState(initial = 0)
    val queuedCount by queuedCountState
    val logs = app.database.syncLogDao().getRecentLogs().collectAsState(initial = emptyList())
    val downloadProgress by app.updateManager.downloadProgress.collectAsState()

    // Category filter state
    var selectedCategory by remember { mutableStateOf("all") }

    // Update check state
    val updateInfoState = remember { mutableStateOf<UpdateInfo?>(null) }
    // The MutableState is passed whole to the Settings destination, which can read or replace it.
    // This delegated var serves the local writes and the dialog below.
    var updateInfo by updateInfoState

    // Refresh files and check for updates on launch
    LaunchedEffect(Unit) {
        // Refresh files
        app.repository.refreshFiles()

        // Check for updates
        app.updateManager.checkForUpdates().onSuccess { info ->
            if (info.hasUpdate) {
                // Only a successful check that reports hasUpdate sets this. A failed check or no
                // update leaves it null, so no dialog appears.
                updateInfo = info
            }
        }
    }

    NavHost(navController = navController, startDestination = startDestination) {
        // Dashboard
        composable(Screen.Dashboard.route) {
            // Category selection lives above NavHost, so a choice such as "all" persists while the
            // user visits other routes and comes back.
            DashboardScreen(
                files = allFiles,
                queuedUploads = queuedCount,
                unreadNotifications = unreadCount,
                networkStatus = networkStatus,
                selectedCategory = selectedCategory,
                onCategorySelected = { selectedCategory = it },
                onFileClick = { navController.navigate(Screen.FileDetail.createRoute(it.id)) },
                onUploadClick = { navController.navigate(Screen.Upload.route) },
                onNotificationClick = { navController.navigate(Screen.Notifications.route) },
                onSettingsClick = { navController.navigate(Screen.Settings.route) },
                onDownloadFile = { file ->
                    scope.launch {
                        // The target is a "downloads" folder beside the cache directory in the
                        // app's data directory. If the cache directory has no parent, the
                        // coroutine returns without downloading.
                        val destDir = context.cacheDir.parentFile
                            ?.let { java.io.File(it, "downloads") } ?: return@launch

                        // The outcome is only logged, so the dashboard gets no success or failure
                        // signal from this call.
                        app.downloadService.downloadFile(
                            file = file,
                            destinationDir = destDir,
                            saveToDownloads = true
                        ).onSuccess { destFile ->
                            android.util.Log.i("TalreRo", "Downloaded: ${destFile.absolutePath}")
                        }.onFailure { e ->
                            android.util.Log.e("TalreRo", "Download failed: ${e.message}")
                        }
                    }
                },
                onRefresh = { scope.launch { app.repository.refreshFiles() } },
                onNetworkCheck = { scope.launch { app.networkMonitor.checkHealth() } },
                onDiagnosticsClick = { navController.navigate(Screen.Diagnostics.route) },
                onSyncClick = CloudSyncAction(app, context)
            )
        }

        // Upload
        composable(Screen.Upload.route) {
            // A null description is sent as an empty string, so the repository always receives a
            // non-null value.
            UploadScreen(
                networkStatus = networkStatus,
                onUploadFile = { uri, expiration, description ->
                    app.repository.uploadSingleFile(context, uri, expiration, description ?: "")
                },
                onNavigateBack = { navController.popBackStack() }
            )
        }

        // File Detail
        composable(
            route = Screen.FileDetail.route,
            arguments = listOf(navArgument("fileId") { type = NavType.StringType })
        ) { backStackEntry ->
            FileDetailContent(app, scope, context, navController)(this, backStackEntry)
        }

        // Notifications
        composable(Screen.Notifications.route) {
            // Like the file detail destination, this builder returns content that is invoked with
            // the destination scope and its back stack entry.
            NotificationListContent(notifications, scope, app, navController)(this, it)
        }

        // Settings
        composable(Screen.Settings.route) {
            // Settings receives the update state as well as navigation, so it works with the same
            // updateInfo that controls the dialog below.
            SettingsDestination(this, it, app, context, scope, updateInfoState, navController)
        }

        // Diagnostics
        composable(
            Screen.Diagnostics.route,
            content = DiagnosticsContent(app, networkStatusState, healthResult, queuedCountState, logs, navController)
        )
    }

    // Update dialog
    updateInfo?.let { info ->
        UpdateDialog(
            updateInfo = info,
            downloadProgress = downloadProgress,
            onDownload = {
                scope.launch {
                    // Dismissing cancels the download but leaves updateInfo set, so the dialog
                    // stays shown. Only onLater clears it to null and removes the dialog.
                    app.updateManager.downloadAndInstallApk(info.apkUrl)
                        .onSuccess {
                            android.util.Log.i("TalreRo", "Update installed successfully")
                        }
                        .onFailure { e ->
                            android.util.Log.e("TalreRo", "Update failed: ${e.message}")
                        }
                }
            },
            onDismiss = { app.updateManager.cancelDownload() },
            onLater = { updateInfo = null }
        )
    }
}
