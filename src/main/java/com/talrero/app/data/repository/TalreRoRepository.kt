package com.talrero.app.data.repository

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import com.talrero.app.data.api.TalreRoApiService
import com.talrero.app.data.db.FileEntity
import com.talrero.app.data.db.NotificationEntity
import com.talrero.app.data.db.PendingUploadEntity
import com.talrero.app.data.db.TalreRoDatabase
import com.talrero.app.data.db.SyncLogEntity
import com.talrero.app.data.model.FileDto
import com.talrero.app.data.model.StatsResponse
import com.talrero.app.data.model.UpdateDescriptionRequest
import com.talrero.app.data.session.SessionManager
import com.talrero.app.network.NetworkMonitor
import com.talrero.app.network.NetworkStatus
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException

class TalreRoRepository(
    private val apiService: TalreRoApiService,
    private val db: TalreRoDatabase,
    private val sessionManager: SessionManager,
    private val networkMonitor: NetworkMonitor
) {
    private val fileDao = db.fileDao()
    private val pendingUploadDao = db.pendingUploadDao()
    private val notificationDao = db.notificationDao()
    private val syncLogDao = db.syncLogDao()

    // Local cached files observable
    fun getFilesFlow(category: String = "all"): Flow<List<FileEntity>> {
        // A blank category is treated the same as "all".
        return if (category == "all" || category.isBlank()) {
            fileDao.getAllFiles()
        } else {
            fileDao.getFilesByCategory(category)
        }
    }

    fun observeFileById(id: String): Flow<FileEntity?> {
        return fileDao.observeFileById(id)
    }

    // Sync (Refresh) list from server
    suspend fun refreshFiles(): Result<List<FileEntity>> = withContext(Dispatchers.IO) {
        try {
            // This fails early without calling the server, leaving the existing cache as it is.
            // The failure is still logged by the catch below.
            if (networkMonitor.status.value == NetworkStatus.OFFLINE) {
                throw Exception("Offline: Showing saved local files")
            }

            val myUploaderId = sessionManager.uploaderId
            val response = apiService.getFiles(page = 1, limit = 100, uploaderId = myUploaderId)
            val dtoList = response.files
            val entityList = dtoList.map { dtoToEntity(it, sessionManager.serverUrl) }

            // Update local database cache
            fileDao.clearAllFiles()
            // The cache is rebuilt from this single request, so it holds at most the first 100
            // server files for this uploader. The timestamp below is only set when this succeeds.
            fileDao.insertFiles(entityList)
            sessionManager.lastSyncTimestamp = System.currentTimeMillis()

            syncLogDao.insertLog(SyncLogEntity(
                syncType = "REFRESH_FILES",
                status = "SUCCESS",
                message = "Fetched ${entityList.size} files from TalreRo cloud"
            ))

            Result.success(entityList)
        } catch (e: Exception) {
            syncLogDao.insertLog(SyncLogEntity(
                syncType = "REFRESH_FILES",
                status = "FAILED",
                message = e.message ?: "Unknown error"
            ))
            Result.failure(e)
        }
    }

    // Upload a single file directly to server, or fallback to offline local saving/queue
    suspend fun uploadSingleFile(
        context: Context,
        uri: Uri,
        expiration: String = "24h",
        description: String = ""
    ): Result<FileEntity> = withContext(Dispatchers.IO) {
        val file = createTempFileFromUri(context, uri) ?: return@withContext Result.failure(Exception("Could not read selected file from device"))
        val myUploaderId = sessionManager.uploaderId
        val mimeType = getMimeType(context, uri)

        // If the device is not online, immediately save locally and queue for sync
        if (networkMonitor.status.value != NetworkStatus.ONLINE) {
            // Any status other than ONLINE takes the local path here. refreshFiles only gives up
            // on OFFLINE.
            return@withContext queueLocalFallback(file, mimeType, expiration, description, myUploaderId, "Offline Mode")
        }

        try {
            // Build multi-part body
            val requestFile = file.asRequestBody(mimeType.toMediaTypeOrNull())
            // The multipart filename is the cleaned temp-file name, not the original display name.
            val filePart = MultipartBody.Part.createFormData("file", file.name, requestFile)
            val expPart = expiration.toRequestBody("text/plain".toMediaTypeOrNull())
            val descPart = description.toRequestBody("text/plain".toMediaTypeOrNull())
            val uidPart = myUploaderId.toRequestBody("text/plain".toMediaTypeOrNull())

            val response = apiService.uploadFile(filePart, expPart, descPart, uidPart)

            // Both conditions are required. A response with success but no file is queued locally,
            // like a rejection.
            if (response.success && response.file != null) {
                // Upload Success! Save to local database
                val entity = dtoToEntity(response.file, sessionManager.serverUrl)
                fileDao.insertFile(entity)

                // Add nice local notification
                notificationDao.insertNotification(NotificationEntity(
                    title = "Cloud Uploaded",
                    message = "${entity.originalName} uploaded to TalreRo successfully.",
                    category = "UPLOADS",
                    fileId = entity.id
                ))

                syncLogDao.insertLog(SyncLogEntity(
                    syncType = "UPLOAD_FILE",
                    status = "SUCCESS",
                    message = "Uploaded ${entity.originalName}"
                ))

                Result.success(entity)
            } else {
                // Server rejected the upload - fallback to local queue
                queueLocalFallback(file, mimeType, expiration, description, myUploaderId, response.error)
            }
        } catch (e: Exception) {
            // Timeout or disconnect during upload - fallback to local saving & pending queue
            queueLocalFallback(file, mimeType, expiration, description, myUploaderId, e.message ?: "Network timeout")
        }
    }

    // Helper to save selected file locally as PendingUpload / PendingSync if cloud fails
    private suspend fun queueLocalFallback(
        file: File,
        mimeType: String,
        expiration: String,
        description: String,
        uploaderId: String,
        reason: String?
    ): Result<FileEntity> {
        // This id is shared by the pending-upload row, the placeholder FileEntity and the
        // notification, which links all three to one queued item.
        val pendingId = UUID.randomUUID().toString()
        pendingUploadDao.insertPendingUpload(PendingUploadEntity(
            id = pendingId,
            localFilePath = file.absolutePath,
            originalName = file.name,
            mimeType = mimeType,
            expiration = expiration,
            description = description,
            uploaderId = uploaderId,
            status = "QUEUED"
        ))

        // Determine category
        val category = when {
            mimeType.startsWith("image/") -> "image"
            mimeType.startsWith("video/") -> "video"
            mimeType.startsWith("audio/") -> "audio"
            // The first match wins, so media types are checked before the substring tests. For
            // example, "text/plain" gives "document", "application/zip" gives "archive", and a
            // type containing both "document" and "zip" gives "document".
            mimeType.contains("pdf") || mimeType.contains("document") || mimeType.startsWith("text/") -> "document"
            mimeType.contains("zip") || mimeType.contains("archive") -> "archive"
            else -> "other"
        }

        // Create local entity so it displays instantly in user's files list!
        val localFileEntity = FileEntity(
            id = pendingId,
            originalName = file.name,
            storedName = file.name,
            mimeType = mimeType,
            size = file.length(),
            category = category,
            thumbnailPath = if (mimeType.startsWith("image/")) file.absolutePath else null, // use absolute path for local images
            description = description,
            views = 0,
            createdAt = "Pending Sync",
            hash = null,
            expiresAt = null,
            burnAfterRead = 0,
            uploaderId = uploaderId,
            isLocalPending = true,
            localFilePath = file.absolutePath
        )
        // The placeholder uses isLocalPending = true and the text "Pending Sync" instead of a
        // timestamp. For images, its thumbnail is a local file path rather than a URL.
        fileDao.insertFile(localFileEntity)

        // Add informative notification
        notificationDao.insertNotification(NotificationEntity(
            title = "Saved Locally (Pending Sync)",
            message = "${file.name} saved on device (${reason ?: "Network timeout"}). Will automatically sync when connected.",
            category = "UPLOADS",
            fileId = pendingId
        ))

        syncLogDao.insertLog(SyncLogEntity(
            syncType = "LOCAL_QUEUE",
            status = "SUCCESS",
            message = "Queued ${file.name} locally (${reason ?: "Network timeout"})"
        ))

        return Result.success(localFileEntity)
    }

    // Delete file from both Cloud and local cache
    suspend fun deleteFile(id: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // If connected, try deleting from cloud
            if (networkMonitor.isNetworkConnected()) {
                // If the cloud delete throws, the catch keeps the local row, logs the failure and
                // returns it, unless the server no longer holds the file.
                apiService.deleteFile(id)
            }
            // Delete locally regardless
            fileDao.deleteFileById(id)
            syncLogDao.insertLog(SyncLogEntity(
                syncType = "DELETE_FILE",
                status = "SUCCESS",
                message = "Deleted file $id"
            ))
            Result.success(Unit)
        } catch (e: Exception) {
            // A file the server does not hold (a queued placeholder, an expired file) still goes
            // from the local list; otherwise it would come back on the next refresh.
            if (e is HttpException && e.code() == 404) {
                fileDao.deleteFileById(id)
                return@withContext Result.success(Unit)
            }
            syncLogDao.insertLog(SyncLogEntity(
                syncType = "DELETE_FILE",
                status = "FAILED",
                message = e.message ?: "Unknown error"
            ))
            Result.failure(e)
        }
    }

    // Update description locally and, when connected, online
    suspend fun updateDescription(id: String, description: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // Update locally first
            val localFile = fileDao.getFileById(id)
            if (localFile != null) {
                // The local row changes before the network call. If the call then fails, the
                // result is a failure even though the local description has already changed.
                fileDao.insertFile(localFile.copy(description = description))
            }
            // Update online if connected
            if (networkMonitor.isNetworkConnected()) {
                apiService.updateFileDescription(id, UpdateDescriptionRequest(description))
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Drops every queued upload with its placeholder row. Screens call it from a click, so it
    // starts its own work instead of suspending.
    fun clearSyncQueue() {
        CoroutineScope(Dispatchers.IO).launch {
            pendingUploadDao.clearAll()
            fileDao.clearPendingFiles()
        }
    }

    // Stats helper (calls online API or falls back to local DB stats)
    suspend fun fetchStats(): Result<StatsResponse> = withContext(Dispatchers.IO) {
        try {
            val stats = apiService.getStats()
            Result.success(stats)
        } catch (e: Exception) {
            // Fallback to local counting of cached DB files
            val localCount = fileDao.getFileCount()
            val localBytes = fileDao.getTotalStorageUsed() ?: 0L
            Result.success(StatsResponse(
                total = localCount,
                totalSize = localBytes,
                byCategory = emptyList(),
                recentViews = 0
            ))
        }
    }

    // --- Private Conversion & IO Helpers ---

    private fun dtoToEntity(dto: FileDto, baseUrl: String): FileEntity {
        val cleanBaseUrl = baseUrl.removeSuffix("/")
        val originalName = dto.originalName ?: "file"
        // Derive the stored name from the direct URL when the server omits it
        val storedName = dto.storedName ?: if (!dto.directUrl.isNullOrEmpty()) {
            dto.directUrl.substringAfterLast('/')
        } else {
            originalName
        }
        // Resolve relative thumbnail paths against the server base URL
        val thumbnailUrl = if (!dto.thumbnailPath.isNullOrEmpty()) {
            if (dto.thumbnailPath.startsWith("http")) dto.thumbnailPath else "$cleanBaseUrl${dto.thumbnailPath}"
        } else if (!dto.thumbnail.isNullOrEmpty()) {
            if (dto.thumbnail.startsWith("http")) dto.thumbnail else "$cleanBaseUrl${dto.thumbnail}"
        } else {
            null
        }

        // A server file without an id gets a fresh random id, so it is stored under a different id
        // on each refresh.
        return FileEntity(
            id = dto.id ?: UUID.randomUUID().toString(),
            originalName = originalName,
            storedName = storedName,
            mimeType = dto.mimeType ?: "application/octet-stream",
            size = dto.size ?: 0L,
            category = dto.category ?: "other",
            thumbnailPath = thumbnailUrl,
            description = dto.description ?: "",
            views = dto.views ?: 0,
            createdAt = dto.createdAt,
            hash = dto.hash,
            expiresAt = dto.expiresAt,
            burnAfterRead = dto.burnAfterRead ?: 0,
            uploaderId = dto.uploaderId,
            isLocalPending = false
        )
    }

    private fun createTempFileFromUri(context: Context, uri: Uri): File? {
        // Take persistent URI permission if supported to keep reading it across sessions/background
        try {
            // This throws when the grant is not persistable. That is ignored because the copy
            // below only needs the current read grant.
            context.contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } catch (e: Exception) {
            // Ignore - some URIs don't support persistence but direct copy still works
        }

        return try {
            // Anything outside letters, digits, dot, underscore and hyphen becomes "_", so "my
            // photo (1).jpg" becomes "my_photo__1_.jpg".
            var name = getFileName(context, uri) ?: "upload_${System.currentTimeMillis()}"
            // Make name cross-platform safe
            name = name.replace(Regex("[^a-zA-Z0-9._-]"), "_")

            val tempDir = File(context.cacheDir, "pending_uploads")
            if (!tempDir.exists()) {
                tempDir.mkdirs()
            }
            var tempFile = File(tempDir, name)
            if (tempFile.exists()) {
                // A copy with the same cleaned name may still be queued, so this one goes to a
                // subfolder of its own and keeps its name.
                tempFile = File(File(tempDir, UUID.randomUUID().toString()).apply { mkdirs() }, name)
            }

            // Attempt to open stream via standard contentResolver first
            var inputStream: InputStream? = null
            try {
                inputStream = context.contentResolver.openInputStream(uri)
            } catch (e: Exception) {
                // If standard resolution fails (e.g. purely local paths), use ParcelFileDescriptor direct read
                try {
                    // This is tried only when openInputStream throws, not when it returns null.
                    val pfd = context.contentResolver.openFileDescriptor(uri, "r")
                    if (pfd != null) {
                        inputStream = ParcelFileDescriptor.AutoCloseInputStream(pfd)
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }

            if (inputStream == null) {
                return null
            }

            inputStream.use { input ->
                FileOutputStream(tempFile).use { output ->
                    val buffer = ByteArray(16384) // 16KB buffer for fast system IO
                    var read: Int
                    while (input.read(buffer).also { read = it } != -1) {
                        output.write(buffer, 0, read)
                    }
                    output.flush()
                }
            }
            // An empty copy counts as unreadable, and the caller reports "Could not read selected
            // file from device".
            if (tempFile.exists() && tempFile.length() > 0) tempFile else null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun getFileName(context: Context, uri: Uri): String? {
        var result: String? = null
        if (uri.scheme == "content") {
            val cursor = context.contentResolver.query(uri, null, null, null, null)
            cursor?.use {
                if (it.moveToFirst()) {
                    val idx = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    if (idx != -1) {
                        result = it.getString(idx)
                    }
                }
            }
        }
        // Non-content URIs, or content rows without a display name, fall back to the last path
        // segment. A URI with no path gives an empty string, not null.
        if (result == null) {
            var path = uri.path ?: ""
            val cut = path.lastIndexOf('/')
            if (cut != -1) {
                path = path.substring(cut + 1)
            }
            result = path
        }
        return result
    }

    private fun getMimeType(context: Context, uri: Uri): String {
        var mimeType = context.contentResolver.getType(uri)
        // The extension lookup runs only when the resolver gives no type or the generic binary
        // type. The extension is lowercased first, so "photo.JPG" is looked up as "jpg".
        if (mimeType.isNullOrEmpty() || mimeType == "application/octet-stream") {
            // Check extension fallback for images and other common items
            val fileName = getFileName(context, uri) ?: ""
            val extension = fileName.substringAfterLast('.', "")
            if (extension.isNotEmpty()) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase())
            }
        }
        // When nothing resolves, the result is "application/octet-stream", which
        // queueLocalFallback puts in the "other" category.
        return mimeType ?: "application/octet-stream"
    }
}
