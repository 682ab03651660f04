/*
 * Attachment categories; both codecs store the ordinal, so reordering the entries changes the byte
 * format.
 */
package app.renbero.shared.media

enum class MediaKind {
    IMAGE,
    VIDEO,
    AUDIO,
    VIDEO_CIRCLE,
    DOCUMENT,
    OTHER,
}
