/*
 * Wraps the network monitor's server reachability check as a no-argument function value.
 */
package com.talrero.app.ui.navigation

import com.talrero.app.TalreRoApplication

internal class ServerReachabilityCheck(
    private val app: TalreRoApplication,
) : () -> Unit {
    override fun invoke() {
        app.networkMonitor.checkServerReachability()
    }
}
