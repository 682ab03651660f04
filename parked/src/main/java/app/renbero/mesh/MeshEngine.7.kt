package app.renbero.mesh

import app.renbero.protocol.toHex
import app.renbero.shared.core.QueueClass
import app.renbero.shared.routing.ContentClass
import app.renbero.shared.routing.RouteDecision
import app.renbero.store.MeshMetrics
import app.renbero.store.OutboxEnqueueResult
import app.renbero.store.SealedBox
import app.renbero.store.SealedOutbox
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * Routes private messages as sealed boxes, keeping a durable outbox copy and optionally spraying
 * copies to couriers.
 */
class MeshEngine(
    private val registry: PeerRegistry,
    outboxStore: OutboxStore,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val outbox = SealedOutbox(outboxStore)

    private val metrics = MeshMetrics()
    private val _events = MutableSharedFlow<MeshEvent>()

    private fun emitRouteDecision(
        peerId: ByteArray,
        contentClass: ContentClass,
        decision: RouteDecision,
    ) {
        // Emission runs on the engine scope so callers never suspend; the SupervisorJob keeps one
        // failed emit from cancelling other launches.
        scope.launch {
            _events.emit(
                MeshEvent.RoutePlanned(
                    peerId = peerId.toHex(),
                    contentClass = contentClass,
                    decision = decision,
                )
            )
        }
    }

    private fun emitPrivateTxIfNeeded(
        emit: Boolean,
        peerId: ByteArray,
        messageId: ByteArray,
        text: String,
        bytes: Int,
        hint: String,
    ) {
        // When no chat Tx is wanted, only a short status line is emitted, with the peer id cut to
        // its first 8 hex characters.
        if (!emit) {
            emitStatus("FILE encrypted → ${peerId.toHex().take(8)} ($bytes B, $hint)")
            return
        }
        scope.launch {
            _events.emit(MeshEvent.Tx(text, bytes, hint, true, peerId.toHex(), messageId.toHex()))
        }
    }

    private fun sendSealedAndOutbox(
        peerId: ByteArray,
        msgId: ByteArray,
        plain: ByteArray,
        staticPub: ByteArray,
        textForLog: String,
        emitChatTx: Boolean = true,
        queueClass: QueueClass = QueueClass.TEXT,
    ): Boolean {
        val sealed = SealedBox.seal(staticPub, plain)
        val entry = when (val outcome = outbox.enqueue(msgId, peerId, sealed, queueClass)) {
            is OutboxEnqueueResult.Ok -> {
                metrics.outboxEnqueued++
                outcome.entry
            }
            // A full peer outbox stops the send; false tells the caller that nothing was queued or
            // sent.
            OutboxEnqueueResult.PeerFull -> {
                scope.launch {
                    _events.emit(MeshEvent.OutboxFailed(peerId.toHex(), msgId.toHex(), "peer outbox full"))
                }
                return false
            }
            // A duplicate msgId reuses the entry already stored for this peer instead of sealing a
            // second copy; if that entry cannot be found, nothing is sent.
            OutboxEnqueueResult.Duplicate -> {
                outbox.forPeer(peerId).firstOrNull { it.messageId.contentEquals(msgId) }
                    ?: return false
            }
        }
        // Sending happens only after the sealed entry is in the outbox, so a failed send still
        // leaves a durable copy to retry.
        val sentNow = sendSealedMail(peerId, entry, queueClass)
        val wasConnectedForCourier = registry.get(peerId)?.connected == true
        metrics.privateSent++
        // The planner decides whether couriers should also carry the sealed copy.
        if (CourierSprayPlanner.shouldSpray(wasConnectedForCourier, sentNow)) {
            sprayCourier(peerId, msgId, sealed, queueClass)
        }
        // The hint shows where the message went: straight to a connected peer, through the mesh,
        // or held in the outbox for couriers.
        val hint = when {
            sentNow && wasConnectedForCourier -> "sealed-direct-awaiting-ack"
            sentNow -> "sealed-mesh-awaiting-ack"
            else -> "sealed-outbox+courier-awaiting-ack"
        }
        emitPrivateTxIfNeeded(emitChatTx, peerId, msgId, textForLog, sealed.size, hint)
        return true
    }

    private fun enqueueSealedOrFail(
        peerId: ByteArray,
        msgId: ByteArray,
        plain: ByteArray,
        reason: String,
        queueClass: QueueClass = QueueClass.TEXT,
    ) {
        // Without the peer's static public key nothing can be sealed, so the message fails at once
        // with the caller's reason.
        val spub = registry.get(peerId)?.staticPublicKey
        if (spub == null) {
            scope.launch { _events.emit(MeshEvent.OutboxFailed(peerId.toHex(), msgId.toHex(), reason)); }
            metrics.outboxFailed++
            return
        }
        val sealed = SealedBox.seal(spub, plain)
        val entry = when (val outcome = outbox.enqueue(msgId, peerId, sealed, queueClass)) {
            is OutboxEnqueueResult.Ok -> {
                metrics.outboxEnqueued++
                emitStatus("Outbox sealed for ${peerId.toHex().take(8)} ($reason)")
                outcome.entry
            }
            OutboxEnqueueResult.PeerFull -> {
                metrics.outboxFailed++
                scope.launch {
                    _events.emit(MeshEvent.OutboxFailed(peerId.toHex(), msgId.toHex(), "peer outbox full"))
                }
                return
            }
            OutboxEnqueueResult.Duplicate -> {
                outbox.forPeer(peerId).firstOrNull { it.messageId.contentEquals(msgId) }
                    ?: return
            }
        }
        // Here connectivity is read before sendSealedMail, while sendSealedAndOutbox reads it
        // after; keep this order in mind when comparing their courier decisions.
        val wasConnectedForCourier = registry.get(peerId)?.connected == true
        val sentNow = sendSealedMail(peerId, entry, queueClass)
        if (CourierSprayPlanner.shouldSpray(wasConnectedForCourier, sentNow)) {
            // Sprays the stored payload, which on a duplicate is the earlier sealed copy rather
            // than the one sealed just above.
            sprayCourier(peerId, msgId, entry.sealedPayload, queueClass)
        }
    }

    /** Ensures a durable sealed copy exists in the outbox. Idempotent by msgId. */
    private fun ensureDurablePrivateCopy(
        peerId: ByteArray,
        msgId: ByteArray,
        plain: ByteArray,
        staticPub: ByteArray,
        queueClass: QueueClass,
    ): Boolean {
        // Sealing failures are counted as outbox failures and reported as false rather than thrown
        // to the caller.
        val sealed = try {
            SealedBox.seal(staticPub, plain)
        } catch (e: Exception) {
            metrics.outboxFailed++
            return false
        }
        return when (val outcome = outbox.enqueue(msgId, peerId, sealed, queueClass)) {
            is OutboxEnqueueResult.Ok -> {
                metrics.outboxEnqueued++
                true
            }
            // Duplicate counts as success because a copy for this msgId is already stored, which
            // makes repeated calls idempotent.
            OutboxEnqueueResult.Duplicate -> true
            OutboxEnqueueResult.PeerFull -> {
                metrics.outboxFailed++
                scope.launch {
                    _events.emit(MeshEvent.OutboxFailed(peerId.toHex(), msgId.toHex(), "peer outbox full"))
                }
                false
            }
        }
    }
}
