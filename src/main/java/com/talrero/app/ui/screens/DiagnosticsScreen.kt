package com.talrero.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ClearAll
import androidx.compose.material.icons.filled.NetworkCheck
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talrero.app.TalreRoApplication
import com.talrero.app.data.db.SyncLogEntity
import com.talrero.app.data.model.HealthResponse
import com.talrero.app.network.NetworkStatus
import com.talrero.app.ui.components.BackTopBar
import com.talrero.app.ui.components.formatSize
import com.talrero.app.ui.components.formatTime
import com.talrero.app.ui.navigation.ServerReachabilityCheck

/** Connection status, server health, local stats and the recent sync log. */
@Composable
fun DiagnosticsScreen(
    status: NetworkStatus,
    health: HealthResponse?,
    fileCount: Int,
    storageBytes: Long,
    pendingUploads: Int,
    syncLogs: List<SyncLogEntity>,
    onClearQueue: () -> Unit,
    onBack: () -> Unit
) {
    Scaffold(
        topBar = {
            BackTopBar("Diagnostics", onBack) {
                IconButton(onClick = ServerReachabilityCheck(TalreRoApplication.instance)) {
                    Icon(Icons.Default.NetworkCheck, contentDescription = "Check server")
                }
                IconButton(onClick = onClearQueue) {
                    Icon(Icons.Default.ClearAll, contentDescription = "Clear queue")
                }
            }
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.padding(padding).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = DiagnosticsLazyListContent(
                syncLogs, status, health ?: HealthResponse(), fileCount, storageBytes, pendingUploads
            )
        )
    }
}

/** Card with the network status and the server's last health answer. */
@Composable
fun DiagnosticsHeader(networkStatus: NetworkStatus, healthResponse: HealthResponse) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp)) {
            Text("Status: ${networkStatus.name}", style = MaterialTheme.typography.titleMedium)
            Text("Service: ${healthResponse.service ?: "-"}")
            Text("Server: ${healthResponse.publicUrl ?: "-"}")
            Text("Max file size: ${healthResponse.maxFileSizeMb ?: "-"} MB")
        }
    }
}

/** Card with the local cache and queue counters. */
@Composable
fun DiagnosticsStats(cachedFileCount: Int, storageUsedBytes: Long, pendingUploadsCount: Int) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp)) {
            Text("Cached files: $cachedFileCount")
            Text("Storage used: ${storageUsedBytes.formatSize()}")
            Text("Pending uploads: $pendingUploadsCount")
        }
    }
}

/** Heading above the sync log entries. */
@Composable
fun LogsHeader() {
    Text("Sync Log", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 8.dp))
}

/** Placeholder shown when there are no sync log entries. */
@Composable
fun EmptyLogsCard() {
    Card(Modifier.fillMaxWidth()) {
        Text("No sync activity yet", modifier = Modifier.padding(16.dp))
    }
}

/** One sync log entry: type, status, message and time. */
@Composable
fun SyncLogItem(log: SyncLogEntity) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp)) {
            Text("${log.syncType} · ${log.status}", style = MaterialTheme.typography.titleSmall)
            Text(log.message)
            Text(log.timestamp.formatTime(), style = MaterialTheme.typography.labelSmall)
        }
    }
}
