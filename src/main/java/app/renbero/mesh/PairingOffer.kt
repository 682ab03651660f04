/*
 * The pairing code, SAS and expiry that createPairingOffer returns for display.
 */
package app.renbero.mesh

data class PairingOffer(
    val code: String,
    val sas: String,
    val expiresAtMs: Long,
)
