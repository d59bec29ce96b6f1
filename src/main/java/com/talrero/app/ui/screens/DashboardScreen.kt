package com.talrero.app.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talrero.app.data.db.FileEntity
import com.talrero.app.network.NetworkStatus
import com.talrero.app.ui.components.formatSize

/** Category filter values and their chip labels. */
private val categories = listOf(
    "all" to "All", "image" to "Images", "video" to "Videos", "audio" to "Audio",
    "document" to "Documents", "archive" to "Archives", "other" to "Other"
)

/** Home screen: connection status, counters, category filter and the cached file list. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DashboardScreen(
    files: List<FileEntity>,
    queuedUploads: Int,
    unreadNotifications: Int,
    networkStatus: NetworkStatus,
    selectedCategory: String,
    onCategorySelected: (String) -> Unit,
    onFileClick: (FileEntity) -> Unit,
    onUploadClick: () -> Unit,
    onNotificationClick: () -> Unit,
    onSettingsClick: () -> Unit,
    onDownloadFile: (FileEntity) -> Unit,
    onRefresh: () -> Unit,
    onNetworkCheck: () -> Unit,
    onDiagnosticsClick: () -> Unit,
    onSyncClick: () -> Unit
) {
    val shown = if (selectedCategory == "all") files else files.filter { it.category == selectedCategory }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("TalreRo") },
                actions = {
                    IconButton(onClick = onRefresh) { Icon(Icons.Default.Refresh, contentDescription = "Refresh") }
                    IconButton(onClick = onSyncClick) { Icon(Icons.Default.Sync, contentDescription = "Sync now") }
                    IconButton(onClick = onNotificationClick) {
                        BadgedBox(badge = {
                            if (unreadNotifications > 0) Badge { Text("$unreadNotifications") }
                        }) {
                            Icon(Icons.Default.Notifications, contentDescription = "Notifications")
                        }
                    }
                    IconButton(onClick = onDiagnosticsClick) { Icon(Icons.Default.BugReport, contentDescription = "Diagnostics") }
                    IconButton(onClick = onSettingsClick) { Icon(Icons.Default.Settings, contentDescription = "Settings") }
                }
            )
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = onUploadClick,
                icon = { Icon(Icons.Default.CloudUpload, contentDescription = null) },
                text = { Text("Upload") }
            )
        }
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                val statusText = when (networkStatus) {
                    NetworkStatus.ONLINE -> "Online"
                    NetworkStatus.SERVER_UNREACHABLE -> "Server unreachable"
                    NetworkStatus.OFFLINE -> "Offline"
                }
                Text(statusText)
                TextButton(onClick = onNetworkCheck) { Text("Check server") }
            }
            Row(
                modifier = Modifier.padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                Text("Queued: $queuedUploads")
                Text("Unread: $unreadNotifications")
            }
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                categories.forEach { (value, label) ->
                    FilterChip(
                        selected = value == selectedCategory,
                        onClick = { onCategorySelected(value) },
                        label = { Text(label) }
                    )
                }
            }
            if (shown.isEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("No files yet") }
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    items(shown, key = { it.id }) { file ->
                        Card(onClick = { onFileClick(file) }, modifier = Modifier.fillMaxWidth()) {
                            Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                                Column(Modifier.weight(1f)) {
                                    Text(file.originalName, style = MaterialTheme.typography.titleMedium)
                                    Text("${file.size.formatSize()} · ${file.category}")
                                    if (file.isLocalPending) Text("Pending sync")
                                }
                                IconButton(onClick = { onDownloadFile(file) }) {
                                    Icon(Icons.Default.Download, contentDescription = "Download ${file.originalName}")
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
