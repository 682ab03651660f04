/*
 * Bundles a hex request id, proof method, SAS string, optional QR code and expiry time.
 */
package app.renbero.mesh

import app.renbero.shared.trust.TrustProofMethod

data class TrustAcceptanceOffer(
    val requestIdHex: String,
    val method: TrustProofMethod,
    val sas: String,
    val qrCode: String?,
    val expiresAtMs: Long,
)
