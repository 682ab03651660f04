package app.renbero.shared.trust

/**
 * Private operations require a healthy store, an unblocked peer, an authenticated announcement,
 * an active grant, the capability, and matching Noise and signing keys.
 */
object PeerCapabilityPolicy {
    /**
     * Every flag must be true; any single false value denies the operation.
     */
    fun allows(
        storeHealthy: Boolean,
        blocked: Boolean,
        authenticatedAnnounce: Boolean,
        grantActive: Boolean,
        capabilityGranted: Boolean,
        noiseKeyMatches: Boolean,
        signingKeyMatches: Boolean,
    ): Boolean =
        storeHealthy &&
            !blocked &&
            authenticatedAnnounce &&
            grantActive &&
            capabilityGranted &&
            noiseKeyMatches &&
            signingKeyMatches
}
