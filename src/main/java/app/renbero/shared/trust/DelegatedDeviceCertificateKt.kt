/*
 * Defines shared byte-length constants and derives a six-digit short code from a 32-byte
 * transcript hash.
 */
@file:JvmName("DelegatedDeviceCertificateKt")

package app.renbero.shared.trust

const val DEVICE_SERIAL_BYTES: Int = 16

const val ROOT_ID_BYTES: Int = 32

const val DEVICE_PUBLIC_KEY_BYTES: Int = 32

const val DEVICE_CERT_SIGNATURE_BYTES: Int = 64

fun pairingSas(transcriptSha256: ByteArray): String {
    require(transcriptSha256.size == 32) { "pairing transcript hash must be SHA-256" }
    val value = ((transcriptSha256[0].toInt() and 0xFF) shl 16) or
        ((transcriptSha256[1].toInt() and 0xFF) shl 8) or
        (transcriptSha256[2].toInt() and 0xFF)
    // The first three bytes form a value from 0 to 16,777,215; for example, bytes 00 01 02 give
    // 258, which becomes "000258".
    return (value % 1_000_000).toString().padStart(6, '0')
}
