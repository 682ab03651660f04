/*
 * Ways a trust relationship is proven, each with a fixed integer code.
 */
package app.renbero.shared.trust

enum class TrustProofMethod(val code: Int) {
    NONE(0),
    REMOTE_SAS(1),
    QR(2),
    DIRECT_CONSENT(3),
}
