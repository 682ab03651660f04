/*
 * Re-encrypts every stored chunk of one file offer under a new key and file id, so the same
 * content can go out as a separate transfer. Each chunk is read from the vault, opened with the
 * source key, sealed for the destination, and stored through putVerified, with progress reported
 * after each chunk.
 */
package app.renbero.file

import app.renbero.shared.file.FileOffer

internal class SecureFileForwarder(private val vault: FileChunkVault) {
    fun reencrypt(
        sourceOffer: FileOffer,
        sourceKey: ByteArray,
        destinationOffer: FileOffer,
        destinationKey: ByteArray,
        onProgress: (FilePreparationProgress) -> Unit = {},
    ) {
        // Both content keys must be exactly 32 bytes.
        require(sourceKey.size == 32 && destinationKey.size == 32)
        require(sourceOffer.fileId != destinationOffer.fileId) { "forward must use a new file id" }
        // The two offers must describe the same content and chunk layout, so chunk i of the source
        // maps directly onto chunk i of the destination.
        require(
            sourceOffer.byteCount == destinationOffer.byteCount &&
            sourceOffer.chunkSize == destinationOffer.chunkSize &&
            sourceOffer.chunkCount == destinationOffer.chunkCount &&
            sourceOffer.contentSha256.contentEquals(destinationOffer.contentSha256),
        )
        for (i in 0 until sourceOffer.chunkCount) {
            val sealed = requireNotNull(vault.readSealed(sourceOffer.fileId, i)) { "missing encrypted source chunk" }
            val plain = FileChunkCrypto.open(sourceKey, sourceOffer.fileId, i, sourceOffer.contentSha256, sealed)
            try {
                val resealed = FileChunkCrypto.seal(destinationKey, destinationOffer.fileId, i, destinationOffer.contentSha256, plain)
                val put = vault.putVerified(
                    destinationKey,
                    destinationOffer.fileId,
                    i,
                    destinationOffer.chunkCount,
                    destinationOffer.contentSha256,
                    resealed,
                )
                // AlreadyPresent is accepted, so running the forward again after a partial run
                // does not fail on chunks that were already stored.
                require(put is VaultPutResult.Stored || put == VaultPutResult.AlreadyPresent) {
                    "cannot store forwarded encrypted chunk: $put"
                }
            } finally {
                // The plaintext and sealed buffers are zeroed even when sealing or storing throws.
                plain.fill(0)
                sealed.fill(0)
            }
            // The byte count is capped at byteCount for a short last chunk. For example, byteCount
            // 10 with chunkSize 4 gives min(10, 12) = 10 at i = 2.
            onProgress(FilePreparationProgress(minOf(destinationOffer.byteCount, (i + 1L) * destinationOffer.chunkSize), destinationOffer.byteCount, FilePreparationStage.ENCRYPTING))
        }
    }
}
