/*
 * Pushes queued offline uploads to the server, then replaces the local file cache with the
 * server's file list. doWork builds its own database, session, API and notification helpers, then
 * walks each pending upload: it marks the row UPLOADING and sends it as multipart. On success it
 * swaps the local placeholder for a server-backed FileEntity and records a notification; otherwise
 * it marks the row FAILED. The refresh step then rebuilds the cached file table and writes one
 * sync log row, with a summary that uses the upload counts when it succeeds.
 */
package com.talrero.app.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.talrero.app.data.api.TalreRoApiService
import com.talrero.app.data.db.FileEntity
import com.talrero.app.data.db.NotificationEntity
import com.talrero.app.data.db.TalreRoDatabase
import com.talrero.app.data.db.SyncLogEntity
import com.talrero.app.data.session.SessionManager
import com.talrero.app.notification.NotificationHelper
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File
import java.util.UUID

class SyncWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    /**
     * Always returns Result.success(), even when uploads or the refresh fail, so WorkManager never
     * retries this run; failures are recorded only in pending-upload statuses and the sync log.
     */
    override suspend fun doWork(): Result {
        val db = TalreRoDatabase.getDatabase(applicationContext)
        val sessionManager = SessionManager(applicationContext)
        val apiService = TalreRoApiService.create(sessionManager)
        val pendingUploadDao = db.pendingUploadDao()
        val fileDao = db.fileDao()
        val notificationDao = db.notificationDao()
        val syncLogDao = db.syncLogDao()
        val notificationHelper = NotificationHelper(applicationContext)
        var successCount = 0
        var failCount = 0

        // 1. Process queued offline uploads
        val queuedUploads = pendingUploadDao.getQueuedUploads()
        val serverUrl = sessionManager.serverUrl.removeSuffix("/")
        for (upload in queuedUploads) {
            val file = File(upload.localFilePath)
            // Without the source file the upload can never succeed, so both the queue row and the
            // placeholder file row, which share upload.id, are dropped.
            if (!file.exists()) {
                pendingUploadDao.deletePendingUpload(upload.id)
                fileDao.deleteFileById(upload.id)
                continue
            }

            try {
                pendingUploadDao.updateStatus(upload.id, "UPLOADING")

                val requestBody = file.asRequestBody(upload.mimeType.toMediaTypeOrNull())
                val filePart = MultipartBody.Part.createFormData("file", upload.originalName, requestBody)
                val expirationRequest = upload.expiration.toRequestBody("text/plain".toMediaTypeOrNull())
                val descriptionRequest = upload.description.toRequestBody("text/plain".toMediaTypeOrNull())
                val uploaderRequest = upload.uploaderId.toRequestBody("text/plain".toMediaTypeOrNull())

                // The file goes in the "file" part, and expiration, description and uploaderId
                // each go as text/plain parts.
                val response = apiService.uploadFile(filePart, expirationRequest, descriptionRequest, uploaderRequest)
                if (response.success && response.file != null) {
                    val dto = response.file
                    // The placeholder stored under upload.id is removed before the server copy is
                    // inserted under cloudId, so the list never shows the same file twice.
                    fileDao.deleteFileById(upload.id)
                    pendingUploadDao.deletePendingUpload(upload.id)
                    successCount++

                    val cloudId = dto.id ?: UUID.randomUUID().toString()
                    val originalName = dto.originalName ?: upload.originalName
                    val storedName = dto.storedName ?: dto.directUrl?.takeIf { it.isNotEmpty() }?.substringAfterLast('/') ?: originalName
                    val mimeType = dto.mimeType ?: upload.mimeType
                    // thumbnailPath wins over thumbnail; values starting with "http" are used as
                    // they are, and anything else is prefixed with serverUrl.
                    val thumbnailUrl = when {
                        !dto.thumbnailPath.isNullOrEmpty() -> if (dto.thumbnailPath.startsWith("http")) dto.thumbnailPath else serverUrl + dto.thumbnailPath
                        !dto.thumbnail.isNullOrEmpty() -> if (dto.thumbnail.startsWith("http")) dto.thumbnail else serverUrl + dto.thumbnail
                        else -> null
                    }
                    fileDao.insertFile(
                        FileEntity(
                            id = cloudId,
                            originalName = originalName,
                            storedName = storedName,
                            mimeType = mimeType,
                            size = dto.size ?: file.length(),
                            category = dto.category ?: "other",
                            thumbnailPath = thumbnailUrl,
                            description = dto.description ?: upload.description,
                            views = dto.views ?: 0,
                            createdAt = dto.createdAt ?: "Just now",
                            hash = dto.hash,
                            expiresAt = dto.expiresAt,
                            burnAfterRead = dto.burnAfterRead ?: 0,
                            uploaderId = dto.uploaderId ?: upload.uploaderId,
                            isLocalPending = false
                        )
                    )

                    // A system notification is shown, and a matching in-app record tied to cloudId
                    // is saved below.
                    notificationHelper.showNotification(
                        "Offline Upload Synced", 
                        "${upload.originalName} was uploaded to TalreRo.", 
                        "UPLOADS"
                    )
                    notificationDao.insertNotification(
                        NotificationEntity(
                            title = "Sync Complete",
                            message = "${upload.originalName} uploaded successfully.",
                            category = "UPLOADS",
                            fileId = cloudId
                        )
                    )
                } else {
                    // A reply without success or without a file counts as a failure, and the
                    // server's error text is stored, or "Upload failed" when it gives none.
                    failCount++
                    pendingUploadDao.updateStatus(upload.id, "FAILED", response.error ?: "Upload failed")
                }
            } catch (e: Exception) {
                // Any thrown error, network ones included, marks the row FAILED with the exception
                // message, which may be null.
                failCount++
                pendingUploadDao.updateStatus(upload.id, "FAILED", e.message)
            }
        }

        // The refresh runs whatever the upload results were, and its errors leave upload statuses
        // untouched.
        try {
            // 2. Replace the local file cache with the server's file list
            val response = apiService.getFiles(1, 100, uploaderId = sessionManager.uploaderId)
            val serverFiles = response.files.map { dto ->
                FileEntity(
                    id = dto.id ?: UUID.randomUUID().toString(),
                    originalName = dto.originalName ?: "file",
                    storedName = dto.storedName ?: dto.directUrl?.takeIf { it.isNotEmpty() }?.substringAfterLast('/') ?: dto.originalName ?: "file",
                    mimeType = dto.mimeType ?: "application/octet-stream",
                    size = dto.size ?: 0L,
                    category = dto.category ?: "other",
                    thumbnailPath = when {
                        !dto.thumbnailPath.isNullOrEmpty() -> if (dto.thumbnailPath.startsWith("http")) dto.thumbnailPath else serverUrl + dto.thumbnailPath
                        !dto.thumbnail.isNullOrEmpty() -> if (dto.thumbnail.startsWith("http")) dto.thumbnail else serverUrl + dto.thumbnail
                        else -> null
                    },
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

            // The table is cleared only after the fetch and mapping finished without error, so a
            // failed request leaves the old cache in place.
            fileDao.clearAllFiles()
            fileDao.insertFiles(serverFiles)
            // The sync time advances only when the cache was actually replaced.
            sessionManager.lastSyncTimestamp = System.currentTimeMillis()

            // 3. Log Sync Event
            val summary = "Synced $successCount uploads, $failCount failed, refreshed ${serverFiles.size} files."
            syncLogDao.insertLog(
                SyncLogEntity(
                    syncType = "SYNC_WORKER",
                    status = "SUCCESS",
                    message = summary
                )
            )
        } catch (e: Exception) {
            // On refresh failure, the summary with upload counts is not logged; only the error
            // message, or "Sync error", is kept.
            syncLogDao.insertLog(
                SyncLogEntity(
                    syncType = "SYNC_WORKER",
                    status = "FAILED",
                    message = e.message ?: "Sync error"
                )
            )
        }

        return Result.success()
    }
}
