/*
 * Maps each frame type to its one-byte wire code; from returns null for an unknown code.
 */
package app.renbero.lan

enum class AndroidLanFrameType(val code: Int) {
    HELLO(0x01),
    NOISE_HANDSHAKE(0x02),
    NOISE_DATA(0x03);

    companion object {
        fun from(code: Int): AndroidLanFrameType? = entries.firstOrNull { it.code == code }
    }
}
