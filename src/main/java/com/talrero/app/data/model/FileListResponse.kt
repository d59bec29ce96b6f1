/*
 * Wraps one page of file records and optional pagination data; a missing files key leaves an empty
 * list.
 */
package com.talrero.app.data.model

import com.google.gson.annotations.SerializedName

data class FileListResponse(
    @SerializedName("files") val files: List<FileDto> = emptyList(),
    @SerializedName("pagination") val pagination: PaginationDto? = null
)
