package com.talrero.app.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A cached server file, or a placeholder for a queued upload (isLocalPending).
 */
@Entity(tableName = "files")
data class FileEntity(
    @PrimaryKey val id: String,
    val originalName: String,
    val storedName: String,
    val mimeType: String,
    val size: Long,
    val category: String,
    val thumbnailPath: String?,
    val description: String,
    val views: Int,
    val createdAt: String?,
    val hash: String?,
    val expiresAt: String?,
    val burnAfterRead: Int,
    val uploaderId: String?,
    val isLocalPending: Boolean = false,
    val localFilePath: String? = null,
)
