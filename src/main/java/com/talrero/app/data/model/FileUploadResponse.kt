/*
 * Upload result where success stays false if the key is missing, alongside the stored file or an
 * error.
 */
package com.talrero.app.data.model

import com.google.gson.annotations.SerializedName

data class FileUploadResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("file") val file: FileDto? = null,
    @SerializedName("error") val error: String? = null
)
