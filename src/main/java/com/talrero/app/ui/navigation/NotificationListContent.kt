/*
 * Composable destination for the notification list: it renders NotificationScreen from a state
 * supplied by the caller and turns each user action into a callback object built from one shared
 * scope, app and nav controller.
 */
package com.talrero.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talrero.app.TalreRoApplication
import com.talrero.app.data.db.NotificationEntity
import com.talrero.app.ui.screens.NotificationScreen
import kotlinx.coroutines.CoroutineScope

internal class NotificationListContent(
    private val notifications: State<List<NotificationEntity>>,
    private val scope: CoroutineScope,
    private val app: TalreRoApplication,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") animatedContentScope: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") backStackEntry: NavBackStackEntry,
    ) {
        NotificationScreen(
            notifications = notifications.value,
            onMarkAllRead = MarkAllReadAction(scope, app),
            onClearAll = ClearNotificationsAction(scope, app),
            onNotificationClick = NotificationClickHandler(scope, navController, app),
            onBack = NotificationPopBackAction(navController),
        )
    }
}
