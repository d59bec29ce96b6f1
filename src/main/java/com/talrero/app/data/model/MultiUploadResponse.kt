package com.talrero.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * 多文件上传响应
 */
data class MultiUploadResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("files") val files: List<FileDto>? = null,
    @SerializedName("error") val error: String? = null,
)
