/*
 * Uploads every selected file in turn on the given coroutine scope, passing the current expiration
 * and description to the supplied upload function. While it runs, it sets the uploading flag and
 * updates a status message and a progress notification for each file, then clears them after the
 * loop. One or more successes show a count toast and navigate back; otherwise the last failure
 * message is shown.
 */
package com.talrero.app.ui.screens

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.talrero.app.TalreRoApplication
import com.talrero.app.data.db.FileEntity
import com.talrero.app.network.NetworkStatus
import com.talrero.app.notification.NotificationHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Uploads the selected files one by one and reports the outcome. */
internal class UploadClickHandler(
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val selectedUris: MutableState<List<Uri>>,
    private val onUploadFile: suspend (Uri, String, String?) -> Result<FileEntity>,
    private val networkStatus: NetworkStatus,
    private val onNavigateBack: () -> Unit,
    private val isUploading: MutableState<Boolean>,
    private val uploadStatusMessage: MutableState<String?>,
    private val expiration: MutableState<String>,
    private val description: MutableState<String>
) : () -> Unit {
    override fun invoke() {
    // An empty selection stops here with a toast, so no coroutine starts and the uploading flag
    // stays unchanged.
    if (selectedUris.value.isEmpty()) {
        Toast.makeText(context, "Please select at least one file first", Toast.LENGTH_SHORT).show()
        return
    }
    coroutineScope.launch {
        isUploading.value = true
        var successCount = 0
        var lastError: String? = null
        val notificationHelper = TalreRoApplication.instance.notificationHelper
        
        // Files run one after another, and a failure does not stop the loop. With three files, the
        // status reads 1 of 3, then 2 of 3, then 3 of 3.
        for ((index, uri) in selectedUris.value.withIndex()) {
            uploadStatusMessage.value = "Uploading file ${index + 1} of ${selectedUris.value.size}..."
            notificationHelper.showProgressNotification(
                "Processing file ${index + 1} of ${selectedUris.value.size}", 
                index + 1, 
                selectedUris.value.size
            )
            val result = onUploadFile(
                uri,
                expiration.value,
                description.value
            )
            if (result.isSuccess) {
                successCount++
            }
            // Only the most recent failure is kept. A failure with a null message resets this to
            // null, so the generic text is shown instead.
            result.exceptionOrNull()?.let { lastError = it.message }
        }
        
        notificationHelper.cancelNotification(NotificationHelper.PROGRESS_NOTIFICATION_ID) // hide progress
        isUploading.value = false
        uploadStatusMessage.value = null

        if (successCount > 0) {
            // The wording depends only on the network status passed in at construction, not on any
            // single result.
            val message = if (networkStatus == NetworkStatus.OFFLINE) {
                "$successCount file(s) saved locally for cloud sync!"
            } else {
                "$successCount file(s) uploaded successfully!"
            }
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            onNavigateBack()
        } else {
            Toast.makeText(context, lastError ?: "Upload failed. Please try again.", Toast.LENGTH_LONG).show()
        }
    }
    }
}
