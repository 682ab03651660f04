/*
 * Binary size units: MEBIBYTE is 1,048,576 bytes and GIBIBYTE is 1024 mebibytes.
 */
package app.renbero.shared.routing

const val MEBIBYTE = 1024L * 1024L

const val GIBIBYTE = 1024L * MEBIBYTE
