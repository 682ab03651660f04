/*
 * Declares the 16-byte pairing challenge size as a top-level constant.
 */
package app.renbero.shared.trust

const val PAIRING_CHALLENGE_BYTES = 16
