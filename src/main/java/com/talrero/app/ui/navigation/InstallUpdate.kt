/*
 * Hands the update's APK URL to the app's update manager, which downloads and installs it.
 */
package com.talrero.app.ui.navigation

import com.talrero.app.TalreRoApplication
import com.talrero.app.installer.UpdateInfo

suspend fun installUpdate(app: TalreRoApplication, info: UpdateInfo) {
    app.updateManager.downloadAndInstallApk(info.apkUrl)
}
