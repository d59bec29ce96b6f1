/*
 * Adapts mark-all-read to a plain callback: each call launches the suspending update in the given
 * scope and returns at once.
 */
package com.talrero.app.ui.navigation

import com.talrero.app.TalreRoApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MarkAllReadAction(
    private val scope: CoroutineScope,
    private val app: TalreRoApplication,
) : () -> Unit {
    override fun invoke() {
        scope.launch { MarkAllReadCoroutine(app)() }
    }
}
