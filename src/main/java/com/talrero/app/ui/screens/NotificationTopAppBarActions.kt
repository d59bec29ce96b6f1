/*
 * Builds the row-scoped action slot for the top app bar, with two icon buttons that pass clicks
 * straight to the caller's mark-all-read and clear-all callbacks. The list is checked only for
 * emptiness, using the list captured when the lambda was built. The lambda holds no state of its
 * own.
 */
package com.talrero.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import com.talrero.app.data.db.NotificationEntity

// Top app bar actions, shown only while there are notifications.
internal fun notificationTopAppBarActions(
    notifications: List<NotificationEntity>,
    onMarkAllRead: () -> Unit,
    onClearAll: () -> Unit
): @Composable RowScope.() -> Unit = {
    if (notifications.isNotEmpty()) {
        IconButton(onClick = onMarkAllRead) {
            Icon(Icons.Default.DoneAll, contentDescription = "Mark all as read")
        }
        IconButton(onClick = onClearAll) {
            Icon(Icons.Default.DeleteSweep, contentDescription = "Clear all")
        }
    }
}
