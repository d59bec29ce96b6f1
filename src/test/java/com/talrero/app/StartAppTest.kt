package com.talrero.app

import kotlinx.coroutines.runBlocking
import org.junit.Test

/** Also the README's start: it prints what the first screen shows. */
class StartAppTest : ScreenTest() {
    @Test
    fun dashboardShowsTheServersFiles() {
        upload("hello.txt")
        upload("notes.txt")
        runBlocking { app.database.fileDao().clearAllFiles() } // the launch refresh has to bring them back
        launch()
        waitFor("hello.txt")
        waitFor("notes.txt")
        shown().forEach { println("SCREEN: $it") }
    }
}
