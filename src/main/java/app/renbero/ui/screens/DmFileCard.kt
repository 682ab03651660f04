/*
 * Wraps outgoing and incoming transfer summaries in one sealed card type. This lets a single list
 * read the name, size, time and key of either kind through the same fields.
 */
package app.renbero.ui.screens

import app.renbero.file.IncomingTransferSummary
import app.renbero.file.OutgoingTransferSummary

internal sealed interface DmFileCard {
    val key: String
    val displayName: String
    val byteCount: Long
    val createdAtMs: Long

    data class Outgoing(val summary: OutgoingTransferSummary) : DmFileCard {
        /**
         * The direction prefix keeps keys unique when both kinds share a fileId, for example
         * outgoing:7 and incoming:7.
         */
        override val key: String = "outgoing:${summary.fileId}"
        override val displayName: String = summary.displayName
        override val byteCount: Long = summary.byteCount
        override val createdAtMs: Long = summary.createdAtMs
    }

    data class Incoming(val summary: IncomingTransferSummary) : DmFileCard {
        override val key: String = "incoming:${summary.fileId}"
        override val displayName: String = summary.displayName
        override val byteCount: Long = summary.byteCount
        override val createdAtMs: Long = summary.createdAtMs
    }
}
