/*
 * Parses a health-check reply; ok defaults to false when the key is missing, and the other fields,
 * including the size limit in megabytes, stay null when absent.
 */
package com.talrero.app.data.model

import com.google.gson.annotations.SerializedName

data class HealthResponse(
    @SerializedName("ok") val ok: Boolean = false,
    @SerializedName("service") val service: String? = null,
    @SerializedName("port") val port: Int? = null,
    @SerializedName("public_url") val publicUrl: String? = null,
    @SerializedName("max_file_size_mb") val maxFileSizeMb: Int? = null
)
