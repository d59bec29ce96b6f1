package com.talrero.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talrero.app.data.db.FileEntity
import com.talrero.app.ui.components.BackTopBar
import com.talrero.app.ui.components.formatSize

/** Shows one file's details with download and delete actions. */
@Composable
fun FileDetailScreen(
    file: FileEntity?,
    serverUrl: String,
    onDownload: () -> Unit,
    onDelete: () -> Unit,
    onBack: () -> Unit
) {
    Scaffold(
        topBar = {
            BackTopBar("File Details", onBack)
        }
    ) { padding ->
        if (file == null) {
            Box(Modifier.padding(padding).fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("File not found")
            }
        } else {
            Column(
                modifier = Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(file.originalName, style = MaterialTheme.typography.headlineSmall)
                listOf(
                    "Size" to file.size.formatSize(),
                    "Type" to file.mimeType,
                    "Category" to file.category,
                    "Description" to file.description.ifBlank { "No description" },
                    "Views" to file.views.toString(),
                    "Uploaded" to (file.createdAt ?: "-"),
                    "Expires" to (file.expiresAt ?: "Never"),
                    "Address" to "${serverUrl.trimEnd('/')}/uploads/${file.storedName}"
                ).forEach { (label, value) -> Text("$label: $value") }
                if (file.isLocalPending) Text("Pending sync")
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Button(onClick = onDownload) { Text("Download") }
                    Button(
                        onClick = onDelete,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.error,
                            contentColor = MaterialTheme.colorScheme.onError
                        )
                    ) { Text("Delete") }
                }
            }
        }
    }
}
