/*
 * Wraps LAN application messages in a six-byte header and parses such frames back into
 * LanApplicationMessage variants. The header is four magic bytes, a version byte and a type tag,
 * followed by a payload specific to the type. Each builder checks its payload before framing.
 * Identity and pairing confirmation payloads need fixed sizes; file, chat and circle payloads must
 * decode with their own codec. So a builder only emits frames that decode accepts, and it throws
 * IllegalArgumentException on anything else. decode returns null instead of throwing on a short
 * frame, wrong magic, wrong version, unknown tag or a payload that fails the same checks.
 */
package app.renbero.shared.lan

import app.renbero.shared.circle.CircleTransportCodec
import app.renbero.shared.file.FileProtocolCodec

object LanApplicationCodec {
    /**
     * Occupies bytes 0..3 of every frame; decode compares them before reading the version at index
     * 4 and the type tag at index 5.
     */
    private val magic = byteArrayOf(0x43, 0x4F, 0x41, 0x50) // COAP

    /**
     * Frame is 6 + 32 + 64 = 102 bytes with no length fields, so decode splits the key from the
     * proof by the fixed sizes alone.
     */
    fun identity(signingPublicKey: ByteArray, proof: ByteArray): ByteArray {
        require(signingPublicKey.size == LanApplicationMessage.SIGNING_PUBLIC_KEY_BYTES)
        require(proof.size == LanApplicationMessage.SIGNATURE_BYTES)
        return magic + VERSION + IDENTITY + signingPublicKey + proof
    }

    /**
     * The payload is decoded only to validate it; the original bytes, not a re-encoding, follow
     * the header.
     */
    fun file(encoded: ByteArray): ByteArray {
        require(
            FileProtocolCodec.decode(encoded) != null
        ) { "invalid file protocol payload" }

        return magic + VERSION + FILE_PROTOCOL + encoded
    }

    /**
     * Also 6 + 32 + 64 = 102 bytes, the same length as an identity frame, so only the type tag at
     * index 5 tells them apart.
     */
    fun pairingConfirmation(
        transcriptSha256: ByteArray,
        signature: ByteArray,
    ): ByteArray {
        require(transcriptSha256.size == LanApplicationMessage.TRANSCRIPT_HASH_BYTES)
        require(signature.size == LanApplicationMessage.SIGNATURE_BYTES)
        return magic + VERSION + PAIRING_CONFIRMATION + transcriptSha256 + signature
    }

    /**
     * LanChatCodec.decode only accepts signed messages, so passing the unsigned signing form here
     * throws.
     */
    fun chat(encoded: ByteArray): ByteArray {
        require(
            LanChatCodec.decode(encoded) != null
        ) { "invalid LAN chat protocol payload" }
        return magic + VERSION + CHAT_PROTOCOL + encoded
    }

    fun circle(encoded: ByteArray): ByteArray {
        require(
            CircleTransportCodec.decode(encoded) != null
        ) { "invalid Circle transport payload" }
        return magic + VERSION + CIRCLE_PROTOCOL + encoded
    }

    fun decode(raw: ByteArray): LanApplicationMessage? {
        // A bare six-byte header passes this check with an empty payload, and each branch below
        // then rejects it.
        if (raw.size < HEADER_BYTES) return null
        if (!raw.copyOfRange(0, magic.size).contentEquals(magic)) return null
        if (raw[magic.size] != VERSION) return null
        // A copy, so messages built from it do not share storage with raw.
        val payload = raw.copyOfRange(HEADER_BYTES, raw.size)
        return when (raw[magic.size + 1]) {
            IDENTITY -> {
                // Identity needs exactly 32 + 64 = 96 payload bytes; a 95- or 97-byte payload
                // gives null rather than a truncated key or proof.
                if (payload.size != LanApplicationMessage.SIGNING_PUBLIC_KEY_BYTES + LanApplicationMessage.SIGNATURE_BYTES) {
                    null
                } else {
                    LanApplicationMessage.Identity(
                        signingPublicKey = payload.copyOfRange(0, LanApplicationMessage.SIGNING_PUBLIC_KEY_BYTES),
                        proof = payload.copyOfRange(LanApplicationMessage.SIGNING_PUBLIC_KEY_BYTES, payload.size),
                    )
                }
            }

            FILE_PROTOCOL -> {
                // Same validation the builder ran; the constructor below runs it once more in its
                // init block.
                if (FileProtocolCodec.decode(payload) != null) {
                    LanApplicationMessage.FileProtocol(payload)
                } else {
                    null
                }
            }

            PAIRING_CONFIRMATION -> {
                if (payload.size != LanApplicationMessage.TRANSCRIPT_HASH_BYTES + LanApplicationMessage.SIGNATURE_BYTES) {
                    null
                } else {
                    LanApplicationMessage.PairingConfirmation(
                        transcriptSha256 = payload.copyOfRange(0, LanApplicationMessage.TRANSCRIPT_HASH_BYTES),
                        signature = payload.copyOfRange(LanApplicationMessage.TRANSCRIPT_HASH_BYTES, payload.size),
                    )
                }
            }

            CHAT_PROTOCOL -> {
                if (LanChatCodec.decode(payload) != null) {
                    LanApplicationMessage.ChatProtocol(payload)
                } else {
                    null
                }
            }

            // Unknown tags fall to the else branch and give null, so new types need both a builder
            // and a branch here.
            CIRCLE_PROTOCOL -> if (CircleTransportCodec
                    .decode(payload) != null
            ) {
                LanApplicationMessage.CircleProtocol(payload)
            } else null

            else -> null
        }
    }

    /**
     * VERSION and IDENTITY share the value 1 but sit at different offsets, index 4 and index 5.
     */
    private const val VERSION: Byte = 1
    private const val IDENTITY: Byte = 1
    private const val FILE_PROTOCOL: Byte = 2
    private const val PAIRING_CONFIRMATION: Byte = 3
    private const val CHAT_PROTOCOL: Byte = 4
    private const val CIRCLE_PROTOCOL: Byte = 5
    /**
     * 4 magic bytes + version + type.
     */
    private const val HEADER_BYTES: Int = 6
}
