package app.renbero.store

/**
 * Outcomes a private chat commit can report.
 */
enum class PrivateChatCommitResult {
    COMMITTED,
    DUPLICATE,
    PENDING,
    REJECTED,
}
