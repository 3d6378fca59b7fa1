package app.sdk.core.domain.repository

/** Values one job of a task run leaves for the later ones, by the run's id. */
class SharedJobDataRepository {
    private val videoHosts = HashMap<Long, String>()
    private val videoIpAddresses = HashMap<Long, String>()

    @Synchronized fun setVideoHost(id: Long, host: String) { videoHosts[id] = host }
    @Synchronized fun getVideoHost(id: Long): String? = videoHosts[id]
    @Synchronized fun setVideoIpAddress(id: Long, ip: String) { videoIpAddresses[id] = ip }
    @Synchronized fun getVideoIpAddress(id: Long): String? = videoIpAddresses[id]
}
