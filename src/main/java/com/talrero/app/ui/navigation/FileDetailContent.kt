/*
 * Composable destination for one file's detail view: it reads the file id from the back stack
 * entry, observes that file from the repository, and hands it to FileDetailScreen along with the
 * session's server URL. Download, delete and back each become a callback object built from the
 * same scope, app and file id.
 */
package com.talrero.app.ui.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talrero.app.TalreRoApplication
import com.talrero.app.ui.screens.FileDetailScreen
import kotlinx.coroutines.CoroutineScope

internal class FileDetailContent(
    private val app: TalreRoApplication,
    private val scope: CoroutineScope,
    private val context: Context,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // A missing argument becomes an empty id, which is still passed to the repository and to
        // every callback.
        val fileId = backStackEntry.arguments?.getString("fileId") ?: ""
        // The file is null until the repository flow first emits, so the screen must handle a null
        // file.
        val file by app.repository.observeFileById(fileId).collectAsState(initial = null)
        FileDetailScreen(
            file = file,
            serverUrl = app.sessionManager.serverUrl,
            onDownload = FileDetailCallback(scope, app, fileId),
            onDelete = FileDeleteAction(scope, app, fileId, context),
            onBack = PopBackStackAction(navController),
        )
    }
}
