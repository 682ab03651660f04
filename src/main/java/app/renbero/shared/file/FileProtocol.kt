/*
 * Fixed byte lengths of file ids, content hashes and offer signatures as they appear on the wire.
 */
package app.renbero.shared.file

const val FILE_ID_BYTES = 16
const val FILE_HASH_BYTES = 32
const val FILE_SIGNATURE_BYTES = 64
