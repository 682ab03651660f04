/*
 * Builds the per-chunk nonce and associated data, both derived from the file id and chunk index,
 * so each chunk's inputs are tied to its file and position. associatedData also binds the
 * plaintext size and a 32-byte content hash. Both functions use writeInt for big-endian integers.
 */
package app.renbero.shared.file

object FileChunkEnvelope {
    const val CONTENT_KEY_BYTES = 32
    const val NONCE_BYTES = 12
    const val TAG_BYTES = 16
    const val AAD_BYTES = 60

    fun nonce(fileId: FileId, chunkIndex: Int): ByteArray {
        require(chunkIndex >= 0) { "chunk index must be non-negative" }
        val fileIdSeed = fileId.copyBytes()
        // First 4 bytes of the file id, 4 zero bytes, then the big-endian chunk index
        return ByteArray(NONCE_BYTES).also { bytes ->
            fileIdSeed.copyInto(bytes, endIndex = 4)
            // Offset 8 puts the index in the last four bytes; index 1 gives 00 00 00 01 there.
            writeInt(bytes, 8, chunkIndex)
        }
    }

    fun associatedData(
        fileId: FileId,
        chunkIndex: Int,
        plaintextBytes: Int,
        contentSha256: ByteArray
    ): ByteArray {
        require(chunkIndex >= 0) { "chunk index must be non-negative" }
        require(plaintextBytes in 1..49152) {
            "invalid plaintext size"
        }
        require(contentSha256.size == 32) { "invalid content hash" }
        // Layout: "CFC" magic, version 1, file id, chunk index, plaintext size, content hash
        return ByteArray(AAD_BYTES).also { aad ->
            aad[0] = 'C'.code.toByte()
            aad[1] = 'F'.code.toByte()
            aad[2] = 'C'.code.toByte()
            aad[3] = 1
            // The id fills bytes 4 to 19 because FileId is always 16 bytes; 4 + 16 + 4 + 4 + 32 =
            // 60 = AAD_BYTES.
            fileId.copyBytes().copyInto(aad, destinationOffset = 4)
            writeInt(aad, 20, chunkIndex)
            writeInt(aad, 24, plaintextBytes)
            contentSha256.copyInto(aad, destinationOffset = 28)
        }
    }

    private fun writeInt(target: ByteArray, offset: Int, value: Int) {
        for (index in 0 until Int.SIZE_BYTES) {
            // Writes the most significant byte first, with shifts of 24, 16, 8 and 0; 0x01020304
            // writes 01 02 03 04.
            target[offset + index] = (value ushr (Int.SIZE_BITS - 8 * (index + 1))).toByte()
        }
    }
}
