/*
 * Encrypts and decrypts a single file chunk with ChaCha20-Poly1305 under a 32-byte content key.
 * FileChunkEnvelope derives the nonce from the file id and chunk index, and derives the associated
 * data from those plus the plaintext length and content hash. seal and open apply the same input
 * checks and share process. open rebuilds the associated data from the sealed size minus the
 * 16-byte tag, so a chunk authenticates only with the same key, file id, index, length and hash.
 */
package app.renbero.file

import app.renbero.shared.file.FileChunkEnvelope
import app.renbero.shared.file.FileId
import org.bouncycastle.crypto.InvalidCipherTextException
import org.bouncycastle.crypto.modes.ChaCha20Poly1305
import org.bouncycastle.crypto.params.AEADParameters
import org.bouncycastle.crypto.params.KeyParameter

object FileChunkCrypto {
    fun seal(
        contentKey: ByteArray,
        fileId: FileId,
        chunkIndex: Int,
        contentSha256: ByteArray,
        plaintext: ByteArray,
    ): ByteArray {
        requireInputs(contentKey, chunkIndex, contentSha256)
        // At most 49152 bytes (48 KiB) of plaintext per chunk. An empty chunk is rejected.
        require(plaintext.size in 1..49152) {
            "invalid plaintext chunk size"
        }
        return process(
            encrypt = true,
            contentKey = contentKey,
            nonce = FileChunkEnvelope.nonce(fileId, chunkIndex),
            associatedData = FileChunkEnvelope.associatedData(fileId, chunkIndex, plaintext.size, contentSha256),
            input = plaintext,
        )
    }

    fun open(
        contentKey: ByteArray,
        fileId: FileId,
        chunkIndex: Int,
        contentSha256: ByteArray,
        sealedBytes: ByteArray,
    ): ByteArray {
        requireInputs(contentKey, chunkIndex, contentSha256)
        // These bounds are the plaintext bounds plus the 16-byte tag. For example, 49168 sealed
        // bytes give a plaintext length of 49152 in the associated data.
        require(sealedBytes.size in 17..49168) {
            "invalid sealed chunk size"
        }
        return process(
            encrypt = false,
            contentKey = contentKey,
            nonce = FileChunkEnvelope.nonce(fileId, chunkIndex),
            associatedData = FileChunkEnvelope.associatedData(
                fileId,
                chunkIndex,
                sealedBytes.size - 16,
                contentSha256,
            ),
            input = sealedBytes,
        )
    }

    private fun requireInputs(contentKey: ByteArray, chunkIndex: Int, contentSha256: ByteArray) {
        require(contentKey.size == 32) { "content key must be 32 bytes" }
        require(chunkIndex >= 0) { "chunk index must be non-negative" }
        require(contentSha256.size == 32) {
            "content hash must be 32 bytes"
        }
    }

    private fun process(
        encrypt: Boolean,
        contentKey: ByteArray,
        nonce: ByteArray,
        associatedData: ByteArray,
        input: ByteArray,
    ): ByteArray {
        val cipher = ChaCha20Poly1305()
        cipher.init(
            encrypt,
            AEADParameters(
                KeyParameter(contentKey),
                128,
                nonce,
                associatedData,
            ),
        )
        // Sized as input plus 16 when encrypting, or input minus 16 when decrypting.
        val output = ByteArray(cipher.getOutputSize(input.size))
        val copied = cipher.processBytes(input, 0, input.size, output, 0)
        return try {
            // doFinal either appends the tag or verifies it. The output is trimmed to the bytes
            // actually written. A tag mismatch becomes a SecurityException.
            output.copyOf(copied + cipher.doFinal(output, copied))
        } catch (error: InvalidCipherTextException) {
            throw SecurityException("file chunk authentication failed", error)
        }
    }
}
