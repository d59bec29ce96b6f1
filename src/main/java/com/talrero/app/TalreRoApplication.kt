package com.talrero.app

import android.app.Application
import androidx.work.Configuration
import com.talrero.app.data.api.TalreRoApiService
import com.talrero.app.data.db.TalreRoDatabase
import com.talrero.app.data.repository.TalreRoRepository
import com.talrero.app.data.session.SessionManager
import com.talrero.app.installer.DownloadService
import com.talrero.app.installer.UpdateManager
import com.talrero.app.network.NetworkMonitor
import com.talrero.app.notification.NotificationHelper
import com.talrero.app.sync.SyncManager

/**
 * Creates each of the app's parts once and hands them to one another. WorkManager initialises
 * itself from this class on first use, since no manifest merger brings its initializer.
 */
class TalreRoApplication : Application(), Configuration.Provider {
    companion object {
        lateinit var instance: TalreRoApplication
            private set
    }

    lateinit var database: TalreRoDatabase
    lateinit var sessionManager: SessionManager
    lateinit var networkMonitor: NetworkMonitor
    lateinit var repository: TalreRoRepository
    lateinit var syncManager: SyncManager
    lateinit var updateManager: UpdateManager
    lateinit var downloadService: DownloadService
    lateinit var notificationHelper: NotificationHelper

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        instance = this
        database = TalreRoDatabase.getDatabase(this)
        sessionManager = SessionManager(this)
        val apiService = TalreRoApiService.create(sessionManager)
        networkMonitor = NetworkMonitor(this, apiService)
        repository = TalreRoRepository(apiService, database, sessionManager, networkMonitor)
        syncManager = SyncManager(this, sessionManager)
        updateManager = UpdateManager(this, apiService, sessionManager)
        downloadService = DownloadService(this, sessionManager)
        notificationHelper = NotificationHelper(this)
    }
}
