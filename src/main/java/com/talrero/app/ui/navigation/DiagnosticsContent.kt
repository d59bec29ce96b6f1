/*
 * Builds the body of the diagnostics navigation destination: it reads shared app state holders,
 * keeps its own file-count and storage-byte state filled once by loadFileStats, and feeds all of
 * it to DiagnosticsScreen, with callbacks that clear the sync queue or pop back.
 */
package com.talrero.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talrero.app.TalreRoApplication
import com.talrero.app.data.db.SyncLogEntity
import com.talrero.app.data.model.HealthResponse
import com.talrero.app.network.NetworkStatus
import com.talrero.app.ui.screens.DiagnosticsScreen

/**
 * Takes State holders rather than plain values, so the returned lambda reads each value during
 * composition and recomposes when those holders change.
 */
fun DiagnosticsContent(
    app: TalreRoApplication,
    networkStatus: State<NetworkStatus>,
    healthResponse: State<HealthResponse?>,
    queuedUploadsCount: State<Int>,
    syncLogs: State<List<SyncLogEntity>>,
    navController: NavHostController
): @Composable() (AnimatedContentScope.(NavBackStackEntry) -> Unit) {
    return { _ ->
        val fileCount = remember { mutableStateOf(0) }
        val storageBytes = remember { mutableStateOf(0L) }
        // Loads the file count and storage usage once when the screen enters composition.
        LaunchedEffect(Unit) {
            loadFileStats(app, fileCount, storageBytes)
        }
        DiagnosticsScreen(
            status = networkStatus.value,
            health = healthResponse.value,
            fileCount = fileCount.value,
            storageBytes = storageBytes.value,
            pendingUploads = queuedUploadsCount.value,
            syncLogs = syncLogs.value,
            onClearQueue = { app.repository.clearSyncQueue() },
            onBack = { navController.popBackStack() }
        )
    }
}
