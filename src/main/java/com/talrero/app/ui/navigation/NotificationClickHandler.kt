/*
 * Click handler for one notification: it marks the item read in the background and, if it carries
 * a file id, opens that file's detail screen.
 */
package com.talrero.app.ui.navigation

import androidx.navigation.NavHostController
import com.talrero.app.TalreRoApplication
import com.talrero.app.data.db.NotificationEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class NotificationClickHandler(
    private val scope: CoroutineScope,
    private val navController: NavHostController,
    private val app: TalreRoApplication,
) : (NotificationEntity) -> Unit {
    override fun invoke(item: NotificationEntity) {
        // The launch does not wait, so navigation below can happen before the read flag is
        // written.
        scope.launch { MarkItemReadCoroutine(app, item)() }
        if (!item.fileId.isNullOrEmpty()) {
            navController.navigate(Screen.FileDetail.createRoute(item.fileId))
        }
    }
}
