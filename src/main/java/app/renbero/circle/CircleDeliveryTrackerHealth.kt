package app.renbero.circle

/**
 * Health states that a circle delivery tracker can report.
 */
enum class CircleDeliveryTrackerHealth { HEALTHY, CORRUPT_OR_UNAVAILABLE }
