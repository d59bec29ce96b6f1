package com.talrero.app

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** Dashboard, Upload and File detail, driven through MainActivity. */
class ScreensTest : ScreenTest() {
    @Test
    fun dashboardListsAndFiltersByCategory() {
        upload("pic.png")
        upload("doc.txt")
        launch()
        waitFor("pic.png")
        waitFor("doc.txt")
        click("Images")
        until { gone("doc.txt") }
        waitFor("pic.png")
        click("Documents")
        waitFor("doc.txt")
        assertTrue(gone("pic.png"))
    }

    @Test
    fun openAFileAndDeleteIt() {
        val file = upload("bye.txt")
        launch()
        click("bye.txt")
        waitFor("File Details")
        waitFor("Address: ${Stub.url}/uploads/${file.storedName}")
        click("Delete")
        waitFor("File not found")
        until { ShadowToast.getTextOfLatestToast() == "File deleted" }
        clickIcon("Back")
        waitFor("No files yet")
        assertTrue(runBlocking { app.repository.refreshFiles().getOrThrow() }.isEmpty())
    }

    @Test
    fun uploadTwoPickedFiles() {
        val scenario = launch()
        click("Upload")
        click("Pick Files")
        pick(scenario, localFile("one.txt"), localFile("two.txt"))
        waitFor("2 file(s) selected")
        type("Description", "two notes")
        click("Upload")
        until { ShadowToast.getTextOfLatestToast() == "2 file(s) uploaded successfully!" }
        waitFor("Check server")
        waitFor("one.txt")
        waitFor("two.txt")
        val server = runBlocking { app.repository.refreshFiles().getOrThrow() }
        assertTrue(server.size == 2 && server.all { it.description == "two notes" && it.expiresAt != null })
    }

    @Test
    fun uploadWithNothingPickedSaysSo() {
        launch()
        click("Upload")
        waitFor("Upload Files")
        click("Upload")
        settle()
        assertEquals("Please select at least one file first", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun eachScreenOpensAndGoesBack() {
        launch()
        listOf("Notifications" to "No notifications", "Settings" to "Pair server", "Diagnostics" to "Sync Log").forEach { (icon, shown) ->
            clickIcon(icon)
            waitFor(shown)
            clickIcon("Back")
            waitFor("Check server")
        }
    }
}
