package com.talrero.app.ui.screens

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.talrero.app.ui.components.BackTopBar
import com.talrero.app.data.db.FileEntity
import com.talrero.app.network.NetworkStatus

/** Picks files and uploads them with an expiration and a description. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UploadScreen(
    networkStatus: NetworkStatus,
    onUploadFile: suspend (Uri, String, String?) -> Result<FileEntity>,
    onNavigateBack: () -> Unit
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val selectedUris = remember { mutableStateOf<List<Uri>>(emptyList()) }
    val isUploading = remember { mutableStateOf(false) }
    val uploadStatusMessage = remember { mutableStateOf<String?>(null) }
    val expiration = remember { mutableStateOf("24h") }
    val description = remember { mutableStateOf("") }
    val expanded = remember { mutableStateOf(false) }
    val expirationOptions = listOf(
        "1h" to "1 Hour", "24h" to "24 Hours", "7d" to "7 Days", "30d" to "30 Days", "never" to "Never"
    )
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        selectedUris.value = uris
    }
    Scaffold(
        topBar = {
            BackTopBar("Upload Files", onNavigateBack)
        }
    ) { padding ->
        Column(
            modifier = Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Button(onClick = { launcher.launch("*/*") }, enabled = !isUploading.value) { Text("Pick Files") }
            Text("${selectedUris.value.size} file(s) selected")
            selectedUris.value.forEach { uri ->
                Text(uri.lastPathSegment ?: uri.toString(), style = MaterialTheme.typography.bodySmall)
            }
            if (networkStatus != NetworkStatus.ONLINE) {
                Text("Offline: files will be queued and synced later", color = MaterialTheme.colorScheme.error)
            }
            ExposedDropdownMenuBox(
                expanded = expanded.value,
                onExpandedChange = { if (!isUploading.value) expanded.value = it }
            ) {
                with(ExpirationDropdownContent(expirationOptions, expiration, isUploading, expanded)) { Content() }
            }
            OutlinedTextField(
                value = description.value,
                onValueChange = DescriptionChangeHandler(description),
                label = { Text("Description") },
                enabled = !isUploading.value,
                modifier = Modifier.fillMaxWidth()
            )
            Button(
                onClick = UploadClickHandler(
                    context, coroutineScope, selectedUris, onUploadFile, networkStatus, onNavigateBack,
                    isUploading, uploadStatusMessage, expiration, description
                ),
                enabled = !isUploading.value,
                modifier = Modifier.fillMaxWidth()
            ) { Text("Upload") }
            if (isUploading.value) {
                CircularProgressIndicator()
                uploadStatusMessage.value?.let { Text(it) }
            }
        }
    }
}
