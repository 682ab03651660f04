/*
 * Holds a contact's peer id plus optional keys, names and verification fields; only peerId lacks a
 * default, and equals compares arrays by reference.
 */
package app.renbero.store

import app.renbero.protocol.toHex

data class TrustedContact(
    val peerId: ByteArray,
    val fingerprint: String? = null,
    val noiseStatic: ByteArray? = null,
    val signingPublic: ByteArray? = null,
    val verified: Boolean = false,
    val alias: String? = null,
    val verifiedAtMs: Long = 0L,
    val remoteVerified: Boolean = false,
    val personRootIdentityId: ByteArray? = null,
    val profileName: String? = null,
    val deviceName: String? = null,
    val lastSeenMs: Long = 0L,
) {
    /**
     * Hex of peerId, recomputed on each call.
     */
    fun peerHex(): String = peerId.toHex()
}
