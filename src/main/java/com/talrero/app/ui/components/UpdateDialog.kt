package com.talrero.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talrero.app.installer.DownloadProgress
import com.talrero.app.installer.UpdateInfo

/** Offers an app update and shows the download progress of its APK. */
@Composable
fun UpdateDialog(
    updateInfo: UpdateInfo,
    downloadProgress: DownloadProgress,
    onDownload: () -> Unit,
    onDismiss: () -> Unit,
    onLater: () -> Unit
) {
    val downloading = downloadProgress.status == DownloadProgress.Status.DOWNLOADING
    AlertDialog(
        onDismissRequest = { if (!updateInfo.isMandatory) onLater() },
        title = { Text("Update available") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Installed: ${updateInfo.currentVersionName} (${updateInfo.currentVersionCode})")
                Text("New: ${updateInfo.newVersionName} (${updateInfo.newVersionCode})")
                if (updateInfo.changelog.isNotBlank()) Text(updateInfo.changelog)
                if (updateInfo.isMandatory) {
                    Text("This update is required", color = MaterialTheme.colorScheme.error)
                }
                when (downloadProgress.status) {
                    DownloadProgress.Status.DOWNLOADING -> {
                        LinearProgressIndicator(
                            progress = { downloadProgress.percent / 100f },
                            modifier = Modifier.fillMaxWidth()
                        )
                        Text("Downloading ${downloadProgress.percent}%")
                        Text("${downloadProgress.speedBytesPerSec.formatSize()}/s")
                    }
                    DownloadProgress.Status.SUCCESS -> Text("Download complete")
                    DownloadProgress.Status.FAILED -> Text("Download failed: ${downloadProgress.errorMessage}")
                    DownloadProgress.Status.CANCELLED -> Text("Download cancelled")
                    DownloadProgress.Status.IDLE -> Unit
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onDownload, enabled = !downloading) { Text("Download") }
        },
        dismissButton = {
            TextButton(onClick = if (downloading) onDismiss else onLater) {
                Text(if (downloading) "Cancel" else "Later")
            }
        }
    )
}
