package com.talrero.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * 通用简单响应
 */
data class SimpleApiResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("message") val message: String? = null,
    @SerializedName("error") val error: String? = null,
)
