/*
 * Keeps a size-capped, file-backed ledger of delivery records, each keyed by kind, circle, object,
 * peer and message, and moving from queued to delivered. The constructor loads the stored text
 * once; every mutation builds a copy of the map, writes the whole copy through the blob store, and
 * adopts it only if the write succeeded, so memory never runs ahead of storage. A failed or
 * malformed load switches the tracker to an unhealthy state in which every mutation returns false
 * until panicWipe resets it. Queries filter the in-memory map and return copied records sorted by
 * peer.
 */
package app.renbero.circle

import app.renbero.shared.circle.CircleContentId
import app.renbero.shared.circle.CircleId
import app.renbero.store.MutableBlobStore

/**
 * Persists one bounded, idempotent queued-to-delivered record per content
 * recipient, epoch-key recipient and epoch-key recovery request. Records
 * contain only hex identifiers, coarse status and an update time.
 */
class CircleDeliveryTracker(
    private val storage: MutableBlobStore,
    private val maximumTargets: Int = MAXIMUM_TARGETS,
) {
    /**
     * Insertion order is not relied on for output, because persist sorts by key and the queries
     * sort by their own fields.
     */
    private var targets = LinkedHashMap<String, CircleDeliveryTarget>()
    /**
     * Set only by load and panicWipe, so once it is unhealthy, queueing and marking stay refused
     * for the life of the instance.
     */
    private var trackerHealth: CircleDeliveryTrackerHealth = CircleDeliveryTrackerHealth.HEALTHY

    /**
     * The limit is checked before load because load uses it to reject files that hold more records
     * than the cap.
     */
    init {
        require(maximumTargets > 0)
        load()
    }

    @Synchronized
    fun health(): CircleDeliveryTrackerHealth = trackerHealth

    @Synchronized
    fun recordQueued(
        circleId: CircleId,
        contentId: CircleContentId,
        peerHex: String,
        messageId: ByteArray,
        nowMs: Long = System.currentTimeMillis(),
    ): Boolean {
        // Message ids must be 8 or 16 bytes, giving the 16 or 32 hex characters that MESSAGE_HEX
        // accepts when the file is reloaded.
        if (trackerHealth != CircleDeliveryTrackerHealth.HEALTHY || nowMs < 0 ||
            !PEER_HEX.matches(peerHex) || messageId.size !in setOf(8, 16)
        ) {
            return false
        }
        val circle = circleId.copyBytes().toHex()
        val object_ = contentId.copyBytes().toHex()
        val message = messageId.toHex()
        val key = targetKey(CircleDeliveryObjectKind.CONTENT, circle, object_, peerHex.lowercase(), message)
        // The cap blocks only new keys, so queueing an existing key again still succeeds when
        // full; that overwrite resets the record to QUEUED with the new time.
        if (key !in targets && targets.size >= maximumTargets) return false
        val next = LinkedHashMap(targets)
        next[key] = CircleDeliveryTarget(
            CircleDeliveryObjectKind.CONTENT,
            circle,
            object_,
            peerHex.lowercase(),
            message,
            CircleDeliveryTargetStatus.QUEUED,
            nowMs,
        )
        // On a failed write the old map stays in place, so a false result means nothing changed.
        if (!persist(next)) return false
        targets = next
        return true
    }

    @Synchronized
    fun recordEpochKeyQueued(
        circleId: CircleId,
        epoch: Long,
        peerHex: String,
        messageId: ByteArray,
        nowMs: Long = System.currentTimeMillis(),
    ): Boolean = recordQueuedObject(
        CircleDeliveryObjectKind.EPOCH_KEY,
        circleId,
        epochObjectId(epoch),
        peerHex,
        messageId,
        nowMs,
    )

    @Synchronized
    fun recordEpochKeyRecoveryQueued(
        circleId: CircleId,
        requestIdHex: String,
        peerHex: String,
        messageId: ByteArray,
        nowMs: Long = System.currentTimeMillis(),
    ): Boolean = recordQueuedObject(
        CircleDeliveryObjectKind.EPOCH_KEY_RECOVERY,
        circleId,
        recoveryObjectId(requestIdHex),
        peerHex,
        messageId,
        nowMs,
    )

    @Synchronized
    fun markDelivered(peerHex: String, messageIdHex: String, nowMs: Long = System.currentTimeMillis()): Boolean {
        if (trackerHealth != CircleDeliveryTrackerHealth.HEALTHY || nowMs < 0 ||
            !PEER_HEX.matches(peerHex) || !MESSAGE_HEX.matches(messageIdHex)
        ) {
            return false
        }
        // The first record matching peer and message selects the object; when several kinds or
        // objects share that pair, map order decides which one is used.
        val existing = targets.entries.firstOrNull {
            it.value.peerHex == peerHex.lowercase() && it.value.messageIdHex == messageIdHex.lowercase()
        } ?: return false
        // An already delivered match returns true without writing, so repeated acknowledgements
        // are idempotent.
        if (existing.value.status == CircleDeliveryTargetStatus.DELIVERED) return true
        val next = LinkedHashMap(targets)
        // Every record for the same kind, circle, object and peer is marked, including those sent
        // under other message ids, so one acknowledgement settles all sends of that object to that
        // peer.
        next.keys
            .filter {
                val value = next.getValue(it)
                value.kind == existing.value.kind &&
                    value.circleIdHex == existing.value.circleIdHex &&
                    value.objectIdHex == existing.value.objectIdHex &&
                    value.peerHex == existing.value.peerHex
            }
            .forEach { key ->
                val value = next.getValue(key)
                next[key] = value.copy(
                    status = CircleDeliveryTargetStatus.DELIVERED,
                    updatedAtMs = nowMs,
                )
            }
        if (!persist(next)) return false
        targets = next
        return true
    }

    @Synchronized
    fun targets(circleId: CircleId, contentId: CircleContentId): List<CircleDeliveryTarget> {
        val c = circleId.copyBytes().toHex()
        val o = contentId.copyBytes().toHex()
        return targets.values.filter {
            it.kind == CircleDeliveryObjectKind.CONTENT && it.circleIdHex == c && it.objectIdHex == o
        }.sortedBy { it.peerHex }
            .map { it.copy() }
    }

    @Synchronized
    fun epochKeyTargets(circleId: CircleId, epoch: Long): List<CircleDeliveryTarget> {
        val c = circleId.copyBytes().toHex()
        // An epoch below 1 has no object id, so it yields an empty list instead of matching
        // anything.
        val o = epochObjectId(epoch) ?: return emptyList()
        return targets.values.filter {
            it.kind == CircleDeliveryObjectKind.EPOCH_KEY && it.circleIdHex == c && it.objectIdHex == o
        }.sortedBy { it.peerHex }
            .map { it.copy() }
    }

    @Synchronized
    fun epochKeyRecoveryTargets(circleId: CircleId, requestIdHex: String): List<CircleDeliveryTarget> {
        val c = circleId.copyBytes().toHex()
        val o = recoveryObjectId(requestIdHex) ?: return emptyList()
        return targets.values.filter {
            it.kind == CircleDeliveryObjectKind.EPOCH_KEY_RECOVERY && it.circleIdHex == c && it.objectIdHex == o
        }.sortedBy { it.peerHex }
            .map { it.copy() }
    }

    /**
     * Without a circle it returns every record, ordered by kind, then object, then peer.
     */
    @Synchronized
    fun snapshot(circleId: CircleId? = null): List<CircleDeliveryTarget> {
        val c = circleId?.copyBytes()?.toHex()
        return targets.values.filter { c == null || it.circleIdHex == c }
            .sortedWith(compareBy<CircleDeliveryTarget> { it.kind }.thenBy { it.objectIdHex }.thenBy { it.peerHex })
            .map { it.copy() }
    }

    /**
     * The storage write happens first; if it throws, memory and health are left as they were and
     * the method returns false.
     */
    @Synchronized
    fun panicWipe(): Boolean = try {
        storage.write("")
        targets.clear()
        trackerHealth = CircleDeliveryTrackerHealth.HEALTHY
        true
    } catch (e: Exception) {
        false
    }

    private fun load() {
        val raw = try {
            storage.read()
        } catch (e: Exception) {
            trackerHealth = CircleDeliveryTrackerHealth.CORRUPT_OR_UNAVAILABLE
            return
        }
        // Blank content counts as an empty, healthy ledger.
        if (raw.isBlank()) return
        try {
            val lines = raw.split('\n')
            val header = lines.firstOrNull()
            // Because of the required final empty element, the text must end with a newline, as
            // persist writes it; a file cut off mid-line fails here.
            require((header == FORMAT || header == LEGACY_FORMAT) && lines.lastOrNull() == "")
            val loaded = LinkedHashMap<String, CircleDeliveryTarget>()
            lines.drop(1).dropLast(1).forEach { line ->
                val fields = line.split('|')
                // A file with more records than maximumTargets is treated as corrupt rather than
                // truncated.
                require(fields[0] == RECORD && loaded.size < maximumTargets)
                val hasKind = header != LEGACY_FORMAT
                // The v1 format has no kind column, so its 7 fields map to the same positions
                // shifted left by one and default to CONTENT.
                if (header == LEGACY_FORMAT) require(fields.size == 7) else require(fields.size == 8)
                val fieldOffset = if (hasKind) 1 else 0
                val kind = if (hasKind) CircleDeliveryObjectKind.valueOf(fields[1])
                else CircleDeliveryObjectKind.CONTENT
                val circle = fields[1 + fieldOffset].lowercase()
                val object_ = fields[2 + fieldOffset].lowercase()
                val peer = fields[3 + fieldOffset].lowercase()
                val message = fields[4 + fieldOffset].lowercase()
                val status = CircleDeliveryTargetStatus.valueOf(fields[5 + fieldOffset])
                val time = fields[6 + fieldOffset].toLong()
                require(
                    OBJECT_HEX.matches(circle) && OBJECT_HEX.matches(object_) && PEER_HEX.matches(peer) &&
                        MESSAGE_HEX.matches(message) && time >= 0
                )
                // A duplicate key makes put return the earlier record, and the whole load then
                // fails as corrupt.
                require(
                    loaded.put(
                        targetKey(kind, circle, object_, peer, message),
                        CircleDeliveryTarget(kind, circle, object_, peer, message, status, time),
                    ) == null,
                )
            }
            targets = loaded
        } catch (e: Exception) {
            // Any parse error discards all records rather than keeping a partial set.
            targets.clear()
            trackerHealth = CircleDeliveryTrackerHealth.CORRUPT_OR_UNAVAILABLE
        }
    }

    private fun persist(next: Map<String, CircleDeliveryTarget>): Boolean = try {
        val lines = mutableListOf(FORMAT)
        // Sorting by key makes the written order depend only on the contents: kind name first,
        // then circle, object, peer and message.
        next.toSortedMap().values.forEach {
            lines += "$RECORD|${it.kind.name}|${it.circleIdHex}|${it.objectIdHex}|${it.peerHex}|" +
                "${it.messageIdHex}|${it.status.name}|${it.updatedAtMs}"
        }
        // Output always uses the v2 header, so a loaded v1 file is rewritten as v2 on the first
        // successful mutation.
        storage.write(lines.joinToString("\n", postfix = "\n"))
        true
    } catch (e: Exception) {
        false
    }

    private fun recordQueuedObject(
        kind: CircleDeliveryObjectKind,
        circleId: CircleId,
        objectIdHex: String?,
        peerHex: String,
        messageId: ByteArray,
        nowMs: Long,
    ): Boolean {
        // A null object id means the epoch or request id was rejected by the helpers below.
        if (trackerHealth != CircleDeliveryTrackerHealth.HEALTHY || nowMs < 0 ||
            objectIdHex == null || !PEER_HEX.matches(peerHex) || messageId.size !in setOf(8, 16)
        ) return false
        val circle = circleId.copyBytes().toHex()
        val peer = peerHex.lowercase()
        val message = messageId.toHex()
        val key = targetKey(kind, circle, objectIdHex, peer, message)
        if (key !in targets && targets.size >= maximumTargets) return false
        val next = LinkedHashMap(targets)
        next[key] = CircleDeliveryTarget(
            kind,
            circle,
            objectIdHex,
            peer,
            message,
            CircleDeliveryTargetStatus.QUEUED,
            nowMs,
        )
        if (!persist(next)) return false
        targets = next
        return true
    }

    /**
     * Builds 32 hex characters to fit OBJECT_HEX: 16 zero characters followed by the epoch padded
     * to 16, so epoch 5 gives 31 zeros then 5.
     */
    private fun epochObjectId(epoch: Long): String? {
        if (epoch < 1) return null
        val high = 0L.toString(16).padStart(16, '0')
        val low = epoch.toString(16).padStart(16, '0')
        return high + low
    }

    /**
     * Only a 64-hex request id is accepted, and just its first 32 characters are stored, so two
     * ids that share those characters map to one object.
     */
    private fun recoveryObjectId(requestIdHex: String): String? {
        val normalized = requestIdHex.lowercase()
        if (!REQUEST_ID_HEX.matches(normalized)) return null
        return normalized.take(32)
    }

    /**
     * Colons cannot occur inside the hex fields, so each distinct combination gives a distinct
     * key.
     */
    private fun targetKey(
        kind: CircleDeliveryObjectKind,
        circle: String,
        object_: String,
        peer: String,
        message: String,
    ) = "${kind.name}:$circle:$object_:$peer:$message"

    /**
     * Each byte is printed as two lowercase hex digits, so 8 bytes become 16 characters.
     */
    private fun ByteArray.toHex() = joinToString("") { "%02x".format(it) }

    companion object {
        private const val FORMAT = "circle-delivery-v2"
        private const val LEGACY_FORMAT = "circle-delivery-v1"
        private const val RECORD = ""
        /**
         * Default cap on stored records, shared by all kinds and circles.
         */
        const val MAXIMUM_TARGETS = 4096
        private val OBJECT_HEX = Regex("[0-9a-f]{32}")
        private val PEER_HEX = Regex("[0-9a-f]{16}")
        private val MESSAGE_HEX = Regex("[0-9a-f]{16}|[0-9a-f]{32}")
        private val REQUEST_ID_HEX = Regex("[0-9a-f]{64}")
    }
}
