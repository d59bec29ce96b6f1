package com.talrero.app.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A file saved on the device that SyncWorker still has to upload.
 */
@Entity(tableName = "pending_uploads")
data class PendingUploadEntity(
    @PrimaryKey val id: String,
    val localFilePath: String,
    val originalName: String,
    val mimeType: String,
    val expiration: String,
    val description: String,
    val uploaderId: String,
    val status: String,
    val errorMessage: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
)
