/*
 * Queues outgoing BLE frames grouped into logical packets and hands them out one frame at a time.
 * offerAll admits a packet, evicting queued packets of a higher QueueClass ordinal when the frame
 * total would exceed maxDepth. A PriorityScheduler picks which packet becomes current. A caller
 * drives each frame through nextToStart, then markStarted, then complete or markStartRejected,
 * with at most one frame in flight. Every public method locks the instance, and the Locked helpers
 * assume that lock is held.
 */
package app.renbero.mesh.ble

import app.renbero.shared.core.OfferResult
import app.renbero.shared.core.OutboundWork
import app.renbero.shared.core.PriorityScheduler
import app.renbero.shared.core.QueueClass

/**
 * Bounded outbox.  A logical packet is scheduled as a unit, but depth, eviction and diagnostics
 * are measured in frames.
 */
internal class BleSendQueue(
    private val maxDepth: Int = DEFAULT_MAX_DEPTH,
    private val maxFailuresPerPacket: Int = DEFAULT_MAX_FAILURES,
) {
    /**
     * currentFrameFailures counts consecutive failures of the head frame only and is reset when a
     * frame succeeds.
     */
    private data class PacketEntry(
        val id: String,
        val queueClass: QueueClass,
        val frames: ArrayDeque<ByteArray>,
        val sequence: Long,
        var currentFrameFailures: Int = 0,
    )

    // The scheduler stores logical packets; `maxDepth` is counted in frames.
    private val scheduler = PriorityScheduler(maxDepth, Long.MAX_VALUE)
    /**
     * Holds packets still waiting in the scheduler; the packet being sent moves out into current,
     * so depth adds both.
     */
    private val queued = LinkedHashMap<String, PacketEntry>()
    private var current: PacketEntry? = null
    private var inFlight = false
    private var nextId = 0L
    private var nextSequence = 0L
    /**
     * accepted, completed, failed and preemptedFrames count frames, while rejectedFull counts
     * refused offers; clear leaves every counter as it is.
     */
    private var accepted = 0L
    private var completed = 0L
    private var failed = 0L
    private var rejectedFull = 0L
    private var preemptedFrames = 0L

    @Synchronized
    fun offer(bytes: ByteArray, queueClass: QueueClass = QueueClass.TEXT): Boolean =
        offerAll(listOf(bytes), queueClass)

    @Synchronized
    fun offerAll(packets: List<ByteArray>, queueClass: QueueClass = QueueClass.TEXT): Boolean {
        // An empty list or an empty frame is refused without counting as a full rejection.
        if (packets.isEmpty() || packets.any { it.isEmpty() }) return false
        if (packets.size > maxDepth) {
            rejectedFull++
            return false
        }

        // Gives the number of frames that must be freed; with maxDepth 1024 and depth 1020,
        // offering 6 frames needs 2 evicted.
        val requiredEviction = depthLocked() + packets.size - maxDepth
        val victims = if (requiredEviction > 0) evictionVictims(queueClass, requiredEviction) else emptyList()
        // If the candidates cannot free enough frames, the offer fails before anything is removed.
        if (requiredEviction > 0 && victims.sumOf { it.frames.size } < requiredEviction) {
            rejectedFull++
            return false
        }
        for (victim in victims) {
            scheduler.remove(victim.id)
            queued.remove(victim.id)
            preemptedFrames += victim.frames.size
        }

        val entry = PacketEntry(
            id = "ble-${nextId++}",
            queueClass = queueClass,
            frames = ArrayDeque(packets.map { it.copyOf() }),
            sequence = nextSequence++,
        )
        val result = scheduler.offer(
            OutboundWork(entry.id, queueClass, packets.sumOf { it.size }.toLong(), entry.sequence),
        )
        if (result !is OfferResult.Enqueued) {
            rejectedFull++
            return false
        }
        // Depth is enforced here in frames, so the scheduler must not evict on its own.
        check(result.evictedIds.isEmpty()) { "BLE adapter owns frame-capacity eviction" }
        queued[entry.id] = entry
        accepted += packets.size
        return true
    }

    /**
     * Returns a copy of the current packet's head frame without removing it, or null while a frame
     * is in flight or nothing is queued.
     */
    @Synchronized fun nextToStart(): ByteArray? {
        if (inFlight) return null
        ensureCurrentLocked()
        return current?.frames?.firstOrNull()?.copyOf()
    }

    /**
     * Marks the frame that nextToStart returned as in flight; the frame stays queued until
     * complete(true).
     */
    @Synchronized fun markStarted(): Boolean {
        if (inFlight) return false
        ensureCurrentLocked()
        if (current == null) return false
        inFlight = true
        return true
    }

    /**
     * Counts a failed start against the current head frame; inFlight was never set, so it is left
     * alone.
     */
    @Synchronized fun markStartRejected(): Boolean = markFailureLocked(operationWasInFlight = false)

    @Synchronized fun complete(success: Boolean): Boolean {
        val packet = current ?: return false
        // A call without a matching markStarted, or after clear, changes nothing and returns
        // false.
        if (!inFlight || packet.frames.isEmpty()) return false
        inFlight = false
        if (success) {
            packet.frames.removeFirst()
            packet.currentFrameFailures = 0
            completed++
            if (packet.frames.isEmpty()) current = null
            return true
        }
        // inFlight is already cleared above, so the helper only counts the failure.
        return markFailureLocked(operationWasInFlight = false)
    }

    @Synchronized fun hasInFlight(): Boolean = inFlight

    @Synchronized fun depth(): Int = depthLocked()

    @Synchronized fun clear() {
        scheduler.clear()
        queued.clear()
        current = null
        inFlight = false
    }

    @Synchronized fun stats(): BleSendQueueStats = BleSendQueueStats(
        accepted = accepted,
        completed = completed,
        failed = failed,
        rejectedFull = rejectedFull,
        preemptedFrames = preemptedFrames,
        depth = depthLocked(),
        inFlight = inFlight,
    )

    /**
     * Returns true only when the packet is dropped; with the default limit of 3, the third
     * consecutive failure of one frame moves all of the packet's remaining frames into failed.
     */
    private fun markFailureLocked(operationWasInFlight: Boolean): Boolean {
        if (operationWasInFlight) inFlight = false
        val packet = current ?: return false
        packet.currentFrameFailures++
        if (packet.currentFrameFailures < maxFailuresPerPacket) return false
        failed += packet.frames.size
        current = null
        return true
    }

    private fun ensureCurrentLocked() {
        if (current != null) return
        // Takes the scheduler's next packet and moves it from queued into current.
        scheduler.poll()?.let { work -> current = queued.remove(work.id) }
    }

    private fun depthLocked(): Int = (current?.frames?.size ?: 0) + queued.values.sumOf { it.frames.size }

    /**
     * Considers only queued packets whose QueueClass ordinal is higher than the incoming one,
     * taking the highest ordinal first and the oldest first within an ordinal; the current packet
     * is never chosen.
     */
    private fun evictionVictims(incoming: QueueClass, framesNeeded: Int): List<PacketEntry> {
        val victims = mutableListOf<PacketEntry>()
        var covered = 0
        queued.values
            .filter { it.queueClass.ordinal > incoming.ordinal }
            .sortedWith(compareByDescending<PacketEntry> { it.queueClass.ordinal }.thenBy { it.sequence })
            .forEach { entry ->
                victims += entry
                covered += entry.frames.size
                // Whole packets are taken, so the frames freed can exceed framesNeeded.
                if (covered >= framesNeeded) return victims
            }
        return victims
    }

    companion object {
        const val DEFAULT_MAX_DEPTH = 1024
        const val DEFAULT_MAX_FAILURES = 3
    }
}
