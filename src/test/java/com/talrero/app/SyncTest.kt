package com.talrero.app

import android.app.Notification
import android.app.NotificationManager
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.talrero.app.network.NetworkStatus
import com.talrero.app.sync.SyncManager
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SyncTest : ScreenTest() {
    private fun shownTitles() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        .map { it.extras.getString(Notification.EXTRA_TITLE) }

    private fun runOneTimeSync(): WorkInfo {
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(SyncManager.ONE_TIME_WORK).get().single()
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(work.id)
        return awaitWork(SyncManager.ONE_TIME_WORK)
    }

    @Test
    fun queuedUploadIsSentBySyncWorker() = runBlocking {
        setOnline(false)
        val placeholder = upload("later.txt", "queued bytes")
        setOnline(true)
        app.syncManager.triggerOneTimeSync()
        assertEquals(WorkInfo.State.SUCCEEDED, runOneTimeSync().state)
        assertNull(app.database.fileDao().getFileById(placeholder.id))
        val synced = app.database.fileDao().getAllFiles().first().single()
        assertEquals("later.txt", synced.originalName)
        assertFalse(synced.isLocalPending)
        assertTrue(app.database.pendingUploadDao().getQueuedUploads().isEmpty())
        val log = app.database.syncLogDao().getRecentLogs().first().first()
        assertEquals("SYNC_WORKER" to "SUCCESS", log.syncType to log.status)
        assertTrue("Offline Upload Synced" in shownTitles())
    }

    @Test
    fun failedUploadStaysQueuedForTheNextRunAndAMissingFileIsDropped() = runBlocking {
        setOnline(false)
        val kept = upload("kept.txt")
        val lost = upload("lost.txt")
        File(app.cacheDir, "pending_uploads/lost.txt").delete()
        setOnline(true)
        app.sessionManager.setServerUrl(Stub.deadUrl())
        app.syncManager.triggerOneTimeSync()
        runOneTimeSync()
        val queued = app.database.pendingUploadDao().getQueuedUploads().single()
        assertEquals(kept.id to "FAILED", queued.id to queued.status)
        assertNull(app.database.fileDao().getFileById(lost.id))
        assertEquals("FAILED", app.database.syncLogDao().getRecentLogs().first().first().status)
        app.sessionManager.setServerUrl(Stub.url)
        app.syncManager.triggerOneTimeSync()
        runOneTimeSync()
        assertTrue(app.database.pendingUploadDao().getQueuedUploads().isEmpty())
        assertEquals(listOf("kept.txt"), app.database.fileDao().getAllFiles().first().map { it.originalName })
    }

    @Test
    fun syncStartedFromTheDashboard() {
        launch()
        clickIcon("Sync now")
        settle()
        assertEquals("Cloud sync triggered", ShadowToast.getTextOfLatestToast())
        assertEquals(WorkInfo.State.SUCCEEDED, runOneTimeSync().state)
    }

    @Test
    fun switchedOffCategoryShowsNoSystemNotification() {
        app.sessionManager.setNotificationCategoryEnabled("UPLOADS", false)
        app.notificationHelper.showNotification("upload done", "m", "UPLOADS")
        app.notificationHelper.showNotification("sync done", "m", "SYNC")
        assertEquals(listOf("sync done"), shownTitles())
    }

    @Test
    fun statusFollowsTheServerAndTheNetwork() = runBlocking {
        assertEquals(NetworkStatus.ONLINE, app.networkMonitor.status.value)
        assertEquals(true, app.networkMonitor.lastHealthCheck.value?.ok)
        app.sessionManager.setServerUrl(Stub.deadUrl())
        assertFalse(app.networkMonitor.checkHealth())
        assertEquals(NetworkStatus.SERVER_UNREACHABLE, app.networkMonitor.status.value)
        assertNull(app.networkMonitor.lastHealthCheck.value)
        setOnline(false)
        assertEquals(NetworkStatus.OFFLINE, app.networkMonitor.status.value)
    }
}
