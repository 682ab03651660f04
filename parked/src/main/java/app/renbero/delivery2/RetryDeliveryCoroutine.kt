package app.renbero.delivery2

import app.renbero.mesh.MeshNode
import dallavex.TrustCancellationMessage
import dallavex.TrustCancellations
import kotlinx.coroutines.delay

/**
 * Re-send a trust cancellation with a backoff ladder (1 s, 2 s, 4 s, 8 s, 15 s, then 30 s)
 * for at most 300 attempts. Stops once the delivery key is no longer pending, the request's
 * cancellation is complete or no longer matches this message, or the message has expired.
 * The delivery key is always released when done.
 */
suspend fun retryDeliveryCoroutine(
    mesh: MeshNode,
    key: String,
    msg: TrustCancellationMessage,
    payload: ByteArray,
) {
    var n = 0
    val total = 300
    try {
        // The delay comes before each check, so the first resend happens after 1 s, not
        // immediately.
        while (n < total) {
            delay(backoffMs(n))
            val live = mesh.deliveryTracker.pending.contains(key)
            val mgr = mesh.trustManager
            if (!live || !mgr.isEnabled()) return
            val record = mgr.getRequest(msg.request.requestId) ?: return
            val cancellations = record.cancellationState ?: return
            if (cancellations.isComplete()) return
            val local = cancellations.localCancel ?: return
            val signed = TrustCancellations.sign(local)
            // Signatures are compared so a newer local cancellation supersedes this message and
            // ends retrying.
            if (!signed.contentEquals(TrustCancellations.sign(msg))) return
            if (System.currentTimeMillis() >= msg.expiresAtMs) return

            mesh.resend(msg, payload)
            n += 1
        }
    } finally {
        // Runs on every exit, including early returns and coroutine cancellation during delay.
        mesh.deliveryTracker.release(key)
    }
}

/**
 * Indexed by attempts already sent: 0 gives 1 s, and from 5 on every wait is 30 s.
 */
private fun backoffMs(attempts: Int): Long = when {
    attempts <= 0 -> 1_000L
    attempts == 1 -> 2_000L
    attempts == 2 -> 4_000L
    attempts == 3 -> 8_000L
    attempts == 4 -> 15_000L
    else          -> 30_000L
}
