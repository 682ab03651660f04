/*
 * Holds what is known about one discovered mesh peer as an immutable value, and derives display
 * labels and a stable identity key from it. personName prefers a non-blank alias over a non-blank
 * nickname, and personAndDeviceName builds on it, adding the device name only when it adds
 * something. personIdentityKey uses the root identity ID only when the announce was authenticated
 * and the ID has the expected length; otherwise it falls back to the peer ID. equals and hashCode
 * are overridden so that byte-array fields compare by content rather than by reference.
 */
package app.renbero.mesh

import app.renbero.protocol.toHex
import app.renbero.shared.core.DeviceCapabilities

/**
 * Represents a discovered mesh peer.
 */
data class PeerInfo(
    val peerId: ByteArray,
    val nickname: String? = null,
    val previousNickname: String? = null, // Previous nickname
    val deviceName: String? = null,  // Raw device/model name
    val alias: String? = null,       // Local user-assigned alias
    val rssi: Int? = null,
    val lastSeenMs: Long = 0L,
    val address: String? = null,
    val connected: Boolean = false,
    val fingerprint: String? = null,
    val fingerprintVerified: Boolean = false,
    val hasNoiseSession: Boolean = false,  // Whether we have an established Noise session with this peer
    val staticPublicKey: ByteArray? = null,  // Noise static public key
    val signingPublicKey: ByteArray? = null  // Public signing key
    ,val authenticatedAnnounce: Boolean = false,
    val capabilities: DeviceCapabilities? = null,
    // 32-byte root identity ID; used as the stable person key when the announce is authenticated.
    val personRootIdentityId: ByteArray? = null
) {
    /**
     * The hex form of the peer ID, which personIdentityKey uses for its fallback key.
     */
    fun idHex(): String = peerId.toHex()
    /**
     * Returns the trimmed alias, or the trimmed nickname if the alias is null or blank, or null
     * when both are; e.g. alias "  " with nickname " Kit " gives "Kit".
     */
    fun personName(): String? =
        alias?.trim()?.takeIf { it.isNotEmpty() }
            ?: nickname?.trim()?.takeIf { it.isNotEmpty() }

    /** Human label for a physical device row: "Person · device", omitting redundant names. */
    fun personAndDeviceName(): String? {
        val person = personName()
        // The device name is dropped when it is blank or when it equals the person name ignoring
        // case, so device "desk" with person "Desk" yields just "Desk".
        val device = deviceName?.trim()?.takeIf {
            it.isNotEmpty() && !it.equals(person, ignoreCase = true)
        }
        // Returns null only when neither name survives; e.g. person "Kit" and device "Desk" give
        // "Kit · Desk", and a device alone gives just "Desk".
        return listOfNotNull(person, device).takeIf { it.isNotEmpty() }?.joinToString(" · ")
    }

    /**
     * Stable person key: the authenticated root identity ID if present,
     * otherwise the peer ID.
     */
    fun personIdentityKey(): String =
        personRootIdentityId
            ?.takeIf { authenticatedAnnounce && it.size == PERSON_ROOT_ID_BYTES }
            ?.let { "root:${it.toHex()}" } ?: "peer:${idHex()}"

    private companion object {
        /**
         * The root identity ID length that is accepted; any other size makes personIdentityKey
         * fall back to "peer:" plus the peer ID hex.
         */
        const val PERSON_ROOT_ID_BYTES = 32
    }

    /**
     * Compares every constructor property, comparing arrays by content and treating two nullable
     * arrays as equal when both are null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PeerInfo) return false
        return peerId.contentEquals(other.peerId) &&
            nickname == other.nickname &&
            previousNickname == other.previousNickname &&
            deviceName == other.deviceName &&
            alias == other.alias &&
            rssi == other.rssi &&
            lastSeenMs == other.lastSeenMs &&
            address == other.address &&
            connected == other.connected &&
            fingerprint == other.fingerprint &&
            fingerprintVerified == other.fingerprintVerified &&
            hasNoiseSession == other.hasNoiseSession &&
            (staticPublicKey?.contentEquals(other.staticPublicKey) ?: (other.staticPublicKey == null)) &&
            (signingPublicKey?.contentEquals(other.signingPublicKey) ?: (other.signingPublicKey == null)) &&
            authenticatedAnnounce == other.authenticatedAnnounce &&
            capabilities == other.capabilities &&
            (personRootIdentityId?.contentEquals(other.personRootIdentityId) ?: (other.personRootIdentityId == null))
    }

    /**
     * Mixes the same properties as equals, in the same order, with the factor 31, using content
     * hashes for arrays and 0 for nulls, so instances that are equal hash alike.
     */
    override fun hashCode(): Int {
        var result = peerId.contentHashCode()
        result = 31 * result + (nickname?.hashCode() ?: 0)
        result = 31 * result + (previousNickname?.hashCode() ?: 0)
        result = 31 * result + (deviceName?.hashCode() ?: 0)
        result = 31 * result + (alias?.hashCode() ?: 0)
        // The Int rssi value itself serves as its hash, with 0 for null.
        result = 31 * result + (rssi ?: 0)
        result = 31 * result + lastSeenMs.hashCode()
        result = 31 * result + (address?.hashCode() ?: 0)
        result = 31 * result + connected.hashCode()
        result = 31 * result + (fingerprint?.hashCode() ?: 0)
        result = 31 * result + fingerprintVerified.hashCode()
        result = 31 * result + hasNoiseSession.hashCode()
        result = 31 * result + (staticPublicKey?.contentHashCode() ?: 0)
        result = 31 * result + (signingPublicKey?.contentHashCode() ?: 0)
        result = 31 * result + authenticatedAnnounce.hashCode()
        result = 31 * result + (capabilities?.hashCode() ?: 0)
        result = 31 * result + (personRootIdentityId?.contentHashCode() ?: 0)
        return result
    }
}
