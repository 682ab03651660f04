/*
 * Every second, while repair is enabled, this task picks incomplete fragment reassemblies received
 * from other peers and asks each sender for the missing pieces. Candidates are chosen under the
 * tracker's lock, and the network work runs after the lock is released. Each request is a
 * FragmentStatus that lists the missing indices. It is sent as a private message only when the
 * sender is reachable, has the FILES capability and a direct delivery plan exists.
 */
package app.renbero.delivery2

import app.renbero.crypto.PrivateMsgType
import app.renbero.mesh.MeshNode
import app.renbero.mesh.PrivateDeliveryKind
import app.renbero.protocol.toHex
import app.renbero.shared.mesh.FragmentStatusReason
import app.renbero.shared.trust.TrustCapability
import codec.FragmentStatusCodec
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import status.FragmentStatus

internal class FragmentRepairTask(private val mesh: MeshNode) {
    /**
     * Waits one second before the first pass and between passes. It returns only when the scope is
     * inactive at one of those two checks.
     */
    suspend fun run(scope: CoroutineScope) {
        if (!scope.isActive) return
        delay(1_000L)
        while (true) {
            if (mesh.repairEnabled.value) {
                val tracker = mesh.fragmentTracker
                val localPeerId = mesh.localPeerId
                // At most four incomplete reassemblies from other peers that are due for a repair request.
                val snapshot = synchronized(tracker) {
                    // A local peer id that is not exactly 8 bytes yields no requests on this pass.
                    if (localPeerId.size == 8) {
                        // Pruning runs before the clock is read, so entries that have already
                        // expired are gone before filtering. Because take(4) runs before entries
                        // with no missing indices are dropped, fewer than four requests can come
                        // out.
                        tracker.pruneExpired()
                        val now = tracker.clock()
                        tracker.entries.values.asSequence()
                            .filter { !it.senderId.contentEquals(localPeerId) }
                            .filter { !it.isExpired(now) }
                            .filter { it.isRepairDue(now) }
                            .take(4)
                            .map { it.toRepairRequest(now) }
                            .filter { it.missingIndices.isNotEmpty() }
                            .toList()
                    } else {
                        emptyList()
                    }
                }
                snapshot.forEach { repair ->
                    if (mesh.isReachable(repair.senderId) &&
                        MeshNode.hasCapability(mesh, repair.senderId.toHex(), TrustCapability.FILES) &&
                        mesh.isReachable(repair.senderId)
                    ) {
                        // The expiry uses wall-clock time plus 5 seconds, not the tracker's clock.
                        val status = FragmentStatus(
                            fragmentId = repair.fragmentId,
                            totalFragments = repair.totalFragments,
                            missingIndices = repair.missingIndices,
                            expiresAtMs = System.currentTimeMillis() + 5_000L,
                            reason = FragmentStatusReason.GAP_DETECTED,
                        )
                        val payload = FragmentStatusCodec.encode(status)
                        // Relaying is disallowed. A null plan skips the send for this sender.
                        val privatePlan = MeshNode.planPrivateDelivery(
                            mesh = mesh,
                            peerId = repair.senderId,
                            kind = PrivateDeliveryKind.FRAGMENT_REPAIR,
                            ttl = 24,
                            maxHops = 24,
                            allowRelay = false,
                        )
                        if (privatePlan != null && MeshNode.sendPrivate(
                                mesh,
                                repair.senderId,
                                PrivateMsgType.FRAGMENT_STATUS_V2,
                                payload,
                                privatePlan.queueClass,
                            )
                        ) {
                            // The counter only grows when sendPrivate returns true.
                            mesh.statsCounter.fragmentRepairRequests++
                        }
                    }
                }
            }
            if (!scope.isActive) return
            delay(1_000L)
        }
    }
}
