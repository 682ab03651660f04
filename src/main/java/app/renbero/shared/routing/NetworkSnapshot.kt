package app.renbero.shared.routing

/**
 * Current connectivity facts supplied by a platform adapter.
 *
 * Hardware availability and user permissions are different facts. A snapshot may
 * report that Wi-Fi Aware is available while the user policy still forbids its use.
 */
data class NetworkSnapshot(
    val localPeerReachable: Boolean = false,
    val peerToPeerWifiSupported: Boolean = false,
    val peerToPeerWifiReachable: Boolean = false,
    val onlineAvailable: Boolean = false,
    val receiverOnline: Boolean = false,
    val cellular: Boolean = false,
    val metered: Boolean = false,
    val constrained: Boolean = false,
    val relayAvailable: Boolean = false,
    val mailboxAvailable: Boolean = false,
    val bleReachable: Boolean = false,
    val courierReachable: Boolean = false,
    val onlineBytesUsedThisMonth: Long = 0
) {
    init {
        // A negative usage would inflate the remaining quota computed by RoutePlanner, letting
        // requests past the monthly limit; rejecting it here keeps every snapshot usable without
        // re-checking.
        require(onlineBytesUsedThisMonth >= 0) { "onlineBytesUsedThisMonth must be non-negative" }
    }
}
