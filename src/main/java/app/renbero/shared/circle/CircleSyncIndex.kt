/*
 * Holds one circle's index entries keyed by object id and merges deltas into them, with the newest
 * write winning. apply checks that the delta belongs to this circle and builds the winners in a
 * scratch map. It then commits them all at once, or nothing. materialized and canonicalEntries
 * read the stored entries sorted by object id as unsigned bytes; materialized keeps only PRESENT
 * entries.
 */
package app.renbero.shared.circle

class CircleSyncIndex(val circleId: CircleId) {
    private val entries = linkedMapOf<CircleIndexObjectId, CircleIndexEntry>()

    fun apply(delta: CircleIndexDelta): CircleIndexApplyResult {
        require(delta.circleId == circleId) { "wrong circle index" }
        // Validate the whole delta before mutating local state.
        val incoming = linkedMapOf<CircleIndexObjectId, CircleIndexEntry>()
        for (entry in delta.entries) {
            // An earlier entry from the same delta is checked first, so repeats of an object id
            // within one delta are resolved as well.
            val current = incoming[entry.objectId] ?: entries[entry.objectId]
            if (current == null) {
                incoming[entry.objectId] = entry
                continue
            }

            val revisionComparison = entry.revision.compareTo(current.revision)
            val authorComparison = indexCompareUnsigned(
                entry.authorDeviceSerial.copyBytes(),
                current.authorDeviceSerial.copyBytes(),
            )
            // A higher revision wins, e.g. revision 3 beats 2 whatever the author. On equal
            // revisions the larger author serial wins. If both tie, the entry is accepted only
            // when its value matches; otherwise the whole delta is refused as a conflict.
            when {
                revisionComparison > 0 || (revisionComparison == 0 && authorComparison > 0) ->
                    incoming[entry.objectId] = entry
                revisionComparison < 0 || (revisionComparison == 0 && authorComparison < 0) -> Unit
                entry.sameValue(current) -> Unit
                else -> return CircleIndexApplyResult.CONFLICT
            }
        }

        // Returns NO_CHANGE when every winner already equals the stored entry, as with a replayed
        // delta.
        val changed = incoming.any { (id, entry) -> entries[id]?.sameValue(entry) != true }
        if (!changed) return CircleIndexApplyResult.NO_CHANGE

        entries.putAll(incoming)
        return CircleIndexApplyResult.APPLIED
    }

    fun materialized(): List<CircleIndexEntry> =
        canonicalEntries().filter { it.state == CircleIndexState.PRESENT }

    fun canonicalEntries(): List<CircleIndexEntry> =
        entries.values.sortedWith(
            Comparator { entry, other ->
                indexCompareUnsigned(entry.objectId.copyBytes(), other.objectId.copyBytes())
            }
        )
}
