package app.renbero.delivery2

import app.renbero.protocol.RenbeRoPacket
import app.renbero.protocol.PacketType
import app.renbero.protocol.toHex

/**
 * Live peer directory keyed by the peer-id hex, plus a short buffer of recently
 * received signed messages. [merge] only enriches existing entries: it never
 * clears a known field or drops a set flag.
 */
class PeerRegistry(
    /** Epoch ms clock — TTL eviction + recency stamps. */
    private val now: () -> Long = { System.currentTimeMillis() },
) {
    // Insertion-ordered, keyed by peer-id hex, so equal id bytes from different arrays hit one
    // entry.
    private val entries = linkedMapOf<String, PeerInfo>()
    // Oldest first; recordPacket drops index 0 when the buffer is full.
    private val pendingCircleMessages = ArrayList<PendingPublicMessage>()

    private data class PendingPublicMessage(
        val packet: RenbeRoPacket,
        val senderAddress: String,
        val recordedAtMs: Long,
    )

    fun get(peerId: ByteArray): PeerInfo? = synchronized(this) {
        evictStale()
        entries[peerId.toHex()]
    }

    fun snapshot(): List<PeerInfo> = synchronized(this) {
        evictStale()
        entries.values.sortedWith(
            compareByDescending<PeerInfo> { it.connected }.thenByDescending { it.lastSeenMs },
        )
    }

    /**
     * Buffer a signed MESSAGE with its ingress address. Returns false for other
     * packets or when the sender already has too many buffered messages.
     */
    fun recordPacket(packet: RenbeRoPacket, ingressAddress: String): Boolean = synchronized(this) {
        // Only signed MESSAGE packets are buffered.
        if (packet.type != PacketType.MESSAGE || packet.signature == null) return false
        val cutoff = now() - RETRY_TTL_MS
        // Entries older than 30 s are pruned before the per-sender count, so expired ones never
        // block a sender.
        pendingCircleMessages.removeAll { it.recordedAtMs < cutoff }
        val senderPending = pendingCircleMessages.count { it.packet.senderId.contentEquals(packet.senderId) }
        // A sender with 8 live buffered messages is refused rather than evicting others.
        if (senderPending >= MAX_PENDING_PER_SENDER) return false
        // At 64 entries the oldest is dropped to make room, so the buffer never exceeds 64.
        if (pendingCircleMessages.size >= MAX_PENDING_MESSAGES) pendingCircleMessages.removeAt(0)
        // The packet is copied so later changes by the caller do not reach the buffer.
        pendingCircleMessages.add(PendingPublicMessage(packet.copy(), ingressAddress, now()))
        return true
    }

    fun listByIdentity(identityKey: String): List<PeerInfo> = synchronized(this) {
        evictStale()
        // Matches on routingKey(), so one identity may list several peer-id entries.
        entries.values.filter { it.routingKey() == identityKey }
            .sortedWith(compareByDescending<PeerInfo> { it.connected }.thenByDescending { it.lastSeenMs })
    }

    // Booleans are ORed and nullable fields keep the old value when the new one is null;
    // lastSeenMs never moves backwards.
    fun merge(info: PeerInfo) = synchronized(this) {
        val key = info.peerId.toHex()
        val prev = entries[key]
        entries[key] = if (prev == null) info else info.copy(
            nickname = info.nickname ?: prev.nickname,
            previousNickname = info.previousNickname ?: prev.previousNickname,
            deviceName = info.deviceName ?: prev.deviceName,
            gossipAddress = info.gossipAddress ?: prev.gossipAddress,
            rssi = info.rssi ?: prev.rssi,
            address = info.address ?: prev.address,
            connected = info.connected || prev.connected,
            lastSeenMs = maxOf(info.lastSeenMs, prev.lastSeenMs),
            capabilities = info.capabilities ?: prev.capabilities,
            fingerprint = info.fingerprint ?: prev.fingerprint,
            fingerprintVerified = info.fingerprintVerified || prev.fingerprintVerified,
            hasNoiseSession = info.hasNoiseSession || prev.hasNoiseSession,
            staticPublicKey = info.staticPublicKey ?: prev.staticPublicKey,
            signingPublicKey = info.signingPublicKey ?: prev.signingPublicKey,
            authenticatedAnnounce = info.authenticatedAnnounce || prev.authenticatedAnnounce,
            identityPublicKey = info.identityPublicKey ?: prev.identityPublicKey,
        )
    }

    /**
     * Drop entries not seen within [EPHEMERAL_TTL_MS] AND not currently connected.
     * Peers with an authenticated announce and both keys are kept, but lose their
     * live link state.
     */
    private fun evictStale() {
        val cutoff = now() - EPHEMERAL_TTL_MS
        val iterator = entries.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val e = entry.value
            // A connected peer is never evicted, however old its lastSeenMs.
            if (!e.connected && e.lastSeenMs < cutoff) {
                if (e.authenticatedAnnounce && e.staticPublicKey != null && e.signingPublicKey != null) {
                    // Kept peers keep their old lastSeenMs, so they are re-stripped on each later
                    // pass until seen again.
                    entry.setValue(e.copy(rssi = null, address = null, connected = false, hasNoiseSession = false))
                } else {
                    iterator.remove()
                }
            }
        }
    }

    /**
     * Record an address learned about [peerId] and refresh its last-seen time.
     * Leaves `connected` untouched. Creates a bare entry for an unknown peer.
     */
    fun updateAddress(peerId: ByteArray, address: String) {
        // The clock is read outside the lock so the lock covers only the map update.
        val nowMs = now()
        synchronized(this) {
            val key = peerId.toHex()
            // Copies the id so later changes to the caller's array cannot change the stored entry.
            val prev = entries[key] ?: PeerInfo(peerId = peerId.copyOf(), lastSeenMs = nowMs)
            entries[key] = prev.copy(gossipAddress = address, lastSeenMs = nowMs)
        }
    }

    /** Cache the capabilities of [peerId] and refresh its last-seen time. */
    fun updateNoiseKey(peerId: ByteArray, capabilities: CapabilitySet) {
        val nowMs = now()
        synchronized(this) {
            val key = peerId.toHex()
            val prev = entries[key] ?: PeerInfo(peerId = peerId.copyOf(), lastSeenMs = nowMs)
            entries[key] = prev.copy(capabilities = capabilities, lastSeenMs = nowMs)
        }
    }

    // Stores a copy of the key, creates a bare entry for an unknown peer and refreshes last-seen.
    fun updateSigningKey(peerId: ByteArray, signingPublicKey: ByteArray) {
        val nowMs = now()
        synchronized(this) {
            val key = peerId.toHex()
            val prev = entries[key] ?: PeerInfo(peerId = peerId.copyOf(), lastSeenMs = nowMs)
            entries[key] = prev.copy(signingPublicKey = signingPublicKey.copyOf(), lastSeenMs = nowMs)
        }
    }

    // Stores a copy of the key, creates a bare entry for an unknown peer and refreshes last-seen.
    fun updateStaticKey(peerId: ByteArray, staticPublicKey: ByteArray) {
        val nowMs = now()
        synchronized(this) {
            val key = peerId.toHex()
            val prev = entries[key] ?: PeerInfo(peerId = peerId.copyOf(), lastSeenMs = nowMs)
            entries[key] = prev.copy(staticPublicKey = staticPublicKey.copyOf(), lastSeenMs = nowMs)
        }
    }

    /**
     * Record trust state for [peerId]: cache/refresh the fingerprint, set the
     * verified flag if [verified], and update the Noise session flag when given.
     * Keyed by raw peer id so it also works for a peer not yet in the registry.
     */
    fun updateTrust(
        peerId: ByteArray,
        fingerprint: String?,
        verified: Boolean = false,
        hasNoiseSession: Boolean? = null,
    ) {
        val nowMs = now()
        synchronized(this) {
            val key = peerId.toHex()
            val prev = entries[key] ?: PeerInfo(peerId = peerId.copyOf(), lastSeenMs = nowMs)
            entries[key] = prev.copy(
                fingerprint = fingerprint ?: prev.fingerprint,
                fingerprintVerified = verified || prev.fingerprintVerified,
                hasNoiseSession = hasNoiseSession ?: prev.hasNoiseSession,
                lastSeenMs = nowMs,
            )
        }
    }

    /**
     * Record the connection state of [peerId] and, if given, its address.
     * Refreshes recency; it does not touch the user's fingerprint-trust state.
     */
    fun updateFavorite(peerId: ByteArray, connected: Boolean, address: String? = null) {
        val nowMs = now()
        synchronized(this) {
            val key = peerId.toHex()
            val prev = entries[key] ?: PeerInfo(peerId = peerId.copyOf(), lastSeenMs = nowMs)
            entries[key] = prev.copy(
                connected = connected,
                address = address ?: prev.address,
                lastSeenMs = nowMs,
            )
        }
    }

    /** Drop all peers and buffered messages. */
    fun clear() = synchronized(this) {
        entries.clear()
        pendingCircleMessages.clear()
    }

    private companion object {
        /**
         * Buffered messages are kept 30 s; peers unseen for 60 s and not connected are evicted.
         */
        const val RETRY_TTL_MS = 30_000L
        const val MAX_PENDING_PER_SENDER = 8
        const val MAX_PENDING_MESSAGES = 64
        const val EPHEMERAL_TTL_MS = 60_000L
    }
}
