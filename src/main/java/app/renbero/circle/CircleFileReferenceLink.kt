/*
 * Describes one file reference by hex identifiers, sender, creation time and locality.
 */
package app.renbero.circle

data class CircleFileReferenceLink(
    val contentIdHex: String,
    val logicalFileIdHex: String,
    val contentSha256Hex: String,
    val senderPeerHex: String,
    val createdAtMs: Long,
    val localSender: Boolean
)
