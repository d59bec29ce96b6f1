/*
 * Generic back callback that pops the current entry off the navigation back stack.
 */
package com.talrero.app.ui.navigation

import androidx.navigation.NavHostController

internal class PopBackStackAction(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
