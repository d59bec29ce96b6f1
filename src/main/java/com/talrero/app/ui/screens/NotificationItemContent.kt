/*
 * Builds a column-scoped composable lambda that lays out one notification as a row: an icon chosen
 * from the category string, then a weighted text column with title, message and formatted
 * timestamp. The lambda captures the item, so each call gives content for exactly one
 * notification. Read state changes only the title's font weight.
 */
package com.talrero.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDone
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talrero.app.data.db.NotificationEntity
import com.talrero.app.ui.components.formatTime

// Card body for a single notification: category icon, title, body and time.
internal fun notificationItemContent(item: NotificationEntity): @Composable ColumnScope.() -> Unit = {
    Row(
        modifier = Modifier.padding(16.dp).fillMaxWidth(),
        verticalAlignment = Alignment.Top
    ) {
        // Category matching is exact and case-sensitive, and any other value falls back to the
        // CloudDone icon; for example, "sync" gets CloudDone, not Sync.
        val icon = when (item.category) {
            "SYNC" -> Icons.Default.Sync
            "UPDATES" -> Icons.Default.SystemUpdate
            "SYSTEM" -> Icons.Default.Info
            else -> Icons.Default.CloudDone
        }

        // The raw category string also serves as the accessibility description, so it is read out
        // exactly as stored.
        Icon(
            imageVector = icon,
            contentDescription = item.category,
            modifier = Modifier.size(28.dp),
            tint = MaterialTheme.colorScheme.primary
        )

        Spacer(modifier = Modifier.width(16.dp))

        // Weight 1f gives the text column the width left after the 28dp icon and the 16dp gap, so
        // long text wraps instead of pushing past the row.
        Column(modifier = Modifier.weight(1f)) {
            // Unread items (isRead false) get a bold title, and read ones use normal weight.
            Text(
                text = item.title,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = if (!item.isRead) FontWeight.Bold else FontWeight.Normal
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = item.message,
                style = MaterialTheme.typography.bodyMedium
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = item.timestamp.formatTime(),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}
