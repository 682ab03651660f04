/*
 * Lists five content classes, from control messages up to files and video.
 */
package app.renbero.shared.routing

enum class ContentClass {
    CONTROL,
    TEXT,
    PREVIEW,
    AUDIO_IMAGE,
    FILE_VIDEO,
}
