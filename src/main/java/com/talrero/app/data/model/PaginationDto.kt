package com.talrero.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * 分页信息 DTO
 */
data class PaginationDto(
    @SerializedName("page") val page: Int = 1,
    @SerializedName("limit") val limit: Int = 20,
    @SerializedName("total") val total: Int = 0,
    @SerializedName("totalPages") val totalPages: Int = 0,
)
