package com.talrero.app.ui.navigation

import androidx.navigation.NavHostController

internal class PopBackStackAction(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        // The Boolean result, false when nothing was popped, is discarded.
        navController.popBackStack()
    }
}
