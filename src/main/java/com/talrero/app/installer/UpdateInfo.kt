/*
 * Holds installed and offered versions, the APK URL, changelog, and whether an update exists or is
 * mandatory.
 */
package com.talrero.app.installer

data class UpdateInfo(
    val hasUpdate: Boolean,
    val isMandatory: Boolean,
    val currentVersionName: String,
    val currentVersionCode: Int,
    val newVersionName: String,
    val newVersionCode: Int,
    val apkUrl: String,
    val changelog: String,
)
