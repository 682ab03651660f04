/*
 * Outcomes of request validation; the validator returns the first check that fails.
 */
package app.renbero.shared.circle

enum class CircleEpochKeyRequestResult { ALLOWED, WRONG_CIRCLE, WRONG_EPOCH, BAD_MANIFEST_HASH, UNKNOWN_MEMBER, UNKNOWN_DEVICE, EXPIRED, BAD_SIGNATURE }
