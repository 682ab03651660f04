/*
 * Enumerates seven product features, from TEXT to DELEGATED_DEVICES.
 */
package app.renbero.shared.core

enum class ProductFeature {
    TEXT,
    UNIVERSAL_FILES,
    CIRCLES,
    RICH_MEDIA,
    VIDEO_CIRCLES,
    OFFLINE_TRANSCRIPTION,
    DELEGATED_DEVICES,
}
