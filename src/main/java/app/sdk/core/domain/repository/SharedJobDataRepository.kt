package app.sdk.core.domain.repository

import app.jobs.measure.result.LatencyResultItem

/** Values one job of a task run leaves for the later ones, by the run's id. */
class SharedJobDataRepository {
    private val videoHosts = HashMap<Long, String>()
    private val videoIpAddresses = HashMap<Long, String>()
    private val latencyResults = HashMap<Long, List<LatencyResultItem>>()

    @Synchronized fun setVideoHost(id: Long, host: String) { videoHosts[id] = host }
    @Synchronized fun getVideoHost(id: Long): String? = videoHosts[id]
    @Synchronized fun setVideoIpAddress(id: Long, ip: String) { videoIpAddresses[id] = ip }
    @Synchronized fun getVideoIpAddress(id: Long): String? = videoIpAddresses[id]
    @Synchronized fun storeLatencyResults(id: Long, items: List<LatencyResultItem>) { latencyResults[id] = items }
    @Synchronized fun getLatencyResults(id: Long): List<LatencyResultItem>? = latencyResults[id]
}
