package com.talrero.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * 生成二维码响应
 */
data class QrCodeResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("qr_code") val qrCode: String? = null,
    @SerializedName("page_url") val pageUrl: String? = null,
    @SerializedName("error") val error: String? = null,
)
