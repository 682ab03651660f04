/*
 * Reports whether the circle state store is usable or is corrupt or unavailable.
 */
package app.renbero.circle

enum class CircleStateStoreHealth {
    HEALTHY,
    CORRUPT_OR_UNAVAILABLE,
}
