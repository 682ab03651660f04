package app.renbero.mesh

import android.content.Context
import app.renbero.crypto.AnnouncePayload
import app.renbero.crypto.IdentityKeys
import app.renbero.crypto.PacketSigner
import app.renbero.mesh.ble.BleCentral
import app.renbero.mesh.ble.BlePeripheral
import app.renbero.protocol.BinaryProtocol
import app.renbero.protocol.RenbeRoPacket
import app.renbero.protocol.FragmentCodec
import app.renbero.protocol.PacketType
import app.renbero.protocol.toHex
import app.renbero.shared.core.QueueClass
import app.renbero.shared.trust.DelegatedDeviceCredentialHandoff
import app.renbero.store.CourierBag
import app.renbero.store.CourierBagEntry
import app.renbero.store.CourierCodec
import app.renbero.store.CourierEnvelope
import app.renbero.store.MeshMetrics
import app.renbero.store.OutboxEntry
import app.renbero.trust.AndroidDeviceTrustService
import java.nio.file.Paths
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class MeshEngine(
    context: Context,
    private val identity: IdentityKeys,
    private val registry: PeerRegistry,
    /**
     * Shared PRNG used for the courier carrier shuffle and fragment reassembly.
     * Defaults to [Random.Default]; a seeded `Random` can be injected instead.
     */
    private val random: Random = Random.Default,
) {

    private var central: BleCentral? = null
    private var peripheral: BlePeripheral? = null

    private val deviceTrust = AndroidDeviceTrustService(context, identity)

    /**
     * With a SupervisorJob, one failing launched task does not cancel the others in this scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private val localPeerId = identity.keyFingerprint()
    private val ingress = PacketIngress(localPeerId)
    private val reassembler = FragmentReassembler(random = random)
    private val courierBag = CourierBag(JvmCourierBagSink(Paths.get(context.filesDir.path, "courier", "bag.json")))
    private val metrics = MeshMetrics()

    /** Caps inbound packets per source address. */
    private val ingressLimiter = TokenBucketRateLimiter(
        capacity = Constants.INGRESS_BURST_CAPACITY,
        refillPerSecond = Constants.INGRESS_REFILL_PER_SECOND,
    )
    private val announceGate = MinIntervalGate()

    private fun sprayCourier(
        destPeerId: ByteArray,
        msgId: ByteArray,
        sealed: ByteArray,
        queueClass: QueueClass,
    ) {
        val destHex = toHex(destPeerId)
        val carriers = registry.snapshot()
            .filter {
                // Only connected peers with a ready BLE link qualify. The destination and this
                // device are never carriers.
                it.connected && it.address != null && isBleAddressReady(it.address) &&
                    !it.peerId.contentEquals(destPeerId) && !it.peerId.contentEquals(localPeerId)
            }
            .shuffled(random)
            .let { ready -> CourierSprayPlanner.plan(ready, { it.idHex() }) }
        // With no eligible carrier, nothing is sent and no metric is touched.
        if (carriers.isEmpty()) {
            emitStatus("Courier spray: no carriers for ${destHex.take(8)}")
            return
        }
        val nowMs = System.currentTimeMillis()
        var linked = 0
        for ((index, assignment) in carriers.withIndex()) {
            // Each envelope gets its own timestamp offset by its index, so envelopes built in the
            // same millisecond never share a timestamp.
            val envelopePkt = RenbeRoPacket(
                type = PacketType.COURIER,
                ttl = 0,
                timestampMs = nowMs + index,
                senderId = localPeerId,
                recipientId = destPeerId.copyOf(),
                payload = CourierCodec.encode(
                    CourierEnvelope(
                        messageId = msgId,
                        copiesLeft = assignment.copiesLeft,
                        sealedPayload = sealed,
                    )
                ),
            )
            // The non-null assertion holds because the carrier filter required a non-null address.
            if (originateToAddresses(
                    packet = envelopePkt,
                    addresses = listOf(assignment.carrier.address!!),
                    hopsHint = "courier-carrier",
                    queueClass = queueClass,
                )
            ) linked++
        }
        // The metric counts one spray per call, however many carriers took a copy.
        if (linked > 0) {
            metrics.courierSprayed++
            emitStatus("Courier spray → ${destHex.take(8)} via $linked exact links")
        }
    }

    /**
     * Returns false when the peer is unknown, has no address, or its address has no ready link.
     */
    fun hasReadyBleRoute(peerId: ByteArray): Boolean =
        registry.get(peerId)?.address?.let { isBleAddressReady(it) } == true

    /**
     * An address counts as ready in either role, as a central-side ready link or a peripheral
     * subscriber. The comparison ignores case.
     */
    private fun isBleAddressReady(address: String): Boolean =
        central?.readyAddresses()?.any { it.equals(address, ignoreCase = true) } == true ||
            peripheral?.subscriberAddresses()?.any { it.equals(address, ignoreCase = true) } == true

    /** One re-spray per copy, excluding ingress; durable reservation prevents
     * duplicate onward carriers before the outbound link write is attempted. */
    private fun resprayCourier(gained: CourierBagEntry, ingressAddress: String) {
        // An entry with zero or negative copies left is only carried, never re-sprayed.
        if (gained.copiesLeft <= 0) return
        val carrier = registry.snapshot()
            .filter {
                // The link the copy arrived on is excluded so it is not handed straight back. The
                // destination and this device are excluded too.
                it.connected && it.address != null && isBleAddressReady(it.address) &&
                    !it.address.equals(ingressAddress, ignoreCase = true) &&
                    !it.peerId.contentEquals(gained.destPeerId) &&
                    !it.peerId.contentEquals(localPeerId)
            }
            .shuffled(random)
            .firstOrNull() ?: return
        // The copy is reserved in the durable bag before any link write. A null result means
        // nothing can be reserved, and no packet is built.
        val reserved = courierBag.reserveRespray(gained.messageId) ?: return
        val pkt = RenbeRoPacket(
            type = PacketType.COURIER,
            ttl = 0,
            timestampMs = System.currentTimeMillis(),
            senderId = localPeerId,
            recipientId = gained.destPeerId.copyOf(),
            payload = CourierCodec.encode(
                CourierEnvelope(reserved.messageId, reserved.copiesLeft, reserved.sealedPayload)
            ),
        )
        // The address is non-null because the filter above checked it.
        val carrierAddress = carrier.address!!
        if (originateToAddresses(pkt, listOf(carrierAddress), "courier-respray", QueueClass.MEDIA_PREVIEW)) {
            // Copies are committed only after a link accepted the write. A failed commit leaves
            // the reservation for restart recovery rather than re-sending.
            if (courierBag.commitRespray(gained.messageId)) {
                metrics.courierSprayed++
                emitStatus("Courier re-spray → ${gained.destHex().take(8)} via 1 link")
            } else {
                emitStatus("Courier re-spray accepted; copy commit deferred to restart recovery")
            }
        } else {
            // On a failed write the reservation is rolled back so the copy can be sprayed again.
            // If rollback also fails, recovery is left to the bag.
            if (!courierBag.rollbackRespray(gained.messageId)) {
                emitStatus("Courier re-spray deferred; reservation recovery required")
            }
        }
    }

    // ------------------------------------------------------------------
    // Sealed-sender mailbox: sealed envelopes flooded toward a peer.

    private fun sendSealedMail(
        peerId: ByteArray,
        sealedPayload: ByteArray,
        queueClass: QueueClass = QueueClass.TEXT,
        stableMessageId: ByteArray? = null,
        stableCreatedAtMs: Long? = null,
    ): Boolean = originate(
        RenbeRoPacket(
            type = PacketType.SEALED_MAIL,
            ttl = originTtl(PacketType.SEALED_MAIL),
            timestampMs = stableCreatedAtMs ?: System.currentTimeMillis(),
            senderId = localPeerId,
            recipientId = peerId.copyOf(),
            payload = sealedPayload,
        ),
        hopsHint = "sealed-mail",
        queueClass = queueClass,
        stableFragmentId = stableMessageId,
    )

    /**
     * Passes the outbox entry's id and creation time, so resending the same entry rebuilds it with
     * the same fragment id and timestamp.
     */
    private fun sendSealedMail(
        peerId: ByteArray,
        entry: OutboxEntry,
        queueClass: QueueClass = entry.queueClass,
    ): Boolean = sendSealedMail(
        peerId = peerId,
        sealedPayload = entry.sealedPayload,
        queueClass = queueClass,
        stableMessageId = entry.messageId,
        stableCreatedAtMs = entry.createdMs,
    )

    private fun sendEncrypted(
        peerId: ByteArray,
        ciphertext: ByteArray,
        hint: String,
        queueClass: QueueClass = QueueClass.TEXT,
    ): Boolean = originate(
        RenbeRoPacket(
            type = PacketType.NOISE_ENCRYPTED,
            ttl = originTtl(PacketType.NOISE_ENCRYPTED),
            timestampMs = System.currentTimeMillis(),
            senderId = localPeerId,
            recipientId = peerId.copyOf(),
            payload = ciphertext,
        ),
        hint, queueClass,
    )

    private fun sendHandshakePacket(peerId: ByteArray, bytes: ByteArray) {
        originate(
            RenbeRoPacket(
                type = PacketType.NOISE_HANDSHAKE,
                ttl = originTtl(PacketType.NOISE_HANDSHAKE),
                timestampMs = System.currentTimeMillis(),
                senderId = localPeerId,
                recipientId = peerId.copyOf(),
                payload = bytes,
            ),
            hopsHint = "noise-hs ${bytes.size}B",
            queueClass = QueueClass.CONTROL,
        )
    }

    /**
     * Splits [packet] into fragments and floods each one; returns whether any
     * fragment reached at least one link.
     */
    private fun originate(
        packet: RenbeRoPacket,
        hopsHint: String,
        queueClass: QueueClass = queueClassForPacket(packet.type),
        stableFragmentId: ByteArray? = null,
    ): Boolean {
        // Pre-encode + register each fragment in the seen set so the flood
        // doesn't loop its own packets back.
        val fragments = stableFragmentId?.let { FragmentCodec.split(packet, it) }
            ?: FragmentCodec.split(packet)
        var hadSendSuccess = false
        var totalBytes = 0
        for (fragment in fragments) {
            // Each fragment is remembered before it is flooded, so copies echoed back by
            // neighbours register as duplicates.
            ingress.remember(fragment)
            val encoded = BinaryProtocol.encode(fragment)
            totalBytes += encoded.size
            // A null exclusion floods an originated packet to every link. The packet counts as
            // sent if any fragment reached at least one link.
            if (floodEncoded(encoded, excludeAddress = null, queueClass = queueClass) > 0) {
                hadSendSuccess = true
            }
        }
        val preview = when (packet.type) {
            PacketType.SEALED_MAIL -> "[sealed ${packet.payload.size}B]"
            PacketType.COURIER -> "[courier ${packet.payload.size}B]"
            PacketType.NOISE_ENCRYPTED -> "[private ${packet.payload.size}B ct]"
            PacketType.NOISE_HANDSHAKE -> "[handshake ${packet.payload.size}B]"
            PacketType.REQUEST_SYNC -> "[sync-req]"
            else -> if (fragments.size > 1)
                "${String(packet.payload, Charsets.UTF_8).take(40)}… [${fragments.size} frags]"
            else String(packet.payload, Charsets.UTF_8)
        }
        // The status line is emitted on the IO scope, and the send result is returned without
        // waiting for it.
        scope.launch {
            val tag = packet.type.name.lowercase()
            emitStatus("TX [$tag] $preview ($totalBytes B) $hopsHint links=$hadSendSuccess")
        }
        return hadSendSuccess
    }

    private fun originateToAddresses(
        packet: RenbeRoPacket,
        addresses: Collection<String>,
        hopsHint: String,
        queueClass: QueueClass,
    ): Boolean {
        // No stable fragment id is passed here, so every call splits with a new one.
        val fragments = FragmentCodec.split(packet)
        var total = 0
        var any = false
        for (f in fragments) {
            ingress.remember(f)
            val wire = BinaryProtocol.encode(f)
            total += wire.size
            val centralCount = central?.writeToAddresses(addresses, wire, queueClass) ?: 0
            val peripheralCount = peripheral?.notifyAddresses(addresses, wire, queueClass) ?: 0
            if (centralCount + peripheralCount > 0) any = true
        }
        val tag = packet.type.name.lowercase()
        emitStatus("TX [$tag ${packet.payload.size}B] ($total B) $hopsHint links=$any")
        return any
    }

    // ------------------------------------------------------------------
    // Announce / presence

    private fun broadcastAnnounce() {
        val issuedCredential = deviceTrust.localPresentedCredential()
        val handoff = issuedCredential?.let {
            DelegatedDeviceCredentialHandoff(
                credential = it.certificate,
                rootPublicKey = it.rootSigningPublicKey,
            )
        }
        val payload = AnnouncePayload(
            nickname = identity.nickname(),
            noisePublicKey = identity.staticPublicKey(),
            signingPublicKey = identity.signingPublicKey(),
            deviceCredentialHandoff = handoff,
            capabilities = localCapabilities(),
            deviceName = identity.deviceName(),
        ).encode()
        val pkt = RenbeRoPacket(
            type = PacketType.ANNOUNCE,
            ttl = originTtl(PacketType.ANNOUNCE),
            timestampMs = System.currentTimeMillis(),
            senderId = localPeerId,
            payload = payload,
        )
        // The packet is signed once it is fully built, and the signed form is remembered so its
        // flood echo is treated as a duplicate.
        val signed = PacketSigner.sign(pkt, identity.signingPrivateKey())
        ingress.remember(signed)
        floodEncoded(BinaryProtocol.encode(signed), excludeAddress = null, queueClass = QueueClass.CONTROL)
    }

    // ------------------------------------------------------------------
    // Incoming-packet entry point.

    private fun onRawPacket(address: String, peerId: ByteArray?, raw: ByteArray) {
        // Addresses are lowercased so case variants of one address share a single token bucket.
        if (!ingressLimiter.tryAcquire(address.lowercase())) {
            metrics.ingressDropped++
            return
        }
        when (val r = ingress.handle(raw)) {
            is IngressResult.Invalid -> {
                emitStatus("Drop invalid packet from $address (${raw.size}B)")
                return
            }
            is IngressResult.Duplicate, IngressResult.FromSelf -> return
            is IngressResult.Fragment -> {
                // Relay fragments before reassembly.
                maybeRelay(r.packet, address)
                when (val ra = reassembler.offer(r.packet)) {
                    is ReassemblyResult.Complete -> {
                        // seenSet check after reassembly (catches full dup).
                        val fp = SeenSet.fingerprint(ra.packet)
                        // The reassembled packet gets its own fingerprint check. A full duplicate
                        // that arrived as fresh fragments is dropped here without dispatch.
                        if (!ingress.seenSet().checkAndRemember(fp)) return
                        dispatchAssembled(ra.packet, address, peerId)
                    }
                    ReassemblyResult.Incomplete -> emitStatus("Fragment from $address")
                    ReassemblyResult.Invalid -> emitStatus("Bad fragment from $address")
                }
            }

            is IngressResult.Announce -> {
                // A rate-gated announce is still relayed, so presence keeps spreading, but it is
                // not dispatched locally.
                if (!announceGate.allow(toHex(r.packet.senderId))) {
                    maybeRelay(r.packet, address)
                    return
                }
                dispatchDeliverable(r.packet, address, peerId)
                maybeRelay(r.packet, address)
            }

            is IngressResult.Message -> {
                // Messages over 4096 payload bytes are forwarded for others but never delivered
                // locally.
                if (r.packet.payload.size > 4096) {
                    maybeRelay(r.packet, address); return
                }
                dispatchDeliverable(r.packet, address, peerId)
                maybeRelay(r.packet, address)
            }

            is IngressResult.NoiseHandshake -> { maybeRelay(r.packet, address); handleNoiseHandshake(r.packet) }
            is IngressResult.NoiseEncrypted -> { maybeRelay(r.packet, address); handleNoiseEncrypted(r.packet) }
            is IngressResult.RequestSync -> { maybeRelay(r.packet, address); handleRequestSync(r.packet) }
            is IngressResult.SealedMail -> { maybeRelay(r.packet, address); handleSealedMail(r.packet) }
            is IngressResult.Courier -> { maybeRelay(r.packet, address); handleCourier(r.packet, address) }
            is IngressResult.DeviceRevocation -> {
                // Unlike the other branches, revocations are applied locally before they are
                // relayed.
                handleDeviceRevocation(r.packet)
                maybeRelay(r.packet, address)
            }
            is IngressResult.CircleDiscovery -> {
                // Registry state changes only when the link already maps to a known peer id.
                if (peerId != null) registry.setConnected(peerId, true, address)
                handleCircleDiscovery(r.packet, address, peerId)
            }

            is IngressResult.Other -> {
                // Any other control frame still forwards as opaque control.
                if (peerId != null) registry.setConnected(peerId, true, address)
                // Peers are republished after any other control frame, since the registry may have
                // just marked the link connected.
                publishPeers()
                maybeRelay(r.packet, address)
            }
        }
    }
}
