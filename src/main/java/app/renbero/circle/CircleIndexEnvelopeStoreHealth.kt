/*
 * Tells whether the envelope store loaded cleanly and accepts commits.
 */
package app.renbero.circle

enum class CircleIndexEnvelopeStoreHealth {
    HEALTHY,
    CORRUPT_OR_UNAVAILABLE,
}
