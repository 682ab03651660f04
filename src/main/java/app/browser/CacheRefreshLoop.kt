/*
 * Reconciles a map of per-peer reconnect slots against the registry in a loop. Each pass reads the
 * registry's peers and keeps those whose primary and secondary payloads both parse, keyed by the
 * hex of their identity key. It cancels slots whose peer vanished, changed timestamp or is no
 * longer accepted, and starts a job for each accepted peer without a slot. Each job builds a
 * connector, polls its sink every 500 ms, and asks for a reconnect at most once per 2 s while the
 * connection is closed, unknown, not established or inactive. The loop ends when the scope is
 * cancelled, the owner is closed, or the channel reports closed.
 */
package app.browser

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Keeps one reconnect job per usable cached peer, rechecking once a second or when
 * [PeerRegistry.channel] delivers, and stops once that channel is closed.
 */
class CacheRefreshLoop(private val owner: PeerRegistry) {
    suspend fun run(scope: CoroutineScope) {
        while (scope.isActive) {
            if (owner.closed.get()) break
            val registry = owner.registry
            // A throwing registry is marked not ready and treated as empty. That pass then cancels
            // every existing slot.
            val peers = try {
                registry.peers()
            } catch (e: Exception) {
                registry.ready = false
                null
            } ?: emptyList()
            val usable = LinkedHashMap<String, BrowserReconnectPeer>(16)
            for (peer in peers) {
                if (peer.parsePrimaryPayload() != null && peer.parseSecondaryPayload() != null) {
                    // Two lowercase hex digits per byte. For example, bytes 0x0A and 0xFF give
                    // "0aff".
                    usable[peer.getIdentityKey().joinToString("") { "%02x".format(it) }] = peer
                }
            }
            for ((key, secondary) in owner.slots) {
                val primary = usable[key]
                if (primary == null || primary.timestamp != secondary.version ||
                    !owner.accepts(primary.getIdentityKey())
                ) {
                    // remove(key, value) succeeds only if the slot is still this one, so a slot
                    // replaced meanwhile is not cancelled here.
                    if (owner.slots.remove(key, secondary)) {
                        secondary.cancel()
                    }
                }
            }
            for ((key, peer) in usable) {
                val peerKey = peer.getIdentityKey()
                if (!owner.accepts(peerKey) || owner.slots.containsKey(key)) continue
                val next = ReconnectSlot(peer.timestamp)
                // putIfAbsent covers a slot inserted after the containsKey check.
                if (owner.slots.putIfAbsent(key, next) != null) continue
                // The job holds while its slot is active and still the one kept for the peer, the peer
                // is accepted, and the registry keeps it trusted at the slot's version.
                val peerTask = {
                    next.active.get() && owner.slots[key] === next && owner.accepts(peerKey) &&
                        owner.registry.findPeer(peerKey)?.let { it.trusted && it.timestamp == next.version } == true
                }
                next.job = owner.scope.launch {
                    try {
                        val connector = owner.store.create(peer, owner.guard, peerTask)
                        next.connection = connector
                        if (!peerTask.invoke() || !isActive) return@launch
                        if (!peerTask.invoke()) return@launch
                        connector.sink.getStatus()
                        // Starting at Long.MIN_VALUE lets the first failing check request a
                        // reconnect at once.
                        var nextReconnect = Long.MIN_VALUE
                        while (true) {
                            val now = owner.guard.currentTime()
                            if (peerTask.invoke()) {
                                val current = connector.sink
                                val recentStatus = current.current.get()
                                if ((current.closed.get() || recentStatus == null ||
                                        !recentStatus.established || !current.isActive()) &&
                                    now >= nextReconnect
                                ) {
                                    // Example: a reconnect requested at 10_000 blocks further
                                    // requests until 12_000, about four 500 ms polls later.
                                    nextReconnect = now + 2_000L
                                    if (connector.tracker()) {
                                        current.tryReconnect()
                                    }
                                }
                            }
                            delay(500)
                            if (!isActive || !peerTask.invoke()) break
                            connector.sink.getStatus()
                        }
                    } catch (e: Exception) {
                        // A failing peer job just ends; cleanup happens below.
                    } finally {
                        // Runs on every exit, including errors. The slot is released only if it is
                        // still the one mapped, and peerKey is zeroed in place.
                        next.cancel()
                        owner.slots.remove(key, next)
                        peerKey.fill(0)
                    }
                }
            }
            // Waits at most one second. A timeout or a received value starts the next pass, and a
            // closed channel ends the loop.
            if (withTimeoutOrNull(1_000L) { owner.channel.receiveCatching() }?.isClosed == true) break
        }
    }
}
