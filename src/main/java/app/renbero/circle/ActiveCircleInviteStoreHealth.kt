/*
 * Two health states for the invite store: usable, or unable to read or decode its storage.
 */
package app.renbero.circle

enum class ActiveCircleInviteStoreHealth { HEALTHY, CORRUPT_OR_UNAVAILABLE }
