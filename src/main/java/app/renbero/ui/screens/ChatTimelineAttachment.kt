package app.renbero.ui.screens

/**
 * Вложение в таймлайне чата.
 */
data class ChatTimelineAttachment(val id: String, val timestampMs: Long)
