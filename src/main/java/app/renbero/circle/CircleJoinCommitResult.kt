/*
 * Possible outcomes a Circle join commit reports to its caller.
 */
package app.renbero.circle

enum class CircleJoinCommitResult {
    ALLOWED,
    REPLAYED,
    INVALID_TRANSITION,
    STORAGE_UNAVAILABLE,
}
