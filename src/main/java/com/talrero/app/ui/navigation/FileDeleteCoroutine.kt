/*
 * Suspending delete of one file through the repository, reporting the outcome to the user with a
 * short toast.
 */
package com.talrero.app.ui.navigation

import android.content.Context
import android.widget.Toast
import com.talrero.app.TalreRoApplication

internal class FileDeleteCoroutine(
    private val app: TalreRoApplication,
    private val fileId: String,
    private val context: Context,
) {
    suspend operator fun invoke() {
        val result = app.repository.deleteFile(fileId)
        // On failure the exception's message is appended; if there is none, the text reads "Delete
        // failed: null".
        val message = if (result.isSuccess) "File deleted" else "Delete failed: ${result.exceptionOrNull()?.message}"
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
