/*
 * Wraps a root public key and a signed certificate into one text string. The string is the prefix
 * followed by lowercase hex of the 32-byte key and then the 199 certificate bytes. decode reverses
 * this and returns null for a wrong prefix, length, character set or certificate.
 */
package app.renbero.shared.trust

object DelegatedDeviceCredentialHandoffCodec {
    private const val PREFIX = "renbero:device-cert:v1:"
    private const val CERTIFICATE_BYTES = 199
    /**
     * 32 + 199 = 231 bytes, which take 462 hex characters.
     */
    private const val ENVELOPE_BYTES = DEVICE_PUBLIC_KEY_BYTES + CERTIFICATE_BYTES

    fun encode(value: DelegatedDeviceCredentialHandoff): String =
        PREFIX + (value.rootSigningPublicKey + DelegatedDeviceCertificateCodec.encode(value.certificate)).toHex()

    fun decode(text: String): DelegatedDeviceCredentialHandoff? {
        if (!text.startsWith(PREFIX)) return null
        val encoded = text.removePrefix(PREFIX)
        // Only lowercase hex is accepted, which matches what toHex emits, so uppercase input
        // returns null.
        if (encoded.length != ENVELOPE_BYTES * 2 || encoded.any { it !in '0'..'9' && it !in 'a'..'f' }) return null
        return try {
            val raw = ByteArray(ENVELOPE_BYTES) { index ->
                encoded.substring(index * 2, index * 2 + 2).toInt(16).toByte()
            }
            val rootPublicKey = raw.copyOfRange(0, DEVICE_PUBLIC_KEY_BYTES)
            val certificate = DelegatedDeviceCertificateCodec
                .decode(raw.copyOfRange(DEVICE_PUBLIC_KEY_BYTES, raw.size)) ?: return null
            DelegatedDeviceCredentialHandoff(certificate, rootPublicKey)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    private fun ByteArray.toHex(): String = joinToString("") {
        val value = it.toInt() and 0xFF
        "${"0123456789abcdef"[value ushr 4]}${"0123456789abcdef"[value and 0x0F]}"
    }
}
