package app.renbero.file

import app.renbero.protocol.hexToBytes
import java.security.MessageDigest

// Derives a deterministic 8-byte message id for one chunk of a file sent to a peer.
internal fun stableFileChunkMessageId(peerHex: String, fileId: ByteArray, chunkIndex: Int): ByteArray {
    require(fileId.size == 16 && chunkIndex >= 0)
    val peer = hexToBytes(peerHex.lowercase())
    require(peer.size == 8)

    val digest = MessageDigest.getInstance("SHA-256").apply {
        // The tag ends in a NUL byte, which separates it from the peer bytes that follow.
        update("renbero-file-chunk-v1\u0000".encodeToByteArray())
        update(peer)
        update(fileId)
        // Big-endian index, so chunk 1 hashes as 00 00 00 01.
        update(byteArrayOf(
            (chunkIndex ushr 24).toByte(),
            (chunkIndex ushr 16).toByte(),
            (chunkIndex ushr 8).toByte(),
            chunkIndex.toByte(),
        ))
    }.digest()
    return digest.copyOf(8)
}
