/*
 * Describes a media attachment draft; every field but kind defaults to zero, false or empty peaks.
 */
package app.renbero.file

import app.renbero.shared.media.MediaKind

/**
 * Generated equals compares waveformPeaks by array reference, not by contents.
 */
public data class MediaAttachmentDraft(
    public val kind: MediaKind,
    public val durationMs: Long = 0L,
    public val pixelWidth: Int = 0,
    public val pixelHeight: Int = 0,
    public val hasAudio: Boolean = false,
    public val metadataStripped: Boolean = false,
    public val waveformPeaks: ByteArray = ByteArray(0),
)
