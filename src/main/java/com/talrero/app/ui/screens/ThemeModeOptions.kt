/*
 * Composable callable that draws one row per theme mode, each holding a radio button and a label,
 * and marks the row whose key equals the shared themeMode state. A click on the whole row goes to
 * the handler from onThemeModeClick for that mode, and a click on the radio goes to the one from
 * onThemeModeRadioClick. Both get the session manager and the state.
 */
package com.talrero.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.talrero.app.data.session.SessionManager

/**
 * Radio group for choosing the app theme mode.
 */
internal class ThemeModeOptions(
    private val sessionManager: SessionManager,
    private val themeMode: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(modifier = Modifier.padding(8.dp)) {
            // Each pair is a stored key and its shown label. The key is what themeMode holds and
            // what the handlers receive, so choosing "Dark Mode" passes "DARK".
            listOf(
                "SYSTEM" to "System Default",
                "LIGHT" to "Light Mode",
                "DARK" to "Dark Mode",
            ).forEach { (mode, label) ->
                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .clickable(
                                onClick = onThemeModeClick(mode, sessionManager, themeMode),
                            )
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A button is selected only when themeMode holds one of these three keys. Any
                    // other value leaves every button unselected.
                    RadioButton(
                        selected = themeMode.value == mode,
                        onClick = onThemeModeRadioClick(mode, sessionManager, themeMode),
                    )
                    Spacer(Modifier.width(12.dp))
                    Text(
                        label,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
            }
        }
    }
}
