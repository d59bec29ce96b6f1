package com.talrero.app.installer

import android.content.ContentValues
import android.content.Context
import android.provider.MediaStore
import com.talrero.app.data.db.FileEntity
import com.talrero.app.data.session.SessionManager
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Fetches a cached file's bytes from the server's direct address (serverUrl/uploads/storedName).
 */
class DownloadService(private val context: Context, private val sessionManager: SessionManager) {
    private val client = OkHttpClient()

    suspend fun downloadFile(file: FileEntity, destinationDir: File, saveToDownloads: Boolean): Result<File> =
        withContext(Dispatchers.IO) {
            try {
                val url = sessionManager.serverUrl.removeSuffix("/") + "/uploads/" + file.storedName
                val destination = File(destinationDir, file.originalName)
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("Server answered ${response.code}")
                    destinationDir.mkdirs()
                    response.body!!.byteStream().use { input -> destination.outputStream().use { input.copyTo(it) } }
                }
                if (saveToDownloads) {
                    val values = ContentValues().apply {
                        put(MediaStore.Downloads.DISPLAY_NAME, file.originalName)
                        put(MediaStore.Downloads.MIME_TYPE, file.mimeType)
                    }
                    val resolver = context.contentResolver
                    resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)?.let { uri ->
                        resolver.openOutputStream(uri)?.use { output -> destination.inputStream().use { it.copyTo(output) } }
                    }
                }
                Result.success(destination)
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
}
