/*
 * Invite limits: a validity window of 15 × 60 × 1000 = 900000 ms and a 16-byte challenge.
 */
@file:JvmName("CircleInviteKt")

package app.renbero.shared.circle

const val CIRCLE_INVITE_MAX_VALIDITY_MS: Long = 15L * 60L * 1000L

const val CIRCLE_INVITE_CHALLENGE_BYTES: Int = 16
