/*
 * Each permission owns one bit of the 32-bit mask stored in certificates.
 */
package app.renbero.shared.trust

enum class DevicePermission(val bit: Int) {
    READ_MESSAGES(0),
    SEND_MESSAGES(1),
    RECEIVE_FILES(2),
    SEND_FILES(3),
    MANAGE_CIRCLES(4),
    TRANSCRIBE_MEDIA(5),
    MANAGE_TRUST(6),
}
