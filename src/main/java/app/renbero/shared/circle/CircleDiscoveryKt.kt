/*
 * Size and time limits for circle discovery, plus the label check used by CircleDiscoveryOffer.
 */
@file:JvmName("CircleDiscoveryKt")

package app.renbero.shared.circle

const val CIRCLE_DISCOVERY_NONCE_BYTES = 16
const val CIRCLE_DISCOVERY_QUERY_VALIDITY_MS = 30_000L
const val CIRCLE_DISCOVERY_MAX_LABEL_BYTES = 48
const val CIRCLE_DISCOVERY_MAX_BUNDLE_BYTES = 4_096

/**
 * A label passes only if trimming leaves it unchanged, it is at most 48 UTF-8 bytes and has no C0
 * control or DEL characters; " Home" fails the trim test.
 */
internal fun validPublicLabel(value: String): Boolean =
  value == value.trim() &&
    value.encodeToByteArray().size <= CIRCLE_DISCOVERY_MAX_LABEL_BYTES &&
    value.none { it.code < 0x20 || it.code == 0x7f }
