package com.talrero.app.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface FileDao {
    @Query("SELECT * FROM files ORDER BY isLocalPending DESC, createdAt DESC")
    fun getAllFiles(): Flow<List<FileEntity>>

    @Query("SELECT * FROM files WHERE category = :category ORDER BY isLocalPending DESC, createdAt DESC")
    fun getFilesByCategory(category: String): Flow<List<FileEntity>>

    @Query("SELECT * FROM files WHERE id = :id")
    fun observeFileById(id: String): Flow<FileEntity?>

    @Query("SELECT * FROM files WHERE id = :id")
    suspend fun getFileById(id: String): FileEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFile(file: FileEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFiles(files: List<FileEntity>)

    @Query("DELETE FROM files WHERE id = :id")
    suspend fun deleteFileById(id: String)

    @Query("DELETE FROM files")
    suspend fun clearAllFiles()

    @Query("DELETE FROM files WHERE isLocalPending = 1")
    suspend fun clearPendingFiles()

    @Query("SELECT COUNT(*) FROM files")
    suspend fun getFileCount(): Int

    @Query("SELECT SUM(size) FROM files")
    suspend fun getTotalStorageUsed(): Long?
}

@Dao
interface PendingUploadDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPendingUpload(upload: PendingUploadEntity)

    /** Uploads still waiting, including those whose last try failed. */
    @Query("SELECT * FROM pending_uploads WHERE status IN ('QUEUED', 'FAILED') ORDER BY createdAt")
    suspend fun getQueuedUploads(): List<PendingUploadEntity>

    @Query("SELECT COUNT(*) FROM pending_uploads")
    fun getQueuedCountFlow(): Flow<Int>

    @Query("UPDATE pending_uploads SET status = :status, errorMessage = :error WHERE id = :id")
    suspend fun updateStatus(id: String, status: String, error: String? = null)

    @Query("DELETE FROM pending_uploads WHERE id = :id")
    suspend fun deletePendingUpload(id: String)

    @Query("DELETE FROM pending_uploads")
    suspend fun clearAll()
}

@Dao
interface NotificationDao {
    @Query("SELECT * FROM notifications ORDER BY timestamp DESC, id DESC")
    fun getAllNotifications(): Flow<List<NotificationEntity>>

    @Query("SELECT COUNT(*) FROM notifications WHERE isRead = 0")
    fun getUnreadCount(): Flow<Int>

    @Insert
    suspend fun insertNotification(notification: NotificationEntity)

    @Query("UPDATE notifications SET isRead = 1 WHERE id = :id")
    suspend fun markAsRead(id: Long)

    @Query("UPDATE notifications SET isRead = 1")
    suspend fun markAllAsRead()

    @Query("DELETE FROM notifications")
    suspend fun clearAllNotifications()
}

@Dao
interface SyncLogDao {
    @Insert
    suspend fun insertLog(log: SyncLogEntity)

    @Query("SELECT * FROM sync_logs ORDER BY timestamp DESC, id DESC LIMIT 100")
    fun getRecentLogs(): Flow<List<SyncLogEntity>>

    @Query("DELETE FROM sync_logs")
    suspend fun clearLogs()
}
