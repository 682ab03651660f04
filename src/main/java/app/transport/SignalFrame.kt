package app.transport

/**
 * A reconnect session's state as its channel reads it (NativeSignalSession.takeMessage, the
 * channel's subscribe): the peer's identity key, whether the peer is a browser link that can
 * reconnect ([isLast]) and whether both sides confirmed the transcript ([isBinary]).
 */
class SignalFrame(
    @JvmField val payload: ByteArray,
    @JvmField val isLast: Boolean,
    @JvmField val isBinary: Boolean,
) {
    /** Both sides confirmed the transcript: the link may go live. */
    val connected: Boolean get() = isBinary
}
