/*
 * Sealed set of the payloads that LanApplicationCodec frames. Each constructor re-checks the rules
 * the codec enforces: fixed lengths for key, proof, transcript hash and signature, or a successful
 * nested decode for file, chat and circle bytes. So no variant can hold bytes the codec would
 * refuse. The arrays are kept as passed in, not copied.
 */
package app.renbero.shared.lan

import app.renbero.shared.circle.CircleTransportCodec
import app.renbero.shared.file.FileProtocolCodec

sealed interface LanApplicationMessage {
    class Identity(
        val signingPublicKey: ByteArray,
        val proof: ByteArray,
    ) : LanApplicationMessage {
        /**
         * Throws IllegalArgumentException, so callers building this from network data must check
         * sizes first, as LanApplicationCodec.decode does.
         */
        init {
            require(signingPublicKey.size == SIGNING_PUBLIC_KEY_BYTES)
            require(proof.size == SIGNATURE_BYTES)
        }
    }

    /**
     * encoded is kept in its wire form; the decode here only validates it.
     */
    class FileProtocol(
        val encoded: ByteArray,
    ) : LanApplicationMessage {
        init {
            require(
                FileProtocolCodec.decode(encoded) != null
            ) { "invalid file protocol payload" }
        }
    }

    class PairingConfirmation(
        val transcriptSha256: ByteArray,
        val signature: ByteArray,
    ) : LanApplicationMessage {
        init {
            require(transcriptSha256.size == TRANSCRIPT_HASH_BYTES)
            require(signature.size == SIGNATURE_BYTES)
        }
    }

    class ChatProtocol(
        val encoded: ByteArray,
    ) : LanApplicationMessage {
        init {
            require(
                LanChatCodec.decode(encoded) != null
            ) { "invalid LAN chat protocol payload" }
        }
    }

    class CircleProtocol(
        val encoded: ByteArray,
    ) : LanApplicationMessage {
        init {
            require(
                CircleTransportCodec.decode(encoded) != null
            ) { "invalid Circle transport payload" }
        }
    }

    companion object {
        /**
         * Used by both the variants and the codec, so changing a size changes the fixed frame
         * lengths on both sides.
         */
        const val SIGNING_PUBLIC_KEY_BYTES = 32
        const val TRANSCRIPT_HASH_BYTES = 32
        const val SIGNATURE_BYTES = 64
    }
}
