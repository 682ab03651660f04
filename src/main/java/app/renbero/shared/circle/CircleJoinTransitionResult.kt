package app.renbero.shared.circle

/**
 * Outcomes of checking that a successor manifest admits exactly one new member.
 */
enum class CircleJoinTransitionResult {
    ALLOWED,
    BAD_JOIN,
    WRONG_CIRCLE,
    WRONG_EPOCH,
    BAD_PREVIOUS_HASH,
    TIME_ROLLBACK,
    BAD_RECEIPT_BINDING,
    UNAUTHORIZED_SIGNER,
    BAD_RECEIPT_SIGNATURE,
    UNEXPECTED_MEMBERSHIP_CHANGE,
}
