package com.talrero.app

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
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
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { root ->
            fun visit(node: androidx.compose.ui.semantics.SemanticsNode) {
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("SCREEN: $it") }
                node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("SCREEN: [$it]") }
                node.children.forEach(::visit)
            }
            visit(root)
        }
    }
}
