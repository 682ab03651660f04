/*
 * Decides how sealed chat custody is sprayed to couriers. The ingress checks classify a packet as
 * arriving straight from its sender, `plan` picks distinct carriers, and `shouldSpray` gates the
 * whole handoff.
 */
package app.renbero.mesh

/**
 * Spray-and-wait handoff planning for sealed chat custody.
 */
object CourierSprayPlanner {
    /**
     * A missing link peer hint counts as direct; otherwise the hint must equal the sender bytes.
     */
    fun isDirectIngress(senderId: ByteArray, linkPeerHint: ByteArray?): Boolean =
        linkPeerHint == null || senderId.contentEquals(linkPeerHint)

    /**
     * True only when the authenticated link session belongs to the packet's
     * declared sender and the link peer hint, if present, matches that sender.
     */
    fun isAuthenticatedDirectIngress(
        senderId: ByteArray,
        linkPeerHint: ByteArray?,
        authenticatedLinkPeerKey: String?,
    ): Boolean {
        // Builds "peer:" plus lowercase hex of the sender, compared case-insensitively against the
        // session key.
        val sender = "peer:" + senderId.joinToString("") { "%02x".format(it) }
        // No authenticated link session means the packet is never treated as authenticated direct
        // ingress.
        val session = authenticatedLinkPeerKey ?: return false
        return session.equals(sender, ignoreCase = true) &&
            (linkPeerHint == null || senderId.contentEquals(linkPeerHint))
    }

    fun isDirectAnnounceIngress(
        senderId: ByteArray,
        linkPeerHint: ByteArray?,
        ttl: Int,
        originTtl: Int,
    ): Boolean = when {
        // Without a hint, direct means the TTL still equals the origin TTL.
        linkPeerHint == null -> ttl == originTtl
        else -> senderId.contentEquals(linkPeerHint)
    }

    /**
     * Example: keys a, A, b, c, d with fanout 3 and originCopies 2 give a(2), b(0), c(0), because
     * duplicates are dropped case-insensitively and only the first carrier keeps copies.
     */
    fun <T> plan(
        candidates: List<T>,
        uniqueKey: (T) -> String,
        fanout: Int = 3,
        originCopies: Int = 2,
    ): List<CourierSprayAssignment<T>> {
        // Zero or negative fanout yields no carriers.
        if (fanout <= 0) return emptyList()
        return candidates
            .distinctBy { uniqueKey(it).uppercase() }
            .take(fanout)
            .mapIndexed { index, candidate ->
                CourierSprayAssignment(
                    carrier = candidate,
                    copiesLeft = if (index == 0) originCopies.coerceAtLeast(0) else 0,
                )
            }
    }

    /**
     * Spraying is skipped only when the destination is connected and sealed egress was accepted.
     */
    fun shouldSpray(
        destinationConnected: Boolean,
        sealedEgressAccepted: Boolean,
    ): Boolean = !destinationConnected || !sealedEgressAccepted
}
