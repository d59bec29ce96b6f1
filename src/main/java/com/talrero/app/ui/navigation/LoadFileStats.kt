/*
 * Reads the file count and total bytes stored from the file DAO into the two Compose states.
 */
package com.talrero.app.ui.navigation

import androidx.compose.runtime.MutableState
import com.talrero.app.TalreRoApplication

internal suspend fun loadFileStats(
    app: TalreRoApplication,
    fileCount: MutableState<Int>,
    storageBytes: MutableState<Long>,
) {
    val dao = app.database.fileDao()
    fileCount.value = dao.getFileCount()
    // A null total is stored as 0L.
    storageBytes.value = dao.getTotalStorageUsed() ?: 0L
}
