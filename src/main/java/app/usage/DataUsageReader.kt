package app.usage

import android.net.TrafficStats

/**
 * The device's byte counters since boot. TrafficStats counts per device, not per SIM, so the
 * subscription id does not narrow the reading.
 */
class DataUsageReader {
    fun getDownloadBytes(subscriptionId: Int): Long = TrafficStats.getTotalRxBytes()
    fun getUploadBytes(subscriptionId: Int): Long = TrafficStats.getTotalTxBytes()
    fun getTotalBytes(subscriptionId: Int): Long = getDownloadBytes(subscriptionId) + getUploadBytes(subscriptionId)
}
