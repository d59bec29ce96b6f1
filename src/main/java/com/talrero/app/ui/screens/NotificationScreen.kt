package com.talrero.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Card
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talrero.app.ui.components.BackTopBar
import com.talrero.app.data.db.NotificationEntity

/** Lists in-app notifications, newest first as given. */
@Composable
fun NotificationScreen(
    notifications: List<NotificationEntity>,
    onMarkAllRead: () -> Unit,
    onClearAll: () -> Unit,
    onNotificationClick: (NotificationEntity) -> Unit,
    onBack: () -> Unit
) {
    Scaffold(
        topBar = {
            BackTopBar("Notifications", onBack, notificationTopAppBarActions(notifications, onMarkAllRead, onClearAll))
        }
    ) { padding ->
        if (notifications.isEmpty()) {
            Box(Modifier.padding(padding).fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("No notifications")
            }
        } else {
            LazyColumn(
                modifier = Modifier.padding(padding).fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                items(
                    count = notifications.size,
                    key = NotificationItemKeyAt(NotificationIdKeySelector, notifications),
                    contentType = NotificationItemContentTypeAt(NotificationDefaultContentType, notifications)
                ) { index ->
                    val item = notifications[index]
                    Card(
                        onClick = NotificationItemClickAction(onNotificationClick, item),
                        modifier = Modifier.fillMaxWidth(),
                        content = notificationItemContent(item)
                    )
                }
            }
        }
    }
}
