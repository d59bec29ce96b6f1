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
import kotlinx.coroutines.launch

@Composable
fun NavGraph(
    navController: NavHostController,
    startDestination: String = Screen.Dashboard.route
) {
    val context = LocalContext.current
    val app = TalreRoApplication.instance
    // This scope lives as long as NavGraph, so work started from a screen keeps running after that
    // screen leaves the back stack.
    val scope = rememberCoroutineScope()

    // Collect state
    val allFiles by app.repository.getFilesFlow().collectAsState(initial = emptyList())
    // Collected once here and handed down, so every destination reads the same values and they
    // keep updating while other screens show.
    val networkStatus by app.networkMonitor.status.collectAsState()
    val healthResult by app.networkMonitor.lastHealthCheck.collectAsState()
    val notifications by app.database.notificationDao().getAllNotifications().collectAsState(initial = emptyList())
    val unreadCount by app.database.notificationDao().getUnreadCount().collectAsState(initial = 0)
    val queuedCount by app.database.pendingUploadDao().getQueuedCountFlow().collectAsState(initial = 0)
    val logs by app.database.syncLogDao().getRecentLogs().collectAsState(initial = emptyList())
    val downloadProgress by app.updateManager.downloadProgress.collectAsState()

    // Category filter state
    var selectedCategory by remember { mutableStateOf("all") }

    // Update check state
    var updateInfo by remember { mutableStateOf<UpdateInfo?>(null) }

    // Refresh files and check for updates on launch
    LaunchedEffect(Unit) {
        // Refresh files
        app.repository.refreshFiles()

        // Check for updates
        app.updateManager.checkForUpdates().onSuccess { info ->
            if (info.hasUpdate) {
                // On launch, only an offer with hasUpdate set opens the dialog; a failed check
                // leaves updateInfo null and shows nothing.
                updateInfo = info
            }
        }
    }

    // The update dialog is composed after and outside NavHost, so it stays over whichever
    // destination is showing and survives navigation.
    NavHost(navController = navController, startDestination = startDestination) {
        // Dashboard
        composable(Screen.Dashboard.route) {
            DashboardScreen(
                files = allFiles,
                queuedUploads = queuedCount,
                unreadNotifications = unreadCount,
                networkStatus = networkStatus,
                selectedCategory = selectedCategory,
                onCategorySelected = { selectedCategory = it },
                onFileClick = { navController.navigate(Screen.FileDetail.createRoute(it.kibreFileId)) },
                onUploadClick = { navController.navigate(Screen.Upload.route) },
                onNotificationClick = { navController.navigate(Screen.Notifications.route) },
                onSettingsClick = { navController.navigate(Screen.Settings.route) },
                onDownloadFile = { file ->
                    scope.launch {
                        // Downloads go to a "downloads" folder beside the cache directory, under
                        // its parent; with no parent the tap does nothing and logs nothing.
                        val destDir = app.repository.getCacheDir().parentFile
                            ?.let { java.io.File(it, "downloads") } ?: return@launch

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
                onDiagnosticsClick = { navController.navigate(Screen.Diagnostics.route) }
            )
        }

        // Upload
        composable(Screen.Upload.route) {
            UploadScreen(
                networkStatus = networkStatus,
                onPickFile = {
                },
                onUploadStarted = { _ ->
                },
                onBack = { navController.popBackStack() }
            )
        }

        // File Detail
        composable(
            route = Screen.FileDetail.route,
            arguments = listOf(navArgument("fileId") { type = NavType.StringType })
        ) { backStackEntry ->
            val fileId = backStackEntry.arguments?.getString("fileId") ?: return@composable
            // A missing fileId renders nothing for this destination.
            FileDetailScreen(
                fileId = fileId,
                repository = app.repository,
                onBack = { navController.popBackStack() },
                onDownload = { file ->
                    scope.launch {
                        // Same target folder and fallback as dashboard downloads.
                        val destDir = app.repository.getCacheDir().parentFile
                            ?.let { java.io.File(it, "downloads") } ?: return@launch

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
                onDelete = { file ->
                    scope.launch {
                        // The list is reloaded before popBackStack, so the dashboard it returns to
                        // shows the reloaded files; the delete result is not checked first.
                        app.remoteService.deleteFile(file.kibreFileId)
                        app.repository.refreshFiles()
                        navController.popBackStack()
                    }
                }
            )
        }

        // Notifications
        composable(Screen.Notifications.route) {
            NotificationsScreen(
                notifications = notifications,
                onNotificationClick = { notif ->
                    scope.launch {
                        // Tapping a notification only marks it read; no navigation follows.
                        app.database.notificationDao().markAsRead(notif.id)
                    }
                },
                onMarkAllRead = {
                    scope.launch { app.database.notificationDao().markAllRead() }
                },
                onBack = { navController.popBackStack() }
            )
        }

        // Settings
        composable(Screen.Settings.route) {
            // pendingUploads comes from app.pendingUploadCount, read at composition, not from the
            // queuedCount flow used by Dashboard and Diagnostics.
            SettingsScreen(
                appVersion = app.appVersion,
                pendingUploads = app.pendingUploadCount,
                onCheckUpdates = {
                    scope.launch {
                        // Unlike the launch check, a manual check stores the result even when
                        // hasUpdate is false, so the dialog opens either way.
                        app.updateManager.checkForUpdates().onSuccess { info ->
                            updateInfo = info
                        }
                    }
                },
                onBack = { navController.popBackStack() }
            )
        }

        // Diagnostics
        composable(Screen.Diagnostics.route) {
            // This scope belongs to the Diagnostics destination, so a health check started here is
            // cancelled when the user leaves the screen.
            val diagnosticsScope = rememberCoroutineScope()
            // cachedFiles is a plain call, not a flow, so it is read again only when this screen
            // recomposes.
            DiagnosticsScreen(
                networkStatus = networkStatus,
                lastHealthCheck = healthResult,
                cachedFiles = app.repository.getCachedFileCount(),
                pendingUploads = queuedCount,
                senderVersion = app.appVersion,
                syncLogs = logs,
                onRefresh = { diagnosticsScope.launch { app.networkMonitor.checkHealth() } },
                onBack = { navController.popBackStack() }
            )
        }
    }

    // Update dialog
    updateInfo?.let { info ->
        UpdateDialog(
            updateInfo = info,
            downloadProgress = downloadProgress,
            onDownload = {
                scope.launch {
                    // The outcome is only logged; updateInfo is not changed here, so the dialog
                    // stays until "later" clears it.
                    app.updateManager.downloadAndInstall(info)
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
