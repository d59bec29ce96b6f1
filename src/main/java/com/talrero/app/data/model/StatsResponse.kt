package com.talrero.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * 统计信息响应
 */
data class StatsResponse(
    @SerializedName("total") val total: Int = 0,
    @SerializedName("totalSize") val totalSize: Long = 0,
    @SerializedName("byCategory") val byCategory: List<CategoryCountDto> = emptyList(),
    @SerializedName("recentViews") val recentViews: Int = 0,
)
