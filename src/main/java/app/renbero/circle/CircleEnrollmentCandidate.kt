/*
 * Bundles one circle enrollment offer as an immutable value: raw QR text, peer identity and
 * verification strings, target circle, offered role and pairing readiness.
 */
package app.renbero.circle

import app.renbero.mesh.PairingReadiness
import app.renbero.shared.circle.CircleId
import app.renbero.shared.circle.CircleRole

/**
 * Being a data class, it compares, copies and destructures by all nine properties.
 */
data class CircleEnrollmentCandidate(
    val qrText: String,
    val peerHex: String,
    val displayName: String,
    val fingerprint: String,
    val sas: String,
    val circleId: CircleId,
    val currentMemberCount: Int?,
    val offeredRole: CircleRole,
    val readiness: PairingReadiness,
)
