package app.renbero.shared.media

data class TranscriptSegment(
    val startMs: Long,
    val endMs: Long,
    val text: String,
    val confidenceMicros: Int?,
) {
    init {
        require(startMs >= 0 && endMs > startMs) { "invalid transcript segment interval" }
        // Bounds are UTF-8 bytes, 1 to 4096, so empty text fails, as does a zero-length interval
        // above.
        require(text.encodeToByteArray().size in 1..4096) { "invalid transcript segment text" }
        require('\u0000' !in text) { "transcript segment contains NUL" }
        require(confidenceMicros == null || confidenceMicros in 0..1_000_000) { "invalid confidence" }
    }
}
