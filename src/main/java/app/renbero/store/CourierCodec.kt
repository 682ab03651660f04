package app.renbero.store

import app.renbero.protocol.toHex
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Бинарный кодек courier-envelope.
 *
 * Формат envelope:
 * ```
 *  [0] version     1 байт  = 1
 *  [1] message_id  8 байт
 *  [9] copies_left 1 байт
 * [10] reserved    1 байт  = 0
 * [11..] sealed_blob   N байт
 * ```
 * Общий размер: 11 + N, где 0 < N <= MAX_SEALED_IN_COURIER.
 * Все многобайтные целые закодированы big-endian.
 */
object CourierCodec {
    /**
     * decode compares against the literal 1, so changing VERSION alone does not change what is
     * accepted.
     */
    const val VERSION = 1
    /**
     * 11 bytes in total, so sealed_blob starts at offset 11.
     */
    const val HEADER_SIZE = 1 + 8 + 1 + 1 // version + message_id + copies_left + reserved

    /** Максимальный размер sealed_blob в courier-пакете. */
    const val MAX_SEALED_IN_COURIER = 12493

    /**
     * Кодирует [env] в пакет.
     *
     * @throws IllegalArgumentException если sealed_blob больше MAX_SEALED_IN_COURIER.
     */
    fun encode(env: CourierEnvelope): ByteArray {
        // Only the upper bound is checked; an empty payload encodes but decode rejects it.
        // messageId must be 8 bytes or the layout shifts.
        require(env.sealedPayload.size <= MAX_SEALED_IN_COURIER)
        val buf = ByteBuffer.allocate(HEADER_SIZE + env.sealedPayload.size).order(ByteOrder.BIG_ENDIAN)
        buf.put(VERSION.toByte())
        buf.put(env.messageId)
        // toByte keeps the low 8 bits: 255 stays 255 when read back unsigned, but 256 wraps to 0.
        // CourierBag clamps copiesLeft to 0..255.
        buf.put(env.copiesLeft.toByte())
        buf.put(0) // reserved
        buf.put(env.sealedPayload)
        return buf.array()
    }

    /**
     * Декодирует пакет в [CourierEnvelope].
     * Возвращает `null` для несовместимых версий или битых пакетов.
     */
    fun decode(raw: ByteArray): CourierEnvelope? {
        // Shorter than the header means no room for the fixed fields. A bare header passes this
        // check and fails later on the empty blob.
        if (raw.size < HEADER_SIZE) return null
        return try {
            val buf = ByteBuffer.wrap(raw).order(ByteOrder.BIG_ENDIAN)
            val version = buf.get().toInt() and 0xFF
            if (version != 1) return null
            val mid = ByteArray(8).also { buf.get(it) }
            val copiesLeft = buf.get().toInt() and 0xFF
            val reserved = buf.get().toInt() and 0xFF
            if (reserved != 0) return null // reserved byte must be 0
            val blob = ByteArray(buf.remaining()).also { buf.get(it) }
            // Everything after the header is the blob; the decoded size must stay in
            // 1..MAX_SEALED_IN_COURIER, mirroring encode's limit.
            if (blob.isEmpty() || blob.size > MAX_SEALED_IN_COURIER) return null
            CourierEnvelope(
                messageId = mid,
                copiesLeft = copiesLeft,
                sealedPayload = blob,
            )
        } catch (_: Exception) {
            null // fail-soft — битый пакет не фатален.
        }
    }

    /** Хекс-представление message_id. */
    fun idHex(messageId: ByteArray): String = messageId.toHex()
}
