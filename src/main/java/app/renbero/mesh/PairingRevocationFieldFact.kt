/*
 * Groups a root identity ID and a device serial with three boolean revocation outcome flags.
 */
package app.renbero.mesh

data class PairingRevocationFieldFact(
    val rootIdentityId: ByteArray,
    val deviceSerial: ByteArray,
    val signedRevocationStored: Boolean,
    val liveSessionInvalidated: Boolean,
    val revokedCredentialRejected: Boolean,
)
