package app.renbero.store

// Private text message awaiting commit; [key] identifies it by peer and message id.
data class PendingPrivateChat(
    val peerIdHex: String,
    val messageIdHex: String,
    val text: String,
    val ttl: Int,
    val nickname: String?,
    val fingerprint: String?,
    val verified: Boolean,
    val timestampMs: Long,
    val replyToMessageIdHex: String? = null,
    val expiresAtMillis: Long? = null,
) {
    val key: String get() = "${peerIdHex.lowercase()}:${messageIdHex.lowercase()}"
}
