package app.renbero.ui

/**
 * The later preview decoder of a prepared payload, as its callers in this package name it: the decode
 * that MediaDecodeCoroutine runs (image, video frame, waveform, text or an empty preview). It takes
 * the payload's bytes and closes it.
 */
internal object MediaPayload {
    fun prepareMediaPayload(payload: app.renbero.transfer.MediaPayload): ClosableResource =
        MediaDecodeCoroutine(payload, null).m(Unit) as ClosableResource
}
