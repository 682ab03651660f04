/*
 * Keeps a queue of outbound work bounded by both item count and total encoded bytes. offer admits
 * work, evicting lower-priority items to make room; poll takes the most urgent item; remove and
 * clear drop items. Every change updates the list, the id set and the byte total together so they
 * stay in step.
 */
package app.renbero.shared.core

class PriorityScheduler(
    private val maxItems: Int = 2048,
    private val maxEncodedBytes: Long = 64L * 1024L * 1024L,
) {
    /**
     * Unordered storage: poll and eviction scan every item instead of keeping the list sorted.
     */
    private val queued = mutableListOf<OutboundWork>()
    private val ids = mutableSetOf<String>()
    private var encodedBytes = 0L

    init {
        require(maxItems > 0) { "maxItems must be positive" }
        require(maxEncodedBytes > 0) { "maxEncodedBytes must be positive" }
    }

    fun offer(work: OutboundWork): OfferResult {
        // Adding the id first reserves it, so every later rejection path must remove it again.
        if (!ids.add(work.id)) return OfferResult.Duplicate
        // Work bigger than the whole byte limit could not fit even into an empty queue.
        if (work.encodedBytes > maxEncodedBytes) {
            ids.remove(work.id)
            return OfferResult.RejectedCapacity
        }

        val evicted = mutableListOf<String>()
        val removed = mutableListOf<OutboundWork>()
        // Evicts until both the item count and byte limits hold. If this returns RejectedCapacity,
        // earlier evictions in the loop are put back.
        while (queued.size >= maxItems || encodedBytes + work.encodedBytes > maxEncodedBytes) {
            val candidateIndex = evictionCandidateFor(work.queueClass)
            // No item of strictly lower priority is left, for example when FILE_CHUNK work meets a
            // full queue. Restored items are appended, which is harmless because poll orders by
            // priority and sequence, not by position.
            if (candidateIndex < 0) {
                for (item in removed) {
                    queued += item
                    ids.add(item.id)
                    encodedBytes += item.encodedBytes
                }
                ids.remove(work.id)
                return OfferResult.RejectedCapacity
            }
            val candidate = queued.removeAt(candidateIndex)
            removed += candidate
            ids.remove(candidate.id)
            encodedBytes -= candidate.encodedBytes
            evicted += candidate.id
        }

        queued += work
        encodedBytes += work.encodedBytes
        return OfferResult.Enqueued(evicted)
    }

    fun poll(): OutboundWork? {
        if (queued.isEmpty()) return null
        var selected = 0
        // Smaller priority numbers win; equal priorities go to the smaller sequence, and full ties
        // keep the earlier list position.
        for (index in 1 until queued.size) {
            val candidate = queued[index]
            val current = queued[selected]
            if (candidate.queueClass.priority < current.queueClass.priority ||
                candidate.queueClass.priority == current.queueClass.priority &&
                candidate.sequence < current.sequence
            ) {
                selected = index
            }
        }
        val work = queued.removeAt(selected)
        ids.remove(work.id)
        encodedBytes -= work.encodedBytes
        return work
    }

    fun remove(id: String): OutboundWork? {
        val index = queued.indexOfFirst { it.id == id }
        if (index < 0) return null
        val work = queued.removeAt(index)
        ids.remove(work.id)
        encodedBytes -= work.encodedBytes
        return work
    }

    fun clear() {
        queued.clear()
        ids.clear()
        encodedBytes = 0
    }

    fun snapshot(): QueueSnapshot = QueueSnapshot(
        itemCount = queued.size,
        encodedBytes = encodedBytes,
        byClass = QueueClass.entries.associateWith { queueClass -> queued.count { it.queueClass == queueClass } },
    )

    /**
     * Picks the item with the largest priority number above incoming, then the smallest sequence,
     * or returns -1. With TEXT seq 1 and FILE_CHUNK seq 2 queued, incoming CONTROL selects
     * FILE_CHUNK.
     */
    private fun evictionCandidateFor(incoming: QueueClass): Int {
        var selected = -1
        for (index in queued.indices) {
            val item = queued[index]
            if (item.queueClass.priority <= incoming.priority) continue
            if (
                selected < 0 ||
                item.queueClass.priority > queued[selected].queueClass.priority ||
                item.queueClass.priority == queued[selected].queueClass.priority &&
                item.sequence < queued[selected].sequence
            ) {
                selected = index
            }
        }
        return selected
    }
}
