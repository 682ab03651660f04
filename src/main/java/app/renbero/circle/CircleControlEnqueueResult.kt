/*
 * Outcome of adding one control message to the pending inbox.
 */
package app.renbero.circle

enum class CircleControlEnqueueResult { STORED, DUPLICATE, FULL, STORAGE_UNAVAILABLE }
