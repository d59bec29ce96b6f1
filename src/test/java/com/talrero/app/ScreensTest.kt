package com.talrero.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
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
        compose.waitUntil(5_000) { gone("doc.txt") }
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
        waitFor("No files yet")
        assertEquals("File deleted", ShadowToast.getTextOfLatestToast())
        assertTrue(runBlocking { app.repository.refreshFiles().getOrThrow() }.isEmpty())
    }

    @Test
    fun uploadTwoPickedFiles() {
        val scenario = launch()
        click("Upload")
        click("Pick Files")
        pick(scenario, localFile("one.txt"), localFile("two.txt"))
        waitFor("2 file(s) selected")
        compose.onNode(hasSetTextAction() and hasText("Description")).performTextInput("two notes")
        click("Upload")
        waitFor("one.txt")
        waitFor("two.txt")
        assertEquals("2 file(s) uploaded successfully!", ShadowToast.getTextOfLatestToast())
        val server = runBlocking { app.repository.refreshFiles().getOrThrow() }
        assertTrue(server.size == 2 && server.all { it.description == "two notes" && it.expiresAt != null })
    }

    @Test
    fun uploadWithNothingPickedSaysSo() {
        launch()
        click("Upload")
        waitFor("Upload Files")
        click("Upload")
        compose.waitForIdle()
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
