/*
 * Carries either a single file record or an error message, both null when absent.
 */
package com.talrero.app.data.model

import com.google.gson.annotations.SerializedName

data class FileSingleResponse(
    @SerializedName("file") val file: FileDto? = null,
    @SerializedName("error") val error: String? = null
)
