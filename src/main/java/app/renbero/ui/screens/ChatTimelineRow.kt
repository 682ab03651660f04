package app.renbero.ui.screens

import app.renbero.ui.model.ChatMessage

/**
 * Единый вид строки таймлайна: сообщения и вложения.
 * [key] префиксован ("message:"/"attachment:"), чтобы строки разных видов
 * имели разные ключи, даже если их id совпадут.
 */
sealed interface ChatTimelineRow {
    val timestampMs: Long
    /**
     * Prefix keeps keys unique across kinds: message "7" and attachment "7" become "message:7" and
     * "attachment:7".
     */
    val key: String

    data class Message(val value: ChatMessage) : ChatTimelineRow {
        /**
         * Copied at construction; rows of both kinds expose one timestamp so messages and
         * attachments can be ordered on one timeline.
         */
        override val timestampMs: Long = value.timestampMs
        override val key: String = "message:${value.id}"
    }

    data class Attachment(val value: ChatTimelineAttachment) : ChatTimelineRow {
        override val timestampMs: Long = value.timestampMs
        override val key: String = "attachment:${value.id}"
    }
}
