package com.talrero.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * 更新描述请求体
 */
data class UpdateDescriptionRequest(
    @SerializedName("description") val description: String,
)
