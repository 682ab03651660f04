package app.renbero.mesh

import app.renbero.protocol.toHex
import app.renbero.shared.core.DeviceCapabilities

/**
 * Keeps track of peers we've recently heard from.
 *
 * Besides presence, each entry records whether we're actually connected to the peer,
 * whether we have an encrypted Noise session with them, and what their identity
 * fingerprint is. Stale peers are dropped, except authenticated ones with both public
 * keys, which are kept with their link state cleared.
 */
class PeerRegistry(
    private val clock: () -> Long = { System.currentTimeMillis() },
    private val staleMs: Long = STALE_MS,
) {
    companion object {
        const val STALE_MS = 60_000L
    }

    // Keyed by the hex form of the peer id, since ByteArray has no content-based equals or
    // hashCode. Insertion order only matters where no explicit sort is applied.
    private val peers = LinkedHashMap<String, PeerInfo>()

    // Every reader prunes first, so results never include stale peers.
    @Synchronized
    fun size(): Int {
        pruneLocked()
        return peers.size
    }

    @Synchronized
    fun upsert(info: PeerInfo) {
        val key = info.peerId.toHex()
        val existing = peers[key]
        // Merge rule: nullable fields keep the stored value when the incoming one is null, flags
        // are OR-ed so they can only turn on through upsert, and lastSeenMs never moves backwards.
        peers[key] = if (existing == null) info else info.copy(
            nickname = info.nickname ?: existing.nickname,
            previousNickname = info.previousNickname ?: existing.previousNickname,
            deviceName = info.deviceName ?: existing.deviceName,
            alias = info.alias ?: existing.alias,
            rssi = info.rssi ?: existing.rssi,
            lastSeenMs = maxOf(info.lastSeenMs, existing.lastSeenMs),
            address = info.address ?: existing.address,
            connected = info.connected || existing.connected,
            fingerprint = info.fingerprint ?: existing.fingerprint,
            fingerprintVerified = info.fingerprintVerified || existing.fingerprintVerified,
            hasNoiseSession = info.hasNoiseSession || existing.hasNoiseSession,
            // Same merge-never-blank rule as the other identity fields: a packet that
            // carries no public key must not blank out a key we already learned.
            staticPublicKey = info.staticPublicKey ?: existing.staticPublicKey,
            signingPublicKey = info.signingPublicKey ?: existing.signingPublicKey,
            authenticatedAnnounce = info.authenticatedAnnounce || existing.authenticatedAnnounce,
            // A packet carrying no capabilities must not wipe a set we already have.
            capabilities = info.capabilities ?: existing.capabilities,
            // A packet carrying no root identity id must not wipe one we already have.
            personRootIdentityId = info.personRootIdentityId ?: existing.personRootIdentityId,
        )
    }

    /**
     * Records a peer's static public key.
     *
     * [nowMs] defaults to [clock]'s current time; callers already holding a packet's own
     * timestamp can pass it explicitly instead.
     */
    @Synchronized
    fun setStaticPublicKey(peerId: ByteArray, staticPublicKey: ByteArray, nowMs: Long = clock()) {
        val key = peerId.toHex()
        // Unknown peers get a fresh entry. The id is copied so later changes to the caller's array
        // can't change the stored peer.
        val existing = peers[key] ?: PeerInfo(peerId.copyOf(), lastSeenMs = nowMs)
        peers[key] = existing.copy(
            lastSeenMs = nowMs,
            staticPublicKey = staticPublicKey.copyOf(),
        )
    }

    /** Records a peer's signing public key, the same way as [setStaticPublicKey]. */
    @Synchronized
    fun setSigningPublicKey(peerId: ByteArray, signingPublicKey: ByteArray, nowMs: Long = clock()) {
        val key = peerId.toHex()
        val existing = peers[key] ?: PeerInfo(peerId.copyOf(), lastSeenMs = nowMs)
        peers[key] = existing.copy(
            lastSeenMs = nowMs,
            signingPublicKey = signingPublicKey.copyOf(),
        )
    }

    /**
     * Records whether this peer's latest signed announce was accepted.
     *
     * The stored value is replaced rather than merged, so callers make a fresh decision
     * every time a signed announce arrives.
     */
    @Synchronized
    fun setAuthenticatedAnnounce(peerId: ByteArray, accepted: Boolean, nowMs: Long = clock()) {
        val key = peerId.toHex()
        val existing = peers[key] ?: PeerInfo(peerId.copyOf(), lastSeenMs = nowMs)
        peers[key] = existing.copy(lastSeenMs = nowMs, authenticatedAnnounce = accepted)
    }

    /** Records what a peer can do; the given set replaces the stored one. */
    @Synchronized
    fun setCapabilities(peerId: ByteArray, capabilities: DeviceCapabilities?, nowMs: Long = clock()) {
        val key = peerId.toHex()
        val existing = peers[key] ?: PeerInfo(peerId.copyOf(), lastSeenMs = nowMs)
        // Unlike upsert, a null here clears the stored capabilities.
        peers[key] = existing.copy(lastSeenMs = nowMs, capabilities = capabilities)
    }

    /**
     * Records a peer's self-declared person root identity id. Anything that is neither null
     * nor exactly 32 bytes is ignored.
     */
    @Synchronized
    fun setPersonRootIdentityId(peerId: ByteArray, rootIdentityId: ByteArray?, nowMs: Long = clock()) {
        // A wrongly sized id leaves the entry completely untouched, including lastSeenMs. A null
        // id clears the stored one.
        if (rootIdentityId != null && rootIdentityId.size != 32) return
        val key = peerId.toHex()
        val existing = peers[key] ?: PeerInfo(peerId.copyOf(), lastSeenMs = nowMs)
        peers[key] = existing.copy(
            lastSeenMs = nowMs,
            personRootIdentityId = rootIdentityId?.copyOf(),
        )
    }

    /**
     * Every currently-known device that belongs to the same person as [identityKey],
     * connected ones first, then most recently seen.
     */
    @Synchronized
    fun peersForPerson(identityKey: String): List<PeerInfo> {
        pruneLocked()
        return peers.values
            .filter { it.personIdentityKey() == identityKey }
            .sortedWith(compareByDescending<PeerInfo> { it.connected }.thenByDescending { it.lastSeenMs })
    }

    /** Current peers grouped by person. */
    @Synchronized
    fun personSnapshot(): List<PersonInfo> {
        pruneLocked()
        return groupPeersByPerson(peers.values.toList())
    }

    /**
     * Records what we've learned about a peer's crypto state — their identity fingerprint,
     * and whether we now have an established Noise session with them. The verified flag
     * can only move from false to true, never back.
     */
    @Synchronized
    fun setCryptoIdentity(
        peerId: ByteArray,
        fingerprint: String?,
        verified: Boolean = false,
        hasSession: Boolean? = null,
        nowMs: Long = clock(),
    ) {
        val key = peerId.toHex()
        val existing = peers[key]
        val base = existing ?: PeerInfo(peerId.copyOf(), lastSeenMs = nowMs)
        peers[key] = base.copy(
            lastSeenMs = nowMs,
            fingerprint = fingerprint ?: existing?.fingerprint,
            fingerprintVerified = verified || (existing?.fingerprintVerified == true),
            hasNoiseSession = hasSession ?: existing?.hasNoiseSession ?: false,
        )
    }

    @Synchronized
    fun touchScan(peerId: ByteArray, rssi: Int, address: String?, nowMs: Long = clock()) {
        // A scan never clears an existing connection: upsert ORs the connected flag, so passing
        // false here leaves a true one standing.
        upsert(
            PeerInfo(
                peerId = peerId.copyOf(),
                rssi = rssi,
                lastSeenMs = nowMs,
                address = address,
                connected = false,
            )
        )
    }

    @Synchronized
    fun setNickname(peerId: ByteArray, nickname: String, nowMs: Long = clock()) {
        val key = peerId.toHex()
        val existing = peers[key]
        // Names are trimmed and capped at 32 chars; a blank or all-whitespace name becomes "anon".
        val name = nickname.trim().take(32).ifEmpty { "anon" }
        // previousNickname is only captured when an authenticated peer's nickname actually
        // changes. Otherwise the earlier previousNickname is carried over unchanged.
        val authNicknameChanged = existing?.nickname?.takeIf { oldNickname ->
            existing.authenticatedAnnounce && oldNickname != name
        }
        peers[key] = (existing ?: PeerInfo(peerId.copyOf(), lastSeenMs = nowMs)).copy(
            nickname = name,
            previousNickname = authNicknameChanged ?: existing?.previousNickname,
            lastSeenMs = nowMs,
        )
    }

    @Synchronized
    fun setDeviceName(peerId: ByteArray, deviceName: String?, nowMs: Long = clock()) {
        val key = peerId.toHex()
        val existing = peers[key] ?: PeerInfo(peerId.copyOf(), lastSeenMs = nowMs)
        // A null, empty or all-whitespace name clears the stored device name rather than keeping
        // the old one.
        val name = deviceName?.trim()?.takeIf { it.isNotEmpty() }
        peers[key] = existing.copy(deviceName = name, lastSeenMs = nowMs)
    }

    @Synchronized
    fun setAlias(peerId: ByteArray, alias: String?, nowMs: Long = clock()) {
        val key = peerId.toHex()
        val existing = peers[key] ?: PeerInfo(peerId.copyOf(), lastSeenMs = nowMs)
        // Stored as given; a null clears the alias.
        peers[key] = existing.copy(alias = alias, lastSeenMs = nowMs)
    }

    /**
     * Records whether we currently have a live connection to this peer. A null [address]
     * keeps the one already stored.
     */
    @Synchronized
    fun setConnected(peerId: ByteArray, connected: Boolean, address: String? = null, nowMs: Long = clock()) {
        // Unlike upsert, this can turn connected back to false, which makes the peer eligible for
        // pruning again.
        val key = peerId.toHex()
        val existing = peers[key] ?: PeerInfo(peerId.copyOf(), lastSeenMs = nowMs)
        peers[key] = existing.copy(
            lastSeenMs = nowMs,
            address = address ?: existing.address,
            connected = connected,
        )
    }

    @Synchronized
    fun findByAddress(address: String): PeerInfo? {
        pruneLocked()
        // Address matching ignores case. Entries with a null address never match.
        return peers.values.firstOrNull { it.address.equals(address, ignoreCase = true) }
    }

    @Synchronized
    fun get(peerId: ByteArray): PeerInfo? {
        pruneLocked()
        return peers[peerId.toHex()]
    }

    @Synchronized
    fun clear() {
        // Removes everything, including authenticated peers that pruning would have kept.
        peers.clear()
    }

    @Synchronized
    fun snapshot(): List<PeerInfo> {
        pruneLocked()
        return peers.values.sortedByDescending { it.lastSeenMs }
    }

    // Caller must hold the instance lock; every call site is inside a @Synchronized method.
    private fun pruneLocked() {
        // A peer is stale when last seen more than staleMs ago. With the default 60_000 and clock
        // at 100_000, the cutoff is 40_000, so a peer last seen at 39_999 is pruned unless
        // connected.
        val cutoff = clock() - staleMs
        val it = peers.entries.iterator()
        while (it.hasNext()) {
            val entry = it.next()
            // Connected peers never go stale here.
            if (entry.value.connected || entry.value.lastSeenMs >= cutoff) continue
            val peer = entry.value
            // Only authenticated peers with both public keys survive going stale. Their link state
            // (rssi, address, connection, Noise session) is cleared, but identity, nickname and
            // fingerprint are kept. Everyone else is removed outright.
            if (peer.authenticatedAnnounce && peer.staticPublicKey != null && peer.signingPublicKey != null) {
                entry.setValue(
                    peer.copy(
                        rssi = null,
                        address = null,
                        connected = false,
                        hasNoiseSession = false,
                    )
                )
            } else {
                it.remove()
            }
        }
    }
}

internal fun groupPeersByPerson(peers: List<PeerInfo>): List<PersonInfo> {
    return peers
        .groupBy { it.personIdentityKey() }
        .map { (identityKey, devices) ->
            val sortedDevices = devices.sortedWith(
                compareByDescending<PeerInfo> { it.connected }
                    .thenByDescending { it.lastSeenMs },
            )
            // Devices are ordered connected first, then most recently seen, so the first non-blank
            // alias or nickname comes from the best device; blank values are skipped.
            val aliases = sortedDevices.mapNotNull { it.alias?.trim()?.takeIf(String::isNotEmpty) }.distinct()
            val names = sortedDevices.mapNotNull { it.nickname?.trim()?.takeIf(String::isNotEmpty) }.distinct()
            PersonInfo(
                identityKey = identityKey,
                profileName = names.firstOrNull(),
                localAlias = aliases.firstOrNull(),
                devices = sortedDevices,
                linkedByAuthenticatedRoot = identityKey.startsWith("root:") && sortedDevices.size > 1,
                conflictingProfileNames = names.size > 1,
            )
        }
        .sortedByDescending { person -> person.devices.maxOfOrNull { it.lastSeenMs } ?: 0L }
}
