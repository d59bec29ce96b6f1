/*
 * Adapts notification clearing to a plain callback: each call launches a coroutine in the given
 * scope and returns immediately.
 */
package com.talrero.app.ui.navigation

import com.talrero.app.TalreRoApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ClearNotificationsAction(
    private val scope: CoroutineScope,
    private val app: TalreRoApplication,
) : () -> Unit {
    override fun invoke() {
        scope.launch { ClearNotificationsCoroutine(app)() }
    }
}
