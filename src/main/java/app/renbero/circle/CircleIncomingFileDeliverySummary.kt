/*
 * Records one incoming file's ids, optional name and file id, and its accepted and completed
 * flags.
 */
package app.renbero.circle

data class CircleIncomingFileDeliverySummary(
    val contentIdHex: String,
    val logicalFileIdHex: String,
    val displayName: String?,
    val fileId: String?,
    val accepted: Boolean,
    val completed: Boolean,
)
