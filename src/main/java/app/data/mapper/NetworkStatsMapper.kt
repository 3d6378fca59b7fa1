/*
 * Converts between stored network-usage rows and TaskDataUsage. The row keeps the collection time
 * and every byte counter as text, and the network generation as an enum name. Reading parses them
 * back with toLong and a name lookup, and writing formats them with toString and name. Execution
 * counts pass through unchanged.
 */
package app.data.mapper

import sdk.core.internal.data.database.entity.NetworkStatsEntity
import sdk.core.internal.data.mapper.Mapper
import app.datausage.TaskDataUsage
import com.raltatia.sdk.domain.connection.NetworkGeneration

class NetworkStatsMapper : Mapper<NetworkStatsEntity?, TaskDataUsage?> {
    override fun toDomain(input: NetworkStatsEntity?): TaskDataUsage? = input?.let {
        TaskDataUsage(taskName =  it.taskName,
            networkType =  it.networkType,
            networkConnectionType =  it.connectionType,
            networkGeneration = NetworkGeneration.values().find { networkGeneration ->
                networkGeneration.name == it.networkGeneration
            } ?: NetworkGeneration.UNKNOWN,
            collectionTime = it.collectionTime.toLong(),
            foregroundExecutionCount = it.foregroundExecutionCount,
            backgroundExecutionCount = it.backgroundExecutionCount,
            foregroundDataUsage = it.foregroundDataUsage.toLong(),
            backgroundDataUsage = it.backgroundDataUsage.toLong(),
            foregroundDownloadDataUsage = it.foregroundDownloadDataUsage.toLong(),
            backgroundDownloadDataUsage = it.backgroundDownloadDataUsage.toLong(),
            foregroundUploadDataUsage = it.foregroundUploadDataUsage.toLong(),
            backgroundUploadDataUsage = it.backgroundUploadDataUsage.toLong())
    }

    override fun toEntity(input: TaskDataUsage?): NetworkStatsEntity? = input?.let {
        NetworkStatsEntity(
            id = -1L,
            taskName =  it.taskName,
            networkType =  it.networkType,
            connectionType =  it.networkConnectionType,
            networkGeneration = it.networkGeneration.name,
            collectionTime = it.collectionTime.toString(),
            foregroundExecutionCount = it.foregroundExecutionCount,
            backgroundExecutionCount = it.backgroundExecutionCount,
            foregroundDataUsage = it.foregroundDataUsage.toString(),
            backgroundDataUsage = it.backgroundDataUsage.toString(),
            foregroundDownloadDataUsage = it.foregroundDownloadDataUsage.toString(),
            backgroundDownloadDataUsage = it.backgroundDownloadDataUsage.toString(),
            foregroundUploadDataUsage = it.foregroundUploadDataUsage.toString(),
            backgroundUploadDataUsage = it.backgroundUploadDataUsage.toString()
        )
    }


}
