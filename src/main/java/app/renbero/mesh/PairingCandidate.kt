/*
 * Result of inspecting a scanned pairing code, holding its readiness verdict and its SAS.
 */
package app.renbero.mesh

data class PairingCandidate(
    val code: String,
    val peerHex: String,
    val displayName: String,
    val fingerprint: String,
    val sas: String,
    val expiresAtMs: Long,
    val readiness: PairingReadiness,
)
