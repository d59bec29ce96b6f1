/*
 * Renders the expiration picker inside an exposed dropdown box: a read-only text field showing the
 * chosen option's label, and a menu listing every option. The selected value, the open flag and
 * the upload flag are shared states. Picking an item writes its value and closes the menu, and an
 * upload in progress disables the field.
 */
package com.talrero.app.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Read-only expiration field with its dropdown of options.
 */
internal class ExpirationDropdownContent(
    private val expirationOptions: List<Pair<String, String>>,
    private val expiration: MutableState<String>,
    private val isUploading: MutableState<Boolean>,
    private val expanded: MutableState<Boolean>
) {
    @Composable
    fun ExposedDropdownMenuBoxScope.Content() {
        // Options are (value, label) pairs matched on value. If none matches, for example with an
        // empty list, the field shows the fixed label "24 Hours" without changing the stored
        // value.
        val selectedLabel = expirationOptions.firstOrNull { it.first == expiration.value }?.second ?: "24 Hours"
        OutlinedTextField(
            value = selectedLabel,
            onValueChange = {},
            readOnly = true,
            trailingIcon = {
                ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded.value)
            },
            modifier = Modifier
                .menuAnchor(MenuAnchorType.PrimaryNotEditable, true)
                .fillMaxWidth(),
            enabled = !isUploading.value,
            shape = RoundedCornerShape(12.dp)
        )
        ExposedDropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false }
        ) {
            // Each pair is destructured so the stored value and the shown label stay separate.
            expirationOptions.forEach { (value, label) ->
                DropdownMenuItem(
                    text = { Text(label) },
                    onClick = {
                        expiration.value = value
                        expanded.value = false
                    }
                )
            }
        }
    }
}
