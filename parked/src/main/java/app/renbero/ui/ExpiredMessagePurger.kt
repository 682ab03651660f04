package app.renbero.ui

import app.chat.ChatMessage
import app.renbero.RenbeRoApp
import kotlinx.coroutines.delay

/** Apaga as mensagens expiradas e aguarda até a próxima expiração. */
internal suspend fun ExpiredMessagePurger(
    app: RenbeRoApp,
    chatId: String,
    entries: List<ChatMessage>,
) {
    // Returns at once when no entry has an expiry; the wait is clamped to 1 ms to 60 s, so past
    // expiries still yield and far ones are rechecked every minute.
    val nextAt = entries.mapNotNull { it.expiresAtMillis }.minOrNull() ?: return
    delay((nextAt - System.currentTimeMillis()).coerceIn(1L, 60_000L))
    while (true) {
        val expired = entries.filter {
            val expiresAt = it.expiresAtMillis
            expiresAt != null && expiresAt <= System.currentTimeMillis()
        }
        val now = System.currentTimeMillis()
        // Only messages the store actually removed are deleted from the chat, and only those with
        // a messageIdHex.
        val removedIds = app.messageStore().removeExpired(now)
        val removed = expired.filter { it.id in removedIds }
        removed.forEach { message -> message.messageIdHex?.let { app.chatService().deleteMessage(chatId, it, false) } }
        // entries is never reduced, so with an already past minimum this loops roughly every
        // millisecond.
        val next = entries.mapNotNull { it.expiresAtMillis }.minOrNull() ?: return
        delay((next - System.currentTimeMillis()).coerceIn(1L, 60_000L))
    }
}
