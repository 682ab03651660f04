/*
 * Orders stored incoming transfers newest first by comparing offer creation times with the
 * arguments swapped; equal times give zero.
 */
package app.renbero.file

import kotlin.comparisons.compareValues

internal class FileTransferManagerDescendingComparator : kotlin.Comparator<StoredIncomingTransfer> {
    override fun compare(
        first: StoredIncomingTransfer,
        second: StoredIncomingTransfer
    ): Int = compareValues(
        second.offer.createdAtMs,
        first.offer.createdAtMs
    )
}
