/*
 * Exposes the service's sha256 as a bytes-to-bytes function, adding no processing.
 */
package app.renbero.circle

private class ApprovePendingJoinProposedHasher(
    private val service: CircleEnrollmentService,
) : (ByteArray) -> ByteArray {
    override fun invoke(bytes: ByteArray): ByteArray = service.sha256(bytes)
}
