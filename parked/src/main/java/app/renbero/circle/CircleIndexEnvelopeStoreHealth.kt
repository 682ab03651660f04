package app.renbero.circle

internal enum class CircleIndexEnvelopeStoreHealth {
    HEALTHY,
    CORRUPT_OR_UNAVAILABLE,
}
