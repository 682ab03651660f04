/*
 * Maps each platform to the one-byte code that PairingQrCodec writes and reads.
 */
package app.renbero.shared.trust

enum class PairingPlatform(val code: Int) {
    ANDROID(1),
    IOS(2),
    MACOS(3),
    WINDOWS(4),
    WEB(5),
}
