/*
 * Holds copies of a forwarded file's logical id and content hash, wiped on close.
 */
package app.renbero.file

internal data class IncomingForwardIdentity(
    val logicalFileId: ByteArray,
    val contentSha256: ByteArray,
) : AutoCloseable {
    override fun close() {
        logicalFileId.fill(0)
        contentSha256.fill(0)
    }
}
