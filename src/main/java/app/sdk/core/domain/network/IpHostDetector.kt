package app.sdk.core.domain.network

import java.net.InetAddress
import java.net.URL

/** Resolves the host of a URL to the address a test talks to. */
class IpHostDetector {
    class IpHostInfo(val host: String, val ip: String)

    fun detect(url: String): IpHostInfo? = try {
        val host = URL(url).host
        IpHostInfo(host, InetAddress.getByName(host).hostAddress ?: "")
    } catch (e: Exception) {
        null
    }
}
