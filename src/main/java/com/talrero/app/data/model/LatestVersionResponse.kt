package com.talrero.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * The newest app build the server offers; apk_url may be relative to the server address.
 */
data class LatestVersionResponse(
    @SerializedName("version_name") val versionName: String = "",
    @SerializedName("version_code") val versionCode: Int = 0,
    @SerializedName("apk_url") val apkUrl: String = "",
    @SerializedName("changelog") val changelog: String? = null,
    @SerializedName("mandatory") val mandatory: Boolean = false,
)
