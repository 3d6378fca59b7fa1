/*
 * Holds one task run's network context and byte counts, split into foreground and background
 * slots; TaskNetworkStatsCollector fills exactly one side per run and zeroes the other.
 */
package app.datausage

import com.raltatia.sdk.domain.connection.NetworkGeneration

data class TaskDataUsage(
    val taskName: String,
    val networkType: Int,
    val networkConnectionType: Int,
    val networkGeneration: NetworkGeneration,
    val collectionTime: Long,
    val foregroundExecutionCount: Int,
    val backgroundExecutionCount: Int,
    val foregroundDataUsage: Long,
    val backgroundDataUsage: Long,
    val foregroundDownloadDataUsage: Long,
    val backgroundDownloadDataUsage: Long,
    val foregroundUploadDataUsage: Long,
    val backgroundUploadDataUsage: Long
) {
    companion object
}
