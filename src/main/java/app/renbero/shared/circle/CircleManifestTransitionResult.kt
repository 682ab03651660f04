/*
 * Outcome of a manifest transition check: allowed, or which rule failed.
 */
package app.renbero.shared.circle

enum class CircleManifestTransitionResult {
    ALLOWED,
    HISTORY_REWRITE,
    DEVICE_KEY_SUBSTITUTION,
    ADMIN_ROLE_VIOLATION,
}
