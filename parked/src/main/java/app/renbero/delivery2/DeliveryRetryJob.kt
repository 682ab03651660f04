package app.renbero.delivery2

import app.renbero.mesh.MeshNode
import app.renbero.shared.trust.TrustControlKind
import kotlinx.coroutines.delay
import dallavex.PublicIdentity

/**
 * Re-delivers [payload] for [peer] while [deliveryKey] stays pending, up to 300 attempts;
 * revocations back off between attempts. The key is released when the job ends.
 */
class DeliveryRetryJob(private val mesh: MeshNode, private val deliveryKey: String,
    private val peer: PublicIdentity, private val payload: ByteArray) {
    /**
     * The finally block releases the key on every exit path, including the early returns and
     * cancellation.
     */
    suspend fun run() { try {
        repeat(300) { attempt ->
            delay(if (peer.kind == TrustControlKind.REVOKE && attempt > 0)
                when (attempt) { 1->2000L; 2->4000L; 3->8000L; 4->15000L; else->30000L } else 1000L)
            val pending = mesh.assembler.pending
            // Another path has cleared the key, so the payload no longer needs delivery.
            if (!pending.contains(deliveryKey)) return
            if (System.currentTimeMillis() >= peer.expiresMs) return
            if (!mesh.canDeliver(peer)) return
            mesh.deliver(peer, payload)
        }
    } finally { mesh.assembler.release(deliveryKey) } }
}
