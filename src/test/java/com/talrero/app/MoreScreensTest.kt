package com.talrero.app

import android.provider.Settings
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.talrero.app.data.db.NotificationEntity
import com.talrero.app.network.NetworkStatus
import com.talrero.app.sync.SyncManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Notifications, Settings and Diagnostics, driven through MainActivity. */
class MoreScreensTest : ScreenTest() {
    private val notificationDao get() = app.database.notificationDao()
    private fun unread() = runBlocking { notificationDao.getUnreadCount().first() }

    @Test
    fun notificationsOpenTheirFileAndAreMarkedAndCleared() {
        upload("n.txt")
        runBlocking { notificationDao.insertNotification(NotificationEntity(title = "Welcome", message = "hi", category = "SYSTEM")) }
        launch()
        waitFor("Unread: 2")
        clickIcon("Notifications")
        click("Cloud Uploaded")
        waitFor("File Details")
        waitFor("n.txt")
        until { unread() == 1 }
        clickIcon("Back")
        clickIcon("Mark all as read")
        until { unread() == 0 }
        clickIcon("Clear all")
        waitFor("No notifications")
    }

    private fun pair(url: String): String {
        type("Server address", url)
        click("Pair server")
        until { ShadowToast.getTextOfLatestToast()?.endsWith(url) == true }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun pairingSaysWhetherTheServerAnswers() {
        launch()
        clickIcon("Settings")
        val dead = Stub.deadUrl()
        assertEquals("Server not reachable: $dead", pair(dead))
        assertEquals(NetworkStatus.SERVER_UNREACHABLE, app.networkMonitor.status.value)
        assertEquals("Paired with ${Stub.url}", pair(Stub.url))
        assertEquals(NetworkStatus.ONLINE, app.networkMonitor.status.value)
    }

    @Test
    fun themeCategoriesAndAutoSyncAreSaved() {
        launch()
        assertEquals(WorkInfo.State.ENQUEUED, periodicSync())
        clickIcon("Settings")
        click("Dark Mode")
        settle()
        assertEquals("DARK", app.sessionManager.themeModeState.value)
        click("Upload notifications")
        assertFalse(app.sessionManager.isNotificationCategoryEnabled("UPLOADS"))
        click("Auto-sync")
        assertFalse(app.sessionManager.isAutoSyncEnabled())
        assertEquals(WorkInfo.State.CANCELLED, periodicSync())
        click("Notification settings")
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app).nextStartedActivity.action)
    }

    private fun periodicSync() = WorkManager.getInstance(app).getWorkInfosForUniqueWork(SyncManager.PERIODIC_WORK).get().single().state

    @Test
    fun resetIdentityAndClearCache() {
        upload("cached.txt")
        val before = app.sessionManager.uploaderId
        launch()
        clickIcon("Settings")
        click("Reset identity")
        click("Reset")
        waitFor(app.sessionManager.uploaderId)
        assertNotEquals(before, app.sessionManager.uploaderId)
        click("Clear cache")
        until { ShadowToast.getTextOfLatestToast() == "Local cache cleared" }
        assertEquals(0, runBlocking { app.database.fileDao().getFileCount() })
    }

    @Test
    fun diagnosticsShowsCountsAndLogClearsQueueAndChecksServer() {
        upload("up.txt")
        setOnline(false)
        upload("queued.txt")
        setOnline(true)
        launch()
        clickIcon("Diagnostics")
        waitFor("Cached files: 1") // the launch refresh keeps only the server's rows
        waitFor("Pending uploads: 1")
        waitFor("REFRESH_FILES · SUCCESS")
        waitFor("Status: ONLINE")
        clickIcon("Clear queue")
        waitFor("Pending uploads: 0")
        app.sessionManager.setServerUrl(Stub.deadUrl())
        clickIcon("Check server")
        waitFor("Status: SERVER_UNREACHABLE")
    }
}
