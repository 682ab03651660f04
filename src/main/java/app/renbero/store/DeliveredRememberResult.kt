/*
 * Result of remember; markIfNew treats only ACCEPTED as true.
 */
package app.renbero.store

enum class DeliveredRememberResult {
    ACCEPTED,
    DUPLICATE,
    STORAGE_FAILURE
}
