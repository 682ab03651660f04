package app.signaling

/**
 * What a browser/native session shows the link: its comparison code once the exchange completed,
 * the peer's identity key, whether both sides confirmed the transcript, and whether the peer is a
 * browser link that can reconnect.
 */
class SessionInfo(
    @JvmField val generation: Long,
    @JvmField val sas: String?,
    @JvmField val peerKey: ByteArray?,
    @JvmField val confirmed: Boolean,
    @JvmField val reconnectCapable: Boolean,
)
