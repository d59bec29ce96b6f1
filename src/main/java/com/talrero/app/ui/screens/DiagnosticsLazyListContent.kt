/*
 * Builds the diagnostics screen's lazy list by appending items in a fixed order: status header,
 * stats, log header, then one row per sync log or a single empty card. As a function object, an
 * instance can be passed wherever a LazyListScope lambda is expected, rendering the data captured
 * at construction.
 */
package com.talrero.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import com.talrero.app.data.db.SyncLogEntity
import com.talrero.app.data.model.HealthResponse
import com.talrero.app.network.NetworkStatus

/**
 * Content of the diagnostics list: status header, stats, log header and
 * either the sync log entries or an empty placeholder.
 */
internal class DiagnosticsLazyListContent(
    private val logs: List<SyncLogEntity>,
    private val networkStatus: NetworkStatus,
    private val healthResponse: HealthResponse,
    private val cachedFileCount: Int,
    private val storageUsedBytes: Long,
    private val pendingUploadsCount: Int
) : Function1<LazyListScope, Unit> {
  override fun invoke(listScope: LazyListScope) {
    listScope.item {
      DiagnosticsHeader(networkStatus = networkStatus, healthResponse = healthResponse)
    }
    listScope.item {
      DiagnosticsStats(cachedFileCount = cachedFileCount, storageUsedBytes =
          storageUsedBytes, pendingUploadsCount = pendingUploadsCount)
    }
    listScope.item { LogsHeader() }
    if (logs.isEmpty()) {
      listScope.item { EmptyLogsCard() }
    } else {
      // Keying rows by id keeps each row's state tied to its log when entries shift; ids must be
      // unique, since Compose rejects duplicate keys.
      listScope.items(logs, key = SyncLogEntity::id) { log ->
        SyncLogItem(log)
      }
    }
  }
}
