/*
 * Request timing and nonce limits: 300_000 ms of future skew, 604_800_000 ms (seven days) of age,
 * and a 16-byte nonce.
 */
@file:JvmName("CircleEpochKeyRequestKt")

package app.renbero.shared.circle

const val CIRCLE_EPOCH_KEY_REQUEST_MAX_FUTURE_SKEW_MS: Long = 5 * 60 * 1_000

const val CIRCLE_EPOCH_KEY_REQUEST_MAX_AGE_MS: Long = 7 * 24 * 60 * 60 * 1_000

const val CIRCLE_EPOCH_KEY_REQUEST_NONCE_BYTES: Int = 16
