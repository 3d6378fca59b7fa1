package app.sdk.core.domain.config

/** A public IPv4 address looked up on a network group (NetworkStateRepository.getNetworkGroup). */
data class IpLookupRecord(val networkGroup: Int, val ipV4: String?, val createdAtLong: Long) {
    val isValid: Boolean get() = networkGroup >= 0 && !ipV4.isNullOrBlank() && createdAtLong > 0
}
