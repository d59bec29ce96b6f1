/*
 * Holds one file record as Gson maps it from snake_case JSON keys; every field is nullable, so a
 * missing or null key never fails parsing.
 */
package com.talrero.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-arg constructor and Gson keeps these
 * defaults for absent keys (size 0, category "other", views 0, burnAfterRead 0), while an explicit
 * JSON null still yields null.
 */
data class FileDto(
    @SerializedName("id") val id: String? = null,
    @SerializedName("original_name") val originalName: String? = null,
    @SerializedName("stored_name") val storedName: String? = null,
    @SerializedName("mime_type") val mimeType: String? = null,
    @SerializedName("size") val size: Long? = 0,
    @SerializedName("category") val category: String? = "other",  // 设为可空，默认 "other"
    @SerializedName("thumbnail_path") val thumbnailPath: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("views") val views: Int? = 0,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("hash") val hash: String? = null,
    @SerializedName("expires_at") val expiresAt: String? = null,
    @SerializedName("burn_after_read") val burnAfterRead: Int? = 0,
    @SerializedName("uploader_id") val uploaderId: String? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("direct_url") val directUrl: String? = null,
    @SerializedName("thumbnail") val thumbnail: String? = null,
    @SerializedName("qr_code") val qrCode: String? = null
)
