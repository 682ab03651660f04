/*
 * Delivers direct texts to a peer over an authenticated LAN link and falls back to the mesh when
 * the LAN has not delivered in time. send persists a pending record, tries a LAN write and
 * schedules a check. Each check re-reads the record through pendingForPeer and retries the LAN
 * until the record reaches fallbackAfterMs of age, then hands it to the mesh. Acks mark records
 * delivered, and authentication or resume calls restart stored records.
 */
package app.renbero.lan

import app.renbero.protocol.hexToBytes
import app.renbero.protocol.toHex
import app.renbero.shared.lan.lanChatLogicalMessageId
import app.renbero.shared.lan.lanChatTransportMessageId
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.min

class DirectLanTextDeliveryCoordinator(
    private val persistPending: (PendingDirectLanText) -> Boolean,
    private val markLanWritten: (String, String) -> Boolean,
    private val markFallbackQueued: (String, String) -> Boolean,
    private val markDelivered: (String, String) -> Boolean,
    private val acknowledgeMeshDelivery: (String, ByteArray) -> Boolean,
    private val pendingForPeer: (String?) -> List<PendingDirectLanText>,
    private val isLanAuthenticated: (String) -> Boolean,
    private val isPeerBlocked: (String) -> Boolean,
    private val hasChatConsent: (String) -> Boolean,
    private val sendLan: (String, ByteArray, Long, String) -> Boolean,
    private val sendMesh: (String, String, ByteArray) -> Boolean,
    private val schedule: (Long, () -> Unit) -> Unit,
    private val nowMs: () -> Long = { System.currentTimeMillis() },
    private val newLogicalMessageId: () -> ByteArray = {
        ByteArray(8).also { SecureRandom().nextBytes(it) }
    },
    private val retryDelayMs: Long = DEFAULT_RETRY_DELAY_MS,
    private val fallbackAfterMs: Long = DEFAULT_FALLBACK_AFTER_MS
) {
    // Holds peer:logicalId keys that already have a check scheduled, so repeated continue calls
    // never stack timers for one message.
    private val scheduled = ConcurrentHashMap.newKeySet<String>()
    // Bumped by clear(); a callback does nothing if the value changed after it was scheduled.
    private val generation = AtomicLong(0)

    init {
        // These checks make sure a positive retry delay exists and that fallback never comes
        // before the first retry.
        require(retryDelayMs > 0)
        require(fallbackAfterMs >= retryDelayMs)
    }

    fun send(peerHex: String, text: String): Boolean {
        val normalizedPeer = peerHex.lowercase()
        val textBytes = text.encodeToByteArray()
        // Rejects a peer id that is not exactly 16 lowercase hex characters after lowercasing,
        // empty text or text over 4096 UTF-8 bytes, and blocked or unconsented peers.
        if (!PEER_HEX.matches(normalizedPeer) ||
            textBytes.size !in 1..4096 ||
            isPeerBlocked(normalizedPeer) ||
            !hasChatConsent(normalizedPeer)
        ) return false
        val logicalId = newLogicalMessageId()
        if (logicalId.size != 8) return false
        if (!isLanAuthenticated(normalizedPeer)) {
            // Без аутентифицированного LAN-соединения отправляем через mesh.
            return if (!sendMesh(normalizedPeer, text, logicalId.copyOf())) {
                false
            } else {
                true
            }
        }
        val pending = PendingDirectLanText(
            normalizedPeer,
            logicalId.toHex(),
            nowMs(),
            text
        )
        // Nothing is sent unless the record is stored. Once it is stored, true is returned even if
        // the LAN write fails, since the scheduled check retries it.
        if (!persistPending(pending)) return false
        tryLanWrite(pending)
        scheduleCheck(pending, retryDelayMs)
        return true
    }

    fun onAuthenticatedAck(peerHex: String, transportMessageId: ByteArray): Boolean {
        // A transport id that cannot be decoded returns false and changes nothing.
        val logicalId = lanChatLogicalMessageId(transportMessageId) ?: return false
        val normalizedPeer = peerHex.lowercase()
        // The mesh side is acknowledged too, but the result reflects only markDelivered.
        acknowledgeMeshDelivery(normalizedPeer, logicalId.copyOf())
        return markDelivered(normalizedPeer, logicalId.toHex())
    }

    fun onLanAuthenticated(peerHex: String) {
        pendingForPeer(peerHex.lowercase()).forEach(::continuePending)
    }

    fun resumePending() {
        pendingForPeer(null).forEach(::continuePending)
    }

    /** Continues every pending text to [peerHex], or to every peer when it is null (the later queue's flush). */
    fun flush(peerHex: String?) {
        pendingForPeer(peerHex?.lowercase()).forEach(::continuePending)
    }

    fun clear() {
        generation.incrementAndGet()
        scheduled.clear()
    }

    private fun continuePending(pending: PendingDirectLanText) {
        // Blocked or unconsented peers, or a record no longer listed as pending, end the check
        // chain here.
        if (isPeerBlocked(pending.peerHex) || !hasChatConsent(pending.peerHex)) return
        val current = pendingForPeer(pending.peerHex).firstOrNull {
            it.logicalMessageIdHex.equals(pending.logicalMessageIdHex, ignoreCase = true)
        } ?: return
        // A negative age from a clock step backward counts as zero.
        val age = (nowMs() - current.timestampMs).coerceAtLeast(0L)
        if (age < fallbackAfterMs) {
            tryLanWrite(current)
            // The delay is capped at the time left before fallback. With the defaults of 2000 and
            // 8000 and an age of 7000, the next check runs after 1000 ms, right at fallback.
            scheduleCheck(current, min(retryDelayMs, fallbackAfterMs - age))
        } else {
            val logicalId = runCatching { current.logicalMessageIdHex.hexToBytes() }.getOrNull()
            if (logicalId == null || logicalId.size != 8) return
            // A failed mesh send is retried after retryDelayMs. A successful one marks the record
            // fallback-queued and schedules nothing further.
            if (!sendMesh(current.peerHex, current.text, logicalId.copyOf())) {
                scheduleCheck(current, retryDelayMs)
            } else {
                markFallbackQueued(current.peerHex, current.logicalMessageIdHex)
            }
        }
    }

    private fun tryLanWrite(pending: PendingDirectLanText): Boolean {
        if (!isLanAuthenticated(pending.peerHex) ||
            isPeerBlocked(pending.peerHex) ||
            !hasChatConsent(pending.peerHex)
        ) return false
        val logicalId = runCatching {
            pending.logicalMessageIdHex.hexToBytes()
        }.getOrNull() ?: return false
        if (logicalId.size != 8) return false
        // A throwing sendLan counts as not accepted.
        val accepted = runCatching {
            sendLan(
                pending.peerHex,
                lanChatTransportMessageId(logicalId),
                pending.timestampMs,
                pending.text
            )
        }.getOrDefault(false)
        if (accepted) markLanWritten(pending.peerHex, pending.logicalMessageIdHex)
        return accepted
    }

    private fun scheduleCheck(pending: PendingDirectLanText, delayMs: Long) {
        val key =
            "${pending.peerHex}:${pending.logicalMessageIdHex.lowercase()}"
        if (!scheduled.add(key)) return
        val callbackGeneration = generation.get()
        // Delays under 1 ms are raised to 1. The key is freed before the generation test, so even
        // a stale callback releases its slot.
        schedule(delayMs.coerceAtLeast(1L)) {
            scheduled.remove(key)
            if (generation.get() == callbackGeneration) {
                continuePending(pending)
            }
        }
    }

    private companion object {
        const val DEFAULT_RETRY_DELAY_MS = 2_000L
        const val DEFAULT_FALLBACK_AFTER_MS = 8_000L
        val PEER_HEX = Regex("[0-9a-f]{16}")
    }
}
