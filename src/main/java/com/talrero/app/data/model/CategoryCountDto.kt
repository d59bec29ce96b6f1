package com.talrero.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * One category's file count in StatsResponse.byCategory.
 */
data class CategoryCountDto(
    @SerializedName("category") val category: String = "other",
    @SerializedName("count") val count: Int = 0,
)
