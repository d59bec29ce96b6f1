/*
 * Delete callback bound to one file id: each call launches the delete coroutine in the given
 * scope, passing along that id and context.
 */
package com.talrero.app.ui.navigation

import android.content.Context
import com.talrero.app.TalreRoApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class FileDeleteAction(
    private val scope: CoroutineScope,
    private val app: TalreRoApplication,
    private val fileId: String,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        scope.launch { FileDeleteCoroutine(app, fileId, context)() }
    }
}
