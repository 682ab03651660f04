package app.renbero.protocol

/**
 * Accepts pairs of hex digits with spaces and colons ignored, so "0a:ff" and "0a ff" both give
 * two bytes. Odd length after cleaning throws.
 */
fun hexToBytes(hex: String): ByteArray {
    val cleaned = hex.trim().replace(" ", "").replace(":", "")
    if (cleaned.length % 2 != 0) {
        throw IllegalArgumentException("hex length must be even")
    }
    val size = cleaned.length / 2
    val out = ByteArray(size)
    for (i in 0 until size) {
        val part = cleaned.substring(i * 2, (i * 2) + 2)
        // Values from 0x80 to 0xff wrap to negative bytes, and a non-hex pair throws
        // NumberFormatException.
        out[i] = part.toInt(16).toByte()
    }
    return out
}

fun toHex(bytes: ByteArray): String {
    val outPut = StringBuilder(bytes.size * 2)
    for (b in bytes) {
        // Masking drops sign extension, so -1 becomes 255 and prints "ff" rather than a
        // negative value.
        val unsignedValue = b.toInt() and 255
        val digits = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')
        outPut.append(digits[unsignedValue ushr 4])
        outPut.append(digits[unsignedValue and 15])
    }
    return outPut.toString()
}

@JvmName("hexToBytesOf")
fun String.hexToBytes(): ByteArray = hexToBytes(this)

@JvmName("toHexOf")
fun ByteArray.toHex(): String = toHex(this)
