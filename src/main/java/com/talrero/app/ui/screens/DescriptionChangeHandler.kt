/*
 * Callback that writes each edited description string into the shared state, replacing any
 * previous text.
 */
package com.talrero.app.ui.screens

import androidx.compose.runtime.MutableState

/** Stores the edited description text. */
internal class DescriptionChangeHandler(private val description: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        description.value = it
    }
}
