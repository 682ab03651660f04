/*
 * Every 2 s while scanning is enabled, checks connected peers for stale authenticated traffic,
 * retries due outbox entries and recovers missing connection roles. A pass that finds stale peers
 * hands them to SignalEngine on the main dispatcher and skips the rest; otherwise due entries
 * drive both the retry step and the two role recoveries, which share the lastRetryMs throttle.
 */
package app.renbero.delivery2

import app.renbero.mesh.MeshNode
import app.renbero.protocol.hexToBytes
import app.renbero.protocol.toHex
import app.renbero.shared.core.QueueClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/**
 * Periodic connection upkeep: signals peers whose authenticated traffic went stale,
 * retries peers with due outbox entries and recovers connections that lack a role.
 */
class PeerMaintenanceLoop(private val mesh: MeshNode) {
    suspend fun run(scope: CoroutineScope) {
        while (scope.isActive) {
            delay(2_000)
            if (!(mesh.scanEnabled.value)) continue

            val now = System.currentTimeMillis()

            // Watchdog: use verified trust identities directly from the peer table.
            val peersSnapshot = mesh.peerMap.values
                .mapNotNull { s -> s.removePrefix("peer:").takeUnless { it.isBlank() } }.toSet()
            val lastAuthenticatedIngressAtMs = mesh.lastSeen
            var sinceLastSeen = now - mesh.lastPeerSeenMs
            if (sinceLastSeen < 0L) sinceLastSeen = 0L
            val lowPower = mesh.settings.isLowPower()
            // The sweep runs only when peers exist and at least 60 s have passed since
            // lastSweepMs, which is advanced only when stale peers are found, so once due it is
            // checked every pass.
            val sweepDue = !peersSnapshot.isEmpty() && now >= mesh.lastSweepMs && now - mesh.lastSweepMs >= 60_000L
            val staleThreshold =
                if (!lowPower && sinceLastSeen < 1_800_000L) 75_000L
                else 150_000L
            // A peer with no lastSeen entry is never stale; low power or 30 min without any peer
            // doubles the threshold from 75 s to 150 s.
            val staleConnections: Set<String> = if (!sweepDue) emptySet() else peersSnapshot.filterTo(mutableSetOf()) {
                val seen = lastAuthenticatedIngressAtMs[it]
                seen != null && now >= seen && now - seen >= staleThreshold
            }
            if (staleConnections.isNotEmpty()) {
                mesh.lastSweepMs = now
                withContext(Dispatchers.Main.immediate) { SignalEngine(mesh, staleConnections).run() }
                continue
            }

            // Retry connected peers that have due outbox entries, at most eight per pass.
            val due = synchronized(mesh.queue) { mesh.queue.entries.toList() }
                .filter { it.nextAttemptAtMs <= now }
            due.asSequence()
                .filter { it.peerId.toHex() in peersSnapshot }
                .map { it.peerId.toHex() }
                .distinct()
                .take(8)
                .forEach { mesh.retryPending(it.hexToBytes()) }

            // Active-role inventory (trust identities).
            val clientPeers = (mesh.central?.connectedAddresses() ?: emptyList())
                .mapNotNull { mac -> mesh.peerMap[MeshNode.addressKey(mac)]?.removePrefix("peer:") }.toSet()
            val serverPeers = (mesh.peripheral?.connectedAddresses() ?: emptyList())
                .mapNotNull { mac -> mesh.peerMap[MeshNode.addressKey(mac)]?.removePrefix("peer:") }.toSet()

            // Picks the first due file-chunk entry whose peer is connected in exactly one role,
            // for example present in clientPeers but not in serverPeers.
            val missingRole = due.firstOrNull { entry ->
                entry.queueClass == QueueClass.FILE_CHUNK &&
                    (clientPeers + serverPeers).contains(entry.peerId.toHex()) &&
                    ((entry.peerId.toHex() in clientPeers) xor (entry.peerId.toHex() in serverPeers))
            }?.peerId?.toHex()
            val recovered = Ref.BooleanRef()
            if (missingRole != null && now - mesh.lastRetryMs >= 60_000L) {
                mesh.lastRetryMs = now
                withContext(Dispatchers.Main.immediate) {
                    MissingRoleRecovery(mesh, clientPeers, missingRole, serverPeers, recovered).run()
                }
            }

            // Because the branch above sets lastRetryMs to now, this fallback cannot run in the
            // same pass; it needs due entries and no connection in either role.
            if (!recovered.element && due.isNotEmpty() && clientPeers.size + serverPeers.size == 0 &&
                now - mesh.lastRetryMs >= 60_000L) {
                mesh.lastRetryMs = now
                withContext(Dispatchers.Main.immediate) { PrivateOutboxRoleRecovery(mesh).run() }
            }
        }
    }
}
