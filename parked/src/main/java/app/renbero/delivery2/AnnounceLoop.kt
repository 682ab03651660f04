/*
 * Runs a repeating mesh pass until the scope is cancelled: evict expired state, re-sign and
 * enqueue revocations for revoked device certificates this identity issued, fail expired pending
 * handshakes, then pick a pause from peer count and idle time. The pause ends early when
 * ReadyWaiter receives a value from the mesh's signal channel, so a signal restarts the pass at
 * once.
 */
package app.renbero.delivery2

import app.renbero.crypto.PacketSigner
import app.renbero.mesh.MeshNode
import app.renbero.protocol.RenbeRoPacket
import app.renbero.protocol.PacketType
import app.renbero.shared.core.QueueClass
import app.renbero.shared.mesh.AnnounceMode
import circle.CircleContentEnvelopeStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withTimeoutOrNull
import dallavex.ByteRecord
import util.CertCodec
import util.NumberUtils
import kotlin.math.roundToLong

class AnnounceLoop(private val mesh: MeshNode) {

    suspend fun run(scope: CoroutineScope) {
        while (scope.isActive) {
            mesh.evictExpired()
            // Re-issue signed revocations for revoked device certificates issued by this identity.
            val reNow = System.currentTimeMillis()
            val reDeps = mesh.deps
            val reStore = reDeps.store as CircleContentEnvelopeStore
            // Only certificates whose device key is revoked and whose root id and issuer key both
            // match the local identity are rebuilt; all others map to null and are dropped, so
            // each pass re-sends every such revocation.
            for (bad in reStore.listCertificates().mapNotNull { (c, issuerPub) ->
                val hit = reStore.isRevoked(c.deviceKey)
                val rebuilt = if (hit && c.rootIdentityId.contentEquals(reDeps.identity.rootIdentityId()) &&
                    issuerPub.contentEquals(reDeps.identity.signingPublicKey())) {
                    // The record is first encoded with an empty signature and signed; the 64-byte
                    // signature then goes into a second record with the same reNow timestamp.
                    val body = ByteRecord(c.rootIdentityId, issuerPub, c.deviceKey, reNow, ByteArray(0))
                    val reIdentity = reDeps.identity
                    reIdentity.signWithIdentity(CertCodec.encode(body, false)).let { sig ->
                    require(sig.size == 64) { "invalid issuer signature" }
                    ByteRecord(c.rootIdentityId, issuerPub, c.deviceKey, reNow, sig.copyOf())
                } } else null
                rebuilt
            }) {
                // Revocations go out on the CONTROL queue.
                val rpType = PacketType.DEVICE_REVOCATION
                val rpTtl = mesh.ttlFor(rpType)
                val rpNow = System.currentTimeMillis()
                require(bad.signature.size == 64) { "signed revocation required" }
                val body = CertCodec.encode(bad, true)
                val senderIdRoot = mesh.localPeerId
                // The payload is the record encoded with the true flag, and the whole packet is
                // signed with the mesh identity's private key before queueing.
                val rpPkt = RenbeRoPacket(type = rpType, ttl = rpTtl, timestamp = rpNow, senderId = senderIdRoot, payload = body)
                mesh.enqueue(PacketSigner.sign(rpPkt, mesh.identity.signingPrivateKey()), "device-revocation", QueueClass.CONTROL)
            }
            // Drop pending handshakes that have expired.
            mesh.noise.expirePending().forEach { f ->
                mesh.onFailed(f)
            }
            val connected = mesh.peerMap.values.toSet().size
            val sinceLastSeen = System.currentTimeMillis() - mesh.lastPeerSeenMs
            // A clock that moved backwards gives a negative gap, which is clamped to zero so the
            // node counts as recently active.
            val idleFor = if (sinceLastSeen < 0) 0L else sinceLastSeen
            val d = mesh.random.nextDouble()
            val adaptive = mesh.settings.prefs.getBoolean("adaptive_announce_v1", true)
            val applied = mesh.settings.isLowPower()
            // No peers or under 20 s idle picks FAST; idle of at least 600 s in low power, or 1
            // 800 s otherwise, picks DORMANT.
            val mode: AnnounceMode? = if (adaptive) {
                when {
                    connected <= 0 || idleFor < 20_000L -> AnnounceMode.FAST
                    idleFor >= (if (applied) 600_000L else 1_800_000L) -> AnnounceMode.DORMANT
                    else -> AnnounceMode.STABLE
                }
            } else null
            // With d = 0.5, STABLE waits 15 000 + 7 500 = 22 500 ms and DORMANT 60 000 + 30 000 =
            // 90 000 ms; mode is null only when adaptive announcing is off, which gives a fixed 10
            // 000 ms.
            val wait = when (mode) {
                AnnounceMode.FAST -> 4_000L
                AnnounceMode.STABLE -> 15_000L + (15_000L * NumberUtils.clamp(d, 0.0, 1.0)).toLong()
                AnnounceMode.DORMANT -> 60_000L + (60_000L * NumberUtils.clamp(d, 0.0, 1.0)).toLong()
                null -> {
                    val base = if (!adaptive) 10_000L
                        else if (connected <= 0 || idleFor < 20_000L) 4_000L
                        else (NumberUtils.clamp(d, 0.0, 1.0) * 15_000.0 + 15_000.0).roundToLong()
                    base
                }
            }

            withTimeoutOrNull(wait) { ReadyWaiter(mesh).run() }
        }
    }
}
