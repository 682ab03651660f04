package app.renbero.shared.online

/** What an application envelope on the browser link carries; [code] is its byte in the frame. */
enum class BrowserNativeApplicationKind(@JvmField val code: Int) {
    /**
     * Codes are wire bytes: never renumber or reuse one, and give new kinds new codes.
     */
    DURABLE_CHAT_TEXT(1),
    CHAT_RECEIPT(2),
    CHAT_ACTION(3),
    CALL_SIGNAL(4),
    RECONNECT_GRANT(5),
    PEER_CONTEXT(6),
    CIRCLE_CONTROL(7),
    DEVICE_ENROLLMENT(8),
    /** An encoded file message on the link's WebRTC file route. */
    FILE_TRANSFER(9),
}
