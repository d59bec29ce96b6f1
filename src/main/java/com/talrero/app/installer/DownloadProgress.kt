/*
 * Snapshot of one download's byte counts, percent, speed, status and error text; defaults give an
 * idle, zeroed state.
 */
package com.talrero.app.installer

data class DownloadProgress(
    val bytesDownloaded: Long = 0,
    val totalBytes: Long = 0,
    val percent: Int = 0,
    val speedBytesPerSec: Long = 0,
    val status: Status = Status.IDLE,
    val errorMessage: String? = null,
) {
    enum class Status { IDLE, DOWNLOADING, SUCCESS, FAILED, CANCELLED }
}
