/*
 * Delegates every invocation to the service's sha256, returning that result as is.
 */
package app.renbero.circle

private class PendingPairsHasher(
    private val service: CircleEnrollmentService,
) : (ByteArray) -> ByteArray {
    override fun invoke(bytes: ByteArray): ByteArray = service.sha256(bytes)
}
