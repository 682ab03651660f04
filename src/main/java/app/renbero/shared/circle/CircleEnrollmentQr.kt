/*
 * Pairs a pairing code string with a circle invite carried in one QR code.
 */
package app.renbero.shared.circle

class CircleEnrollmentQr(
    val pairingCode: String,
    val invite: CircleInvite,
)
