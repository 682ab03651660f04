/*
 * Whether the control inbox loaded cleanly and can be used.
 */
package app.renbero.circle

enum class CircleControlInboxHealth { HEALTHY, CORRUPT_OR_UNAVAILABLE }
