package com.talrero.app.ui.navigation

sealed class Screen(val route: String) {
    data object Dashboard : Screen("dashboard")
    data object Upload : Screen("upload")
    data object FileDetail : Screen("file/{fileId}") {
        fun createRoute(fileId: String) = "file/$fileId"
    }
    data object Notifications : Screen("notifications")
    data object Settings : Screen("settings")
    data object Diagnostics : Screen("diagnostics")
}
