/*
 * Holds the contents of a pairing QR code and rejects, when constructed, any value that breaks its
 * size, lifetime, capability or display-name rules, so every instance has already passed them. The
 * companion's display-name check is internal so other code in the module can apply the same rule.
 * Equality and hashing are written by hand because the challenge and both keys are byte arrays.
 * toString prints those arrays' contents rather than their identities.
 */
package app.renbero.shared.trust

/** QR pairing payload. It contains the device's long-term public keys and one fresh challenge. */
data class PairingQrPayload(
    val challenge: ByteArray,
    val deviceSerial: DeviceSerial,
    val deviceSigningPublicKey: ByteArray,
    val deviceNoisePublicKey: ByteArray,
    val platform: PairingPlatform,
    val createdAtMs: Long,
    val expiresAtMs: Long,
    val capabilities: Set<PairingCapability>,
    val displayName: String,
) {
    init {
        require(challenge.size == 16) { "invalid pairing challenge" }
        require(deviceSigningPublicKey.size == 32) { "invalid signing key" }
        require(deviceNoisePublicKey.size == 32) { "invalid Noise key" }
        // Expiry must come strictly after creation, so a zero-length lifetime is rejected.
        require(createdAtMs >= 0 && expiresAtMs > createdAtMs) { "invalid pairing lifetime" }
        // The window is capped at MAX_LIFETIME_MS, five minutes: creation at 1_000 with expiry at
        // 301_000 passes, while expiry at 301_001 throws.
        require(expiresAtMs - createdAtMs <= MAX_LIFETIME_MS) { "pairing lifetime too long" }
        // TEXT and DELEGATED_DEVICE must both be present; only membership is checked, so other
        // capabilities may sit beside them.
        require(PairingCapability.TEXT in capabilities) { "text capability is mandatory" }
        require(PairingCapability.DELEGATED_DEVICE in capabilities) {
            "delegated-device capability is mandatory"
        }
        requireSafeDisplayName(displayName)
    }

    // Byte arrays are compared by reference here; the hash uses their contents.
    override fun equals(other: Any?): Boolean =
        this === other ||
            other is PairingQrPayload &&
            challenge === other.challenge &&
            deviceSerial == other.deviceSerial &&
            deviceSigningPublicKey === other.deviceSigningPublicKey &&
            deviceNoisePublicKey === other.deviceNoisePublicKey &&
            platform == other.platform &&
            createdAtMs == other.createdAtMs &&
            expiresAtMs == other.expiresAtMs &&
            capabilities == other.capabilities &&
            displayName == other.displayName

    override fun hashCode(): Int {
        // Combines the fields with the multiply-by-31 scheme and hashes array contents, so arrays
        // holding the same bytes give the same hash.
        var result = challenge.contentHashCode()
        result = 31 * result + deviceSerial.hashCode()
        result = 31 * result + deviceSigningPublicKey.contentHashCode()
        result = 31 * result + deviceNoisePublicKey.contentHashCode()
        result = 31 * result + platform.hashCode()
        result = 31 * result + createdAtMs.hashCode()
        result = 31 * result + expiresAtMs.hashCode()
        result = 31 * result + capabilities.hashCode()
        return 31 * result + displayName.hashCode()
    }

    override fun toString(): String =
        "PairingQrPayload(challenge=${challenge.contentToString()}, deviceSerial=$deviceSerial, " +
            "deviceSigningPublicKey=${deviceSigningPublicKey.contentToString()}, " +
            "deviceNoisePublicKey=${deviceNoisePublicKey.contentToString()}, platform=$platform, " +
            "createdAtMs=$createdAtMs, expiresAtMs=$expiresAtMs, capabilities=$capabilities, " +
            "displayName=$displayName)"

    companion object {
        const val MAX_DISPLAY_NAME_BYTES = 64
        const val MAX_LIFETIME_MS = 5 * 60 * 1_000L

        /**
         * Throws IllegalArgumentException unless the name has no surrounding whitespace, is 1 to
         * 64 bytes once UTF-8 encoded, and holds no character below 0x20.
         */
        internal fun requireSafeDisplayName(value: String) {
            // The limit counts encoded bytes, not characters: 22 characters of three UTF-8 bytes
            // each make 66 bytes and fail.
            val encoded = value.encodeToByteArray()
            require(
                value == value.trim() &&
                    encoded.size in 1..MAX_DISPLAY_NAME_BYTES &&
                    value.none { character ->
                        character.code == 0 || character == '\n' || character == '\r' || character.code < 0x20
                    },
            ) { "invalid display name" }
        }
    }
}
