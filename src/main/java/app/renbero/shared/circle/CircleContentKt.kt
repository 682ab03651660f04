/*
 * Byte limits shared by circle content, its codec and the sealed envelope; text bodies are capped
 * at half the sealed maximum.
 */
@file:JvmName("CircleContentKt")

package app.renbero.shared.circle

const val CIRCLE_CONTENT_ID_BYTES = 16
const val CIRCLE_CONTENT_NONCE_BYTES = 12
const val CIRCLE_CONTENT_MAX_TEXT_BYTES = 4_096
const val CIRCLE_CONTENT_FILE_REFERENCE_BYTES = 48
const val CIRCLE_CONTENT_MAX_SEALED_BYTES = 8_192
