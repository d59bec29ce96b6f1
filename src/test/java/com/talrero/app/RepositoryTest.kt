package com.talrero.app

import android.net.Uri
import com.talrero.app.network.NetworkStatus
import java.io.File
import java.net.URL
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RepositoryTest : AppTest() {
    private val repo get() = app.repository
    private val files get() = app.database.fileDao()
    private fun cachedNames() = runBlocking { files.getAllFiles().first().map { it.originalName }.sorted() }
    private fun logs() = runBlocking { app.database.syncLogDao().getRecentLogs().first() }
    private fun notifications() = runBlocking { app.database.notificationDao().getAllNotifications().first() }

    @Test
    fun refreshReplacesCacheWithThisUploadersServerFiles() = runBlocking {
        upload("other.txt")
        app.sessionManager.resetSession()
        upload("mine.txt")
        files.clearAllFiles()
        assertEquals(listOf("mine.txt"), repo.refreshFiles().getOrThrow().map { it.originalName })
        assertEquals(listOf("mine.txt"), cachedNames())
        assertEquals("REFRESH_FILES", logs().first().syncType)
    }

    @Test
    fun onlineUploadStoresTheServersRow() = runBlocking {
        val file = upload("notes.txt", "hello")
        assertFalse(file.isLocalPending)
        assertEquals(5L, file.size)
        assertEquals("document", file.category)
        assertEquals(file, files.getFileById(file.id))
        assertEquals("hello", URL("${Stub.url}/uploads/${file.storedName}").readText())
        assertEquals(file.id, notifications().single().fileId)
        assertEquals("UPLOAD_FILE", logs().first().syncType)
    }

    @Test
    fun offlineUploadIsQueuedWithPlaceholderNotificationAndLog() = runBlocking {
        setOnline(false)
        val file = upload("later.txt")
        assertTrue(file.isLocalPending)
        assertEquals("Pending Sync", files.getFileById(file.id)!!.createdAt)
        assertEquals(file.id, app.database.pendingUploadDao().getQueuedUploads().single().id)
        assertEquals(file.id, notifications().single().fileId)
        assertEquals("LOCAL_QUEUE", logs().first().syncType)
    }

    @Test
    fun queuedFilesGetTheirCategoryFromTheMimeType() {
        setOnline(false)
        val categories = listOf("a.png", "b.pdf", "c.zip", "d.txt", "e.bin").map { upload(it).category }
        assertEquals(listOf("image", "document", "archive", "document", "other"), categories)
    }

    @Test
    fun rejectedOrRefusedUploadFallsBackToTheQueue() {
        val server = Stub.fake { exchange ->
            val body = """{"success":false,"error":"Quota exceeded"}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.write(body)
        }
        app.sessionManager.setServerUrl("http://127.0.0.1:${server.address.port}")
        assertTrue(upload("big.txt").isLocalPending)
        server.stop(0)
        assertEquals(NetworkStatus.ONLINE, app.networkMonitor.status.value)
        app.sessionManager.setServerUrl(Stub.deadUrl())
        assertTrue(upload("small.txt").isLocalPending)
        assertTrue(notifications().any { "Quota exceeded" in it.message })
        assertEquals(2, runBlocking { app.database.pendingUploadDao().getQueuedUploads() }.size)
    }

    @Test
    fun refreshWhileOfflineKeepsTheCache() = runBlocking {
        upload("kept.txt")
        setOnline(false)
        assertTrue(repo.refreshFiles().isFailure)
        assertEquals(listOf("kept.txt"), cachedNames())
        assertEquals("FAILED", logs().first().status)
    }

    @Test
    fun deleteRemovesTheFileFromServerAndCache() = runBlocking {
        val file = upload("gone.txt")
        repo.deleteFile(file.id).getOrThrow()
        assertNull(files.getFileById(file.id))
        assertTrue(repo.refreshFiles().getOrThrow().isEmpty())
    }

    @Test
    fun deleteTheServerFailsKeepsTheFileButAQueuedOneGoes() = runBlocking {
        val file = upload("kept.txt")
        app.sessionManager.setServerUrl(Stub.deadUrl())
        assertTrue(repo.deleteFile(file.id).isFailure)
        assertEquals(file, files.getFileById(file.id))
        assertEquals("FAILED", logs().first().status)
        app.sessionManager.setServerUrl(Stub.url)
        setOnline(false)
        val queued = upload("queued.txt")
        setOnline(true)
        repo.deleteFile(queued.id).getOrThrow()
        assertNull(files.getFileById(queued.id))
    }

    @Test
    fun twoQueuedFilesWithOneNameKeepTheirOwnContent() = runBlocking {
        setOnline(false)
        val queued = listOf("first", "second").map { text ->
            val picked = File(app.cacheDir, text).apply { mkdirs() }.resolve("same.txt").apply { writeText(text) }
            repo.uploadSingleFile(app, Uri.fromFile(picked)).getOrThrow()
        }
        assertEquals(listOf("first", "second"), queued.map { File(it.localFilePath!!).readText() })
    }

    @Test
    fun descriptionChangesInCacheAndOnServer() = runBlocking {
        val file = upload("d.txt")
        repo.updateDescription(file.id, "new words").getOrThrow()
        assertEquals("new words", files.getFileById(file.id)!!.description)
        files.clearAllFiles()
        repo.refreshFiles()
        assertEquals("new words", files.getFileById(file.id)!!.description)
    }

    @Test
    fun statsComeFromTheServerElseFromTheCache() = runBlocking {
        upload("s.txt", "12345")
        val server = repo.fetchStats().getOrThrow()
        assertTrue(server.byCategory.any { it.category == "document" && it.count >= 1 })
        app.sessionManager.setServerUrl(Stub.deadUrl())
        val local = repo.fetchStats().getOrThrow()
        assertEquals(1, local.total)
        assertEquals(5L, local.totalSize)
    }
}
