package app.renbero.mesh

import app.renbero.protocol.RenbeRoPacket
import app.renbero.protocol.PacketType

/**
 * Bounded, time-limited buffer for signed public messages whose sender's authenticated-root is not
 * yet known. Both the total and the per-sender number of buffered messages are capped.
 */
internal class PendingPublicMessages(
    private val clock: () -> Long = System::currentTimeMillis,
    private val ttlMs: Long = 30000L,
    private val maxTotal: Int = 64,
    private val maxPerSender: Int = 8,
) {
    private val entries = ArrayList<PendingPublicMessage>()

    /**
     * Buffer [packet] pending its sender's authenticated-root. Returns false (and buffers nothing)
     * if it is not a signed public MESSAGE, or if its sender already has [maxPerSender] pending.
     * When the global capacity is full, the oldest pending message is evicted to make room.
     */
    @Synchronized
    fun offer(packet: RenbeRoPacket, ingressAddress: String): Boolean {
        if (packet.type != PacketType.MESSAGE || packet.signature == null) {
            return false
        }
        pruneLocked()
        // Sender ids are compared by content, since ByteArray equality is by reference.
        val pendingForSender = entries.count { it.packet.senderId.contentEquals(packet.senderId) }
        // A sender at its cap is refused rather than evicting its own older messages.
        if (pendingForSender >= maxPerSender) {
            return false
        }
        // Entries are appended in arrival order, so index 0 is the oldest; with maxTotal 64, the
        // 65th offer drops the first.
        if (entries.size >= maxTotal) {
            entries.removeAt(0)
        }
        entries += PendingPublicMessage(packet.copy(), ingressAddress, clock())
        return true
    }

    /** Remove and return all non-expired pending messages buffered for [senderId]. */
    @Synchronized
    fun takeFor(senderId: ByteArray): List<PendingPublicMessage> {
        pruneLocked()
        val matched = entries.filter { it.packet.senderId.contentEquals(senderId) }
        entries.removeAll { it.packet.senderId.contentEquals(senderId) }
        return matched
    }

    /** Number of non-expired pending messages. */
    @Synchronized
    fun size(): Int {
        pruneLocked()
        return entries.size
    }

    /** Drop all pending messages. */
    @Synchronized
    fun clear() {
        entries.clear()
    }

    /**
     * Caller must hold this object's lock; every public method except clear prunes first.
     */
    private fun pruneLocked() {
        // With ttlMs 30000 and clock 100000, entries received before 70000 are dropped.
        val cutoff = clock() - ttlMs
        entries.removeAll { it.receivedAtMs < cutoff }
    }
}
