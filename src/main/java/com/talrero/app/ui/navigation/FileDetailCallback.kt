package com.talrero.app.ui.navigation

import android.util.Log
import com.talrero.app.TalreRoApplication
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Downloads the shown file into the same folder as the Dashboard's downloads.
 */
internal class FileDetailCallback(
    private val scope: CoroutineScope,
    private val app: TalreRoApplication,
    private val fileId: String,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            val file = app.database.fileDao().getFileById(fileId) ?: return@launch
            val destDir = app.cacheDir.parentFile?.let { File(it, "downloads") } ?: return@launch
            app.downloadService.downloadFile(file = file, destinationDir = destDir, saveToDownloads = true)
                .onSuccess { Log.i("TalreRo", "Downloaded: ${it.absolutePath}") }
                .onFailure { Log.e("TalreRo", "Download failed: ${it.message}") }
        }
    }
}
