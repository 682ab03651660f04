package app.renbero.file

import app.renbero.transfer.MediaPayload

/** Largest received file opened for an in-app preview: 32 MiB, as the transfers screen caps it. */
private const val PREPARED_PREVIEW_MAX_BYTES = 33_554_432

/**
 * A received media file decrypted and verified into memory (the built loadIncomingPreview), as the
 * later MediaPayload its preview decoders take: name, MIME type, kind, duration, waveform peaks and
 * the clear bytes, which the payload then owns (the preview's own copy is handed over, not wiped).
 */
fun readPreparedPayload(manager: FileTransferManager, fileId: String): MediaPayload =
    manager.loadIncomingPreview(fileId, PREPARED_PREVIEW_MAX_BYTES).use { preview ->
        MediaPayload(
            preview.displayName,
            preview.detectedMime,
            preview.mediaKind,
            preview.durationMs,
            preview.waveformPeaks.copyOf(),
            preview.consume(),
        )
    }
