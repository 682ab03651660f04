/*
 * Byte-array hex helper, exported under the JVM class AndroidLanConnectionKt.
 */
@file:JvmName("AndroidLanConnectionKt")

package app.renbero.lan

/**
 * Two lowercase digits per byte. For example, 0x0A and -1 give "0aff".
 */
fun ByteArray.toLanHex(): String = joinToString("") { "%02x".format(it) }
