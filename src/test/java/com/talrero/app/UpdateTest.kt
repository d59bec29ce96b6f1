package com.talrero.app

import android.content.Intent
import android.provider.MediaStore
import com.talrero.app.installer.DownloadProgress.Status
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

class UpdateTest : ScreenTest() {
    private val progress get() = app.updateManager.downloadProgress.value

    @Test
    fun launchCheckOffersTheNewerVersionAndDownloadEndsInInstallIntent() {
        launch(closeUpdate = false)
        waitFor("New: 1.1.0 (2)")
        waitFor("Installed: 1.0.0 (1)")
        click("Download")
        waitFor("Download complete")
        val apk = File("stubs/talrero-latest.apk").readBytes()
        assertEquals(apk.size.toLong(), progress.bytesDownloaded)
        until { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "application/vnd.android.package-archive", intent.action to intent.type)
        assertArrayEquals(apk, app.contentResolver.openInputStream(intent.data!!)!!.readBytes())
        click("Later")
        assertTrue(gone("Update available"))
    }

    @Test
    fun noDialogWhenTheOfferIsNotNewer() {
        val dir = Files.createTempDirectory("stubs").toFile()
        File(dir, "latest.json").writeText("""{"version_name":"1.0.0","version_code":1,"apk_url":"/app/x.apk"}""")
        app.sessionManager.setServerUrl(Stub.start(dir))
        upload("marker.txt")
        launch(closeUpdate = false)
        waitFor("marker.txt")
        assertTrue(runBlocking { !app.updateManager.checkForUpdates().getOrThrow().hasUpdate })
        settle()
        assertTrue(gone("Update available"))
    }

    @Test
    fun manualCheckFromSettingsOpensTheDialog() {
        launch()
        clickIcon("Settings")
        click("Check for updates")
        waitFor("Update available")
    }

    @Test
    fun cancelStopsARunningDownload() = runBlocking {
        val server = Stub.fake { exchange ->
            exchange.sendResponseHeaders(200, 1_000_000)
            exchange.responseBody.write(ByteArray(4096))
            exchange.responseBody.flush()
            Thread.sleep(20_000)
        }
        val download = async(Dispatchers.IO) { app.updateManager.downloadAndInstallApk("http://127.0.0.1:${server.address.port}/big.apk") }
        while (progress.bytesDownloaded == 0L) Thread.sleep(20)
        app.updateManager.cancelDownload()
        assertTrue(download.await().isFailure)
        assertEquals(Status.CANCELLED, progress.status)
        server.stop(0)
    }

    @Test
    fun serverErrorReportsFailed() = runBlocking {
        assertTrue(app.updateManager.downloadAndInstallApk("/app/missing.apk").isFailure)
        assertEquals(Status.FAILED, progress.status)
    }

    @Test
    fun fileDownloadsFromDashboardAndDetail() {
        upload("report.txt", "report body")
        val saved = File(app.cacheDir.parentFile, "downloads/report.txt")
        launch()
        clickIcon("Download report.txt")
        until { downloaded(saved) == 1 }
        click("report.txt")
        click("Download")
        until { downloaded(saved) == 2 }
        assertEquals("report body", saved.readText())
    }

    /** How many downloads of [saved] the app reported, once each is also a MediaStore Downloads row. */
    private fun downloaded(saved: File): Int {
        val logged = ShadowLog.getLogsForTag("TalreRo").count { it.msg == "Downloaded: ${saved.absolutePath}" }
        val rows = app.contentResolver.query(
            MediaStore.Downloads.EXTERNAL_CONTENT_URI, null,
            "${MediaStore.Downloads.DISPLAY_NAME} = ?", arrayOf(saved.name), null
        )?.use { it.count } ?: 0
        return minOf(logged, rows)
    }
}
