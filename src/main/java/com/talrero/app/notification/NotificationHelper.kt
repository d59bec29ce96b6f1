package com.talrero.app.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import com.talrero.app.data.session.SessionManager

/**
 * System notifications, one channel per category (UPLOADS, SYNC, UPDATES, SYSTEM) and one for
 * upload progress. A category switched off in Settings shows nothing.
 */
class NotificationHelper(private val context: Context) {
    private val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val sessionManager = SessionManager(context)

    companion object {
        const val PROGRESS_NOTIFICATION_ID = 2001
        private const val PROGRESS_CHANNEL = "PROGRESS"
        private val CATEGORIES = listOf("UPLOADS", "SYNC", "UPDATES", "SYSTEM")
    }

    init {
        (CATEGORIES + PROGRESS_CHANNEL).forEach { id ->
            val importance = if (id == PROGRESS_CHANNEL) NotificationManager.IMPORTANCE_LOW else NotificationManager.IMPORTANCE_DEFAULT
            manager.createNotificationChannel(NotificationChannel(id, id.lowercase().replaceFirstChar { it.uppercase() }, importance))
        }
    }

    fun showNotification(title: String, message: String, category: String) {
        if (!sessionManager.isNotificationCategoryEnabled(category)) return
        val channel = if (category in CATEGORIES) category else "SYSTEM"
        val notification = NotificationCompat.Builder(context, channel)
            .setSmallIcon(android.R.drawable.stat_notify_sync)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
            .build()
        manager.notify((System.currentTimeMillis() % Int.MAX_VALUE).toInt(), notification)
    }

    fun showProgressNotification(text: String, current: Int, total: Int) {
        val notification = NotificationCompat.Builder(context, PROGRESS_CHANNEL)
            .setSmallIcon(android.R.drawable.stat_sys_upload)
            .setContentTitle(text)
            .setProgress(total, current, false)
            .setOngoing(true)
            .build()
        manager.notify(PROGRESS_NOTIFICATION_ID, notification)
    }

    fun cancelNotification(id: Int) = manager.cancel(id)
}
