/*
 * Names the results a pairing confirmation can report.
 */
package app.renbero.shared.trust

enum class PairingConfirmation {
    CONFIRMED,
    NOT_YET_VALID,
    EXPIRED,
    REPLAYED,
    SAS_MISMATCH,
    CAPACITY_EXCEEDED,
    COMMIT_REJECTED,
}
