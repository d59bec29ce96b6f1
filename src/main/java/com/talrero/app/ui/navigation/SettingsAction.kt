package com.talrero.app.ui.navigation

import android.content.Context
import android.widget.Toast
import com.talrero.app.TalreRoApplication
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Pairs the app with a server: saves the address, asks it for its health and says the result.
 */
internal fun settingsAction(app: TalreRoApplication, context: Context): (String) -> Unit = { url ->
    app.sessionManager.setServerUrl(url)
    MainScope().launch {
        val reachable = app.networkMonitor.checkHealth()
        val message = if (reachable) "Paired with ${app.sessionManager.serverUrl}" else "Server not reachable: ${app.sessionManager.serverUrl}"
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
