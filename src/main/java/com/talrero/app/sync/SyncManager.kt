package com.talrero.app.sync

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.talrero.app.data.session.SessionManager
import java.util.concurrent.TimeUnit

/**
 * Starts SyncWorker: once on request, and periodically while auto-sync is on.
 */
class SyncManager(private val context: Context, private val sessionManager: SessionManager) {
    companion object {
        const val ONE_TIME_WORK = "talrero_sync_now"
        const val PERIODIC_WORK = "talrero_sync_periodic"
    }

    private val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

    fun triggerOneTimeSync() {
        val request = OneTimeWorkRequestBuilder<SyncWorker>().setConstraints(constraints).build()
        WorkManager.getInstance(context).enqueueUniqueWork(ONE_TIME_WORK, ExistingWorkPolicy.REPLACE, request)
    }

    /** Keeps the periodic sync while auto-sync is on and drops it when it is off. */
    fun applyAutoSync() {
        val workManager = WorkManager.getInstance(context)
        if (sessionManager.isAutoSyncEnabled()) {
            val request = PeriodicWorkRequestBuilder<SyncWorker>(15, TimeUnit.MINUTES).setConstraints(constraints).build()
            workManager.enqueueUniquePeriodicWork(PERIODIC_WORK, ExistingPeriodicWorkPolicy.KEEP, request)
        } else {
            workManager.cancelUniqueWork(PERIODIC_WORK)
        }
    }
}
