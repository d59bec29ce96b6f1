/*
 * Callback that requests a one-time sync from the app's sync manager, then shows a short toast on
 * the calling thread.
 */
package com.talrero.app.ui.navigation

import android.content.Context
import android.widget.Toast
import com.talrero.app.TalreRoApplication

internal class CloudSyncAction(
    private val app: TalreRoApplication,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        app.syncManager.triggerOneTimeSync()
        Toast.makeText(context, "Cloud sync triggered", Toast.LENGTH_SHORT).show()
    }
}
