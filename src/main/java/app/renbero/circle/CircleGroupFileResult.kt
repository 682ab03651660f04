/*
 * Lists four outcome values for a circle group file operation.
 */
package app.renbero.circle

enum class CircleGroupFileResult {
    QUEUED,
    DELIVERY_PARTIAL,
    NO_REMOTE_DEVICES,
    PREPARATION_FAILED,
}
