/*
 * Carries a pairing confirmation plus an optional device credential, which is null by default.
 */
package app.renbero.trust

import app.renbero.shared.trust.PairingConfirmation

data class PairingIssueResult(
    val confirmation: PairingConfirmation,
    val credential: IssuedDeviceCredential? = null
)
