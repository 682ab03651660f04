package app.renbero.file

import java.security.MessageDigest

internal fun FileTransferManager.loadIncomingPreview(
    fileId: String,
    maximumBytes: Int
): IncomingPreviewPayload {
    // Preview size is capped at 32 MiB
    require(maximumBytes in 1..33_554_432)
    val transfer = secrets.getIncoming(fileId)
        ?: throw IllegalArgumentException("incoming file not found")
    val descriptor = requireNotNull(transfer.mediaDescriptor) { "media descriptor unavailable" }
    require(transfer.offer.byteCount in 0..maximumBytes.toLong()) {
        "file is too large for private preview"
    }
    require(transfer.offer.byteCount <= Int.MAX_VALUE.toLong()) {
        "file is too large for memory"
    }
    val key = requireNotNull(transfer.contentKey) { "file key is unavailable" }
    val plain = ByteArray(transfer.offer.byteCount.toInt())
    var offset = 0
    val hash = MessageDigest.getInstance("SHA-256")
    try {
        // Chunks are opened in index order so the running SHA-256 covers the file bytes in order.
        for (index in 0 until transfer.offer.chunkCount) {
            val sealed = requireNotNull(vault.readSealed(transfer.offer.fileId, index)) {
                "missing encrypted chunk"
            }
            val clear = FileChunkCrypto.open(
                key,
                transfer.offer.fileId,
                index,
                transfer.offer.contentSha256,
                sealed
            )
            try {
                // Rejects chunks that decrypt to more bytes than the offer declared, before
                // anything is copied.
                require(offset + clear.size <= plain.size) {
                    "preview length overflow"
                }
                clear.copyInto(plain, offset)
                hash.update(clear)
                offset += clear.size
            } finally {
                // Each decrypted chunk is wiped whether or not the copy succeeded.
                clear.fill(0)
            }
        }
        // Both the exact length and the SHA-256 over all chunks must match the offer before any
        // bytes are returned.
        require(offset == plain.size &&
            hash.digest().contentEquals(transfer.offer.contentSha256)) {
            "preview integrity check failed"
        }
        return IncomingPreviewPayload(
            displayName = transfer.offer.displayName,
            detectedMime = descriptor.detectedMime,
            mediaKind = descriptor.kind,
            durationMs = descriptor.durationMs,
            waveformPeaks = descriptor.waveformPeaks.copyOf(),
            clearBytes = plain
        )
    } catch (exception: Exception) {
        // On any failure the partially filled buffer is zeroed before rethrowing.
        plain.fill(0)
        throw exception
    }
}
