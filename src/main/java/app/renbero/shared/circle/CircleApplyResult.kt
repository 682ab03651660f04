package app.renbero.shared.circle

/** Outcome of applying a signed circle operation. */
enum class CircleApplyResult {
  /**
   * Only ALLOWED means the operation is accepted; every other value names the check that failed.
   */
  ALLOWED,
  UNKNOWN_SIGNER,
  BAD_SIGNATURE,
  WRONG_CIRCLE,
  WRONG_EPOCH,
  BAD_PREVIOUS_HASH,
  SIGNER_NOT_ADMIN,
  TIME_ROLLBACK,
  HISTORY_REWRITE,
  DEVICE_KEY_SUBSTITUTION,
  ADMIN_ROLE_VIOLATION,
}
