package app.renbero.shared.file

/** Metadata for a complete object that will be distributed as fixed chunks. */
data class FileOffer(
    override val fileId: FileId,
    /** Eight-byte identifier of the origin device. */
    val originDeviceId: ByteArray,
    val displayName: String,
    /** MIME type as detected by the sender. */
    val detectedMime: String,
    val byteCount: Long,
    val chunkSize: Int,
    val chunkCount: Int,
    val createdAtMs: Long,
    val expiresAtMs: Long,
    val contentSha256: ByteArray,
    /** Either empty or a 64-byte signature. */
    val originSignature: ByteArray,
    val logicalFileId: ByteArray? = null,
) : FileTransferMessage {
    init {
        require(originDeviceId.size == 8) {
            "origin device id must be 8 bytes"
        }
        FileProtocolValidation.requireSafeDisplayName(displayName)
        FileProtocolValidation.requireMime(detectedMime)
        require(byteCount >= 0) { "file byte count must be non-negative" }
        require(chunkSize in 1024..49152) {
            "invalid chunk size"
        }
        // Must equal the count derived from byteCount and chunkSize; a mismatched offer cannot be
        // constructed.
        require(chunkCount == FileProtocolValidation.chunkCount(byteCount, chunkSize)) {
            "chunk count does not match file size"
        }
        // Expiry must be strictly after creation; equal timestamps are rejected.
        require(createdAtMs >= 0 && expiresAtMs > createdAtMs) { "invalid file lifetime" }
        // Lifetime is capped at 30 days.
        require(expiresAtMs - createdAtMs <= 2_592_000_000L) { "file lifetime too long" }
        require(contentSha256.size == 32) { "content hash must be 32 bytes" }
        // An empty array stands for an unsigned offer; any other length except 64 is rejected.
        require(originSignature.isEmpty() || originSignature.size == 64) {
            "origin signature must be empty or 64 bytes"
        }
        // Null is allowed; when present it must be exactly 16 bytes.
        logicalFileId?.let { require(it.size == 16) { "logical file id must be null or 16 bytes" } }
    }
}
