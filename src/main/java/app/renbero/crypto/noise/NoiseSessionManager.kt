/*
 * Keeps Noise XX handshake state and established sessions per peer, keyed by the hex form of the
 * peer id, and guards every public method with the instance lock. A handshake starts from
 * beginInitiator or from the first message of an unknown peer. Each later message goes to
 * onHandshakeMessage, which moves the pending handshake forward until complete turns it into a
 * session. Plaintexts queued meanwhile come back inside an Established or Failed outcome. A
 * ReplayGuard limits how often a handshake can start per peer. Only expirePending removes stalled
 * handshakes, so it has to be called from outside.
 */
package app.renbero.crypto.noise

import app.renbero.protocol.hexToBytes
import app.renbero.protocol.toHex
import app.renbero.delivery2.ReplayGuard

class NoiseSessionManager(
    private val localStatic: NoiseCrypto.DhKeyPair,
    private val localPeerId: ByteArray,
    private val maxSessions: Int = 32,
    private val maxPending: Int = 16,
    private val maxQueued: Int = 8,
    private val handshakeGate: ReplayGuard = ReplayGuard(1500L),
    private val pendingTimeoutMs: Long = 20_000L,
    private val clock: () -> Long = System::currentTimeMillis,
) {
    /**
     * State of one handshake in progress: startedAtMs drives the timeout, and the queue holds at
     * most maxQueued plaintexts.
     */
    data class Pending(
        val handshake: NoiseXXHandshake,
        val role: NoiseRole,
        val startedAtMs: Long,
        val queuedPlaintexts: ArrayDeque<ByteArray> = ArrayDeque(),
    )

    // Access-ordered so the least recently used session is evicted first.
    private val sessions = LinkedHashMap<String, NoiseSession>(16, 0.75f, true)
    /**
     * Insertion-ordered, so expirePending reports timeouts in start order.
     */
    private val pending = linkedMapOf<String, Pending>()
    private val verifiedFingerprints = HashSet<String>()

    @Synchronized
    fun hasSession(peerId: ByteArray): Boolean = sessions.containsKey(peerId.toHex())

    @Synchronized
    fun getSession(peerId: ByteArray): NoiseSession? = sessions[peerId.toHex()]

    @Synchronized
    fun markVerified(fingerprint: String) {
        verifiedFingerprints += fingerprint.lowercase()
    }

    @Synchronized
    fun beginInitiator(peerId: ByteArray): HandshakeOutbound.Send? {
        val id = peerId.toHex()
        // Returns null with no reason when a session or handshake already exists, when the gate
        // refuses, or when the pending table is full.
        if (sessions.containsKey(id) || pending.containsKey(id)) return null
        if (!handshakeGate.markSeen(id)) return null
        if (!ensurePendingCapacity(id)) return null

        val handshake = NoiseXXHandshake(
            role = NoiseRole.INITIATOR,
            localStatic = localStatic,
        )
        // The first message is written before anything is stored, so if it throws, no pending
        // entry is left behind.
        val msg1 = handshake.writeMessage()
        pending[id] = Pending(handshake, NoiseRole.INITIATOR, clock())
        return HandshakeOutbound.Send(peerId.copyOf(), msg1)
    }

    @Synchronized
    fun onHandshakeMessage(peerId: ByteArray, message: ByteArray): List<HandshakeOutbound> {
        val id = peerId.toHex()
        return try {
            processHandshakeMessage(id, peerId, message)
        } catch (e: Exception) {
            // Any exception drops the pending handshake and returns its queued plaintexts. A
            // session destroyed on restart stays gone.
            val queued = pending.remove(id)?.queuedPlaintexts?.toList().orEmpty()
            listOf(HandshakeOutbound.Failed(peerId.copyOf(), e.message ?: "handshake error", queued))
        }
    }

    @Synchronized
    fun queueWhileHandshaking(peerId: ByteArray, plaintext: ByteArray): Boolean {
        val p = pending[peerId.toHex()] ?: return false
        val queue = p.queuedPlaintexts ?: return false
        // With maxQueued 8, the ninth plaintext is refused. Each accepted plaintext is copied, so
        // the caller may reuse its buffer.
        if (queue.size >= maxQueued) return false
        queue.addLast(plaintext.copyOf())
        return true
    }

    @Synchronized
    fun expirePending(nowMs: Long = clock()): List<HandshakeOutbound.Failed> {
        // filter builds a separate map, so removing entries below doesn't change the map being
        // iterated. Example: started at 1000 with a 20000 timeout, it expires at 21000 or later.
        val expired = pending.filter { nowMs - it.value.startedAtMs >= pendingTimeoutMs }
        expired.forEach { pending.remove(it.key) }
        return expired.map { (id, p) ->
            HandshakeOutbound.Failed(id.hexToBytes(), "handshake timeout", p.queuedPlaintexts.toList())
        }
    }

    @Synchronized
    fun invalidate(peerId: ByteArray) {
        val id = peerId.toHex()
        sessions.remove(id)?.destroy()
        // The pending entry is dropped without a Failed outcome, so its queued plaintexts are
        // lost.
        pending.remove(id)
    }

    /** Established sessions. */
    @Synchronized
    fun sessionCount(): Int = sessions.size

    @Synchronized
    fun clear() {
        sessions.values.forEach { it.destroy() }
        sessions.clear()
        pending.clear()
        verifiedFingerprints.clear()
        handshakeGate.clear()
    }

    private fun processHandshakeMessage(
        id: String,
        peerId: ByteArray,
        message: ByteArray,
    ): List<HandshakeOutbound> {
        val out = mutableListOf<HandshakeOutbound>()

        // Handshake restarted after session established; the gate is marked here once for it.
        val restarted = sessions.containsKey(id) && !pending.containsKey(id)
        if (restarted) {
            if (!handshakeGate.markSeen(id)) {
                return listOf(HandshakeOutbound.Failed(peerId.copyOf(), "handshake rate limited"))
            }
            sessions.remove(id)?.destroy()
        }

        val existing = pending[id]
        if (existing == null) {
            // On restart the gate was already marked above, so it isn't marked twice.
            if (!restarted && !handshakeGate.markSeen(id)) {
                return listOf(HandshakeOutbound.Failed(peerId.copyOf(), "handshake rate limited"))
            }
            if (!ensurePendingCapacity(id)) {
                return listOf(HandshakeOutbound.Failed(peerId.copyOf(), "pending handshake full"))
            }
            val responder = NoiseXXHandshake(NoiseRole.RESPONDER, localStatic)
            // The message is read before anything is stored. If it throws, no pending entry exists
            // and the caller gets Failed.
            responder.readMessage(message)
            val msg2 = responder.writeMessage()
            pending[id] = Pending(responder, NoiseRole.RESPONDER, clock())
            return listOf(HandshakeOutbound.Send(peerId.copyOf(), msg2))
        }

        // Simultaneous-initiator tiebreak (larger peerId becomes responder)
        if (existing.role == NoiseRole.INITIATOR && message.size <= 33) {
            // Plain string comparison of the two hex ids. Example: local "b0…" against peer "a0…"
            // makes us the responder.
            val weAreResponder = localPeerId.toHex() > peerId.toHex()
            if (weAreResponder) {
                pending.remove(id)
                val responder = NoiseXXHandshake(NoiseRole.RESPONDER, localStatic)
                responder.readMessage(message)
                val msg2 = responder.writeMessage()
                // Keeps the original start time, so switching roles doesn't extend the timeout,
                // and keeps the queued plaintexts.
                pending[id] = Pending(responder, NoiseRole.RESPONDER, existing.startedAtMs, existing.queuedPlaintexts)
                return listOf(HandshakeOutbound.Send(peerId.copyOf(), msg2))
            }
            // We stay initiator: their first message is dropped and the pending state kept for
            // their reply to ours.
            return out
        }

        when (existing.role) {
            NoiseRole.INITIATOR -> {
                // As initiator we read the second message, answer with the third, and finish. As
                // responder we read the third and finish. Send is listed before Established.
                existing.handshake.readMessage(message)
                val msg3 = existing.handshake.writeMessage()
                out += HandshakeOutbound.Send(peerId.copyOf(), msg3)
                out += complete(peerId, existing)
            }
            NoiseRole.RESPONDER -> {
                existing.handshake.readMessage(message)
                out += complete(peerId, existing)
            }
        }
        return out
    }

    private fun ensurePendingCapacity(id: String): Boolean {
        // A peer that already has an entry adds nothing, so it always passes.
        if (pending.containsKey(id)) return true
        if (pending.size >= maxPending) return false
        return true
    }

    private fun complete(peerId: ByteArray, p: Pending): HandshakeOutbound.Established {
        val (c1, c2) = p.handshake.split()
        // If the remote static key doesn't map to the expected peer id, this throws.
        // onHandshakeMessage turns that into Failed and removes the pending entry.
        val remoteStatic = p.handshake.remoteStaticPublicKey() ?: error("missing remote static")
        val remotePeerId = NoiseCrypto.peerIdFromStatic(remoteStatic)
        require(remotePeerId.contentEquals(peerId)) { "peerId does not match Noise remote static" }

        // The initiator sends with the first cipher and the responder with the second, so each
        // side's send matches the other's receive.
        val (send, recv) = if (p.role == NoiseRole.INITIATOR) c1 to c2 else c2 to c1
        val session = NoiseSession(
            peerId = peerId.copyOf(),
            remoteStaticPublicKey = remoteStatic,
            sendCipher = send,
            recvCipher = recv,
        )
        val id = peerId.toHex()
        val queued = p.queuedPlaintexts.toList()
        // Replaces an existing session for this peer. The lookup also counts as an access in the
        // access-ordered map.
        sessions[id]?.destroy()
        // Example: with 32 sessions and a new id, the least recently used one is evicted, leaving
        // 31 before the insert. A replaced id evicts nothing.
        while (sessions.size >= maxSessions && !sessions.containsKey(id)) {
            val oldest = sessions.entries.first()
            oldest.value.destroy()
            sessions.remove(oldest.key)
        }
        sessions[id] = session
        // The pending entry is removed only after the session is stored.
        pending.remove(id)

        return HandshakeOutbound.Established(session, queued)
    }
}
