package app.renbero.shared.file

/** Protocol message kinds, each identified by a numeric code. */
enum class FileMessageKind(val code: Int) {
    OFFER(0x01),
    ACCEPT(0x02),
    CHUNK(0x03),
    WANT(0x04),
    ACK(0x05),
    CANCEL(0x06),
    KEY(0x07),
    MEDIA(0x08);

    companion object {
        /**
         * Unknown codes yield null rather than throwing, so callers must handle unrecognised
         * kinds.
         */
        fun fromCode(code: Int): FileMessageKind? = entries.firstOrNull { it.code == code }
    }
}
