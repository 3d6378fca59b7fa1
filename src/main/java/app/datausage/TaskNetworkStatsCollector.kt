/*
 * Measures how many bytes a task run moves on one subscription by reading the data usage counters
 * before and after the run and subtracting. beforeExecution stores the starting totals and time in
 * mutable fields, and afterExecution reads the counters again and builds a TaskDataUsage from the
 * differences, so the two must be called in that order on the same instance. The task's scheduled
 * flag decides whether the run counts as background or foreground. The network type is read once
 * when the collector is built, while the network group, generation and collection time are taken
 * at afterExecution.
 */
package app.datausage

import app.telephony.NetworkInfo2
import app.usage.DataUsageReader
import repository.sql.DateTimeRepository
import app.networkstate.NetworkStateRepository

/**
 * Provides a common data usage 'collection process' for
 * different tasks.
 *
 * Usage: instantiate class and call beforeExecution before the actual meat
 * of the execution.
 */

class TaskNetworkStatsCollector(
    private val telephony: NetworkInfo2,
    private val dataUsageReader: DataUsageReader,
    private val dateTimeRepository: DateTimeRepository,
    private val networkStateRepository: NetworkStateRepository,
    private val taskName: String,
    private val isScheduled: Boolean,
    private val subscriptionId: Int
) {


    /**
     * Read once at construction and reused by afterExecution, so a network change during the run
     * is not reflected here.
     */
    var networkType = telephony.telephonyNetworkType()


    /**
     * -1 marks "not yet started"; without beforeExecution each delta in afterExecution comes out
     * one larger than the counter's current value.
     */
    var startTotalDataUsage = -1L
    var startDownloadDataUsage = -1L
    var startUploadDataUsage = -1L
    var startTime = -1L

    fun beforeExecution() {
        startTotalDataUsage = dataUsageReader.getTotalBytes(subscriptionId)
        startDownloadDataUsage = dataUsageReader.getDownloadBytes(subscriptionId)
        startUploadDataUsage = dataUsageReader.getUploadBytes(subscriptionId)
        startTime = dateTimeRepository.currentTimeMillis()
    }

    /**
     * The bytes moved since beforeExecution, counted as a background run for a scheduled task and
     * as a foreground run otherwise.
     */
    fun afterExecution(): TaskDataUsage {
        // E.g. start total 1000 and now 1500 gives total 500; for a scheduled task that lands in
        // backgroundDataUsage with backgroundExecutionCount 1, while both foreground slots are 0.
        val total = dataUsageReader.getTotalBytes(subscriptionId) - startTotalDataUsage
        val download = dataUsageReader.getDownloadBytes(subscriptionId) - startDownloadDataUsage
        val upload = dataUsageReader.getUploadBytes(subscriptionId) - startUploadDataUsage
        return TaskDataUsage(
            taskName, networkType, networkStateRepository.getNetworkGroup(), telephony.generationMapper.toGeneration(networkType),
            dateTimeRepository.currentTimeMillis(),
            if (isScheduled) 0 else 1, if (isScheduled) 1 else 0,
            if (isScheduled) 0 else total, if (isScheduled) total else 0,
            if (isScheduled) 0 else download, if (isScheduled) download else 0,
            if (isScheduled) 0 else upload, if (isScheduled) upload else 0
        )
    }

    /**
     * Compares the reader, repository, name, scheduled flag, subscription, network type, start
     * total and start time; the last two change in beforeExecution, so equality between two
     * collectors can change after it runs.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TaskNetworkStatsCollector

        if (dataUsageReader != other.dataUsageReader) return false
        if (dateTimeRepository != other.dateTimeRepository) return false
        if (taskName != other.taskName) return false
        if (isScheduled != other.isScheduled) return false
        if (subscriptionId != other.subscriptionId) return false
        if (networkType != other.networkType) return false
        if (startTotalDataUsage != other.startTotalDataUsage) return false
        if (startTime != other.startTime) return false

        return true
    }

    /**
     * Mixes the same fields as equals, in that order, with the usual 31 multiplier, so collectors
     * that are equal get equal hashes.
     */
    override fun hashCode(): Int {
        var result = dataUsageReader.hashCode()
        result = 31 * result + dateTimeRepository.hashCode()
        result = 31 * result + taskName.hashCode()
        result = 31 * result + isScheduled.hashCode()
        result = 31 * result + subscriptionId
        result = 31 * result + networkType
        result = 31 * result + startTotalDataUsage.hashCode()
        result = 31 * result + startTime.hashCode()
        return result
    }
}
