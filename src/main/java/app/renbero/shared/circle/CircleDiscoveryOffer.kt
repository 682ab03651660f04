/*
 * Validates a discovery offer on construction: a 16-byte scan nonce, non-negative time, 1 to 20
 * members, a valid public label and an enrollment bundle that CircleEnrollmentQrCodec accepts.
 */
package app.renbero.shared.circle

class CircleDiscoveryOffer(
  scanNonce: ByteArray,
  val advertisedAtMs: Long,
  val memberCount: Int,
  val publicLabel: String,
  val enrollmentBundle: String,
) {
  private val nonceBytes: ByteArray = scanNonce.copyOf()

  init {
    require(nonceBytes.size == CIRCLE_DISCOVERY_NONCE_BYTES)
    require(advertisedAtMs >= 0)
    require(memberCount in 1..20)
    require(validPublicLabel(publicLabel))
    // Checking the size first keeps empty or oversized bundles away from the decoder.
    require(enrollmentBundle.encodeToByteArray().size in
      1..CIRCLE_DISCOVERY_MAX_BUNDLE_BYTES)
    require(CircleEnrollmentQrCodec.decode(enrollmentBundle) != null)
  }

  fun copyScanNonce(): ByteArray = nonceBytes.copyOf()
}
