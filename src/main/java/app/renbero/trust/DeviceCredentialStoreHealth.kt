/*
 * Store health; CORRUPT_OR_UNAVAILABLE blocks changes and authorization.
 */
package app.renbero.trust

enum class DeviceCredentialStoreHealth {
    HEALTHY,
    CORRUPT_OR_UNAVAILABLE,
}
