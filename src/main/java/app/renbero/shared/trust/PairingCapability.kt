package app.renbero.shared.trust

// Each capability occupies one bit of the pairing capability mask.
enum class PairingCapability(val bit: Int) {
    /**
     * Bit numbers are part of the wire format; TEXT plus CIRCLES encodes as mask 0b101 = 5.
     */
    TEXT(0), UNIVERSAL_FILES(1), CIRCLES(2), RICH_MEDIA(3),
    OFFLINE_TRANSCRIPTION(4), DELEGATED_DEVICE(5),
}
