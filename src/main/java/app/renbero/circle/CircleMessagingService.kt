/*
 * Seals text and file-reference content for a circle, stores it locally, and sends it to the
 * circle's other devices, tracking delivery per peer. The send path checks membership in the
 * current manifest, seals content with the epoch key, and commits the envelope before any send. It
 * then wraps the envelope in a transport frame and, for each target device, tries directSender
 * first and falls back to mesh queueing, recording each attempt in deliveryTracker. Deliveries are
 * marked by the collector started in bind or by acknowledge; deliverySummaries and retry compare
 * those marks against targets taken from the manifest of the content's own epoch.
 */
package app.renbero.circle

import app.renbero.crypto.IdentityKeys
import app.renbero.crypto.noise.NoiseCrypto
import app.renbero.mesh.MeshEngine
import app.renbero.mesh.MeshEvent
import app.renbero.shared.circle.CircleContent
import app.renbero.shared.circle.CircleContentEnvelopeCodec
import app.renbero.shared.circle.CircleContentId
import app.renbero.shared.circle.CircleContentKind
import app.renbero.shared.circle.CircleId
import app.renbero.shared.circle.CircleManifestCodec
import app.renbero.shared.circle.CircleMember
import app.renbero.shared.circle.CircleRootId
import app.renbero.shared.circle.CircleTransportCodec
import app.renbero.shared.circle.CircleTransportKind
import app.renbero.shared.trust.DeviceSerial

import java.security.MessageDigest

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * With the default directSender, which always returns false, every target falls through to mesh
 * queueing.
 */
class CircleMessagingService(
    private val identity: IdentityKeys,
    private val mesh: MeshEngine,
    private val stateStore: CircleStateStore,
    private val contentStore: CircleContentEnvelopeStore,
    private val deliveryTracker: CircleDeliveryTracker,
    private val directSender: (String, ByteArray) -> Boolean = { _, _ -> false },
) {
    // Holds the one running ack collector so it can be cancelled by unbind or replaced by a later
    // bind.
    private var ackJob: Job? = null

    fun bind(scope: CoroutineScope) {
        // Cancelling first means rebinding never leaves two collectors marking the same acks.
        ackJob?.cancel()
        ackJob = scope.launch {
            mesh.events.collect { event ->
                if (event is MeshEvent.Ack && !event.read) {
                    deliveryTracker.markDelivered(event.peerHex, event.messageIdHex)
                }
            }
        }
    }

    fun unbind() {
        ackJob?.cancel()
        ackJob = null
    }

    // Lowercasing both values lets caller input match the lowercase hex that toHex produces.
    fun acknowledge(peerHex: String, messageIdHex: String): Boolean =
        deliveryTracker.markDelivered(peerHex.lowercase(), messageIdHex.lowercase())

    fun messages(circleId: CircleId): List<CircleContent> = contentStore.snapshot(circleId)

    fun fileReferences(circleId: CircleId): List<CircleFileReferenceLink> = messages(circleId).mapNotNull { content ->
        if (content.kind != CircleContentKind.FILE_REFERENCE) return@mapNotNull null
        val body = content.copyBody()
        // A valid body is a 16-byte logical file id followed by a 32-byte SHA-256, 48 bytes in
        // all; any other size is skipped.
        if (body.size != 48) return@mapNotNull null
        // Uses the manifest of the content's epoch, so the sender is resolved as of sending; a
        // missing manifest or unknown sender drops the entry.
        val manifest = stateStore.manifest(circleId, content.epoch) ?: return@mapNotNull null
        val sender = manifest.members.flatMap { it.devices }.firstOrNull { it.serial == content.senderDeviceSerial }
            ?: return@mapNotNull null
        CircleFileReferenceLink(
            content.contentId.copyBytes().toHex(),
            body.copyOfRange(0, 16).toHex(),
            body.copyOfRange(16, 48).toHex(),
            NoiseCrypto.peerIdFromStatic(sender.copyNoisePublicKey()).toHex(),
            content.createdAtMs,
            content.senderDeviceSerial == localDeviceSerial(),
        )
    }

    // Unlike targetDevices, this uses the current manifest, and it removes duplicate peer ids
    // produced by several devices.
    fun recipientPeerHexes(circleId: CircleId): List<String> {
        val manifest = stateStore.currentManifest(circleId) ?: return emptyList()
        val local = localDeviceSerial()
        return manifest.members
            .flatMap(CircleMember::devices)
            .filter { it.serial != local }
            .map { NoiseCrypto.peerIdFromStatic(it.copyNoisePublicKey()).toHex() }
            .distinct()
    }

    // Covers only content this device sent; with 3 targets and tracker entries DELIVERED for 2 of
    // them, the summary reports 2 of 3.
    fun deliverySummaries(circleId: CircleId): List<CircleMessageDeliverySummary> {
        val local = localDeviceSerial()
        return messages(circleId)
            .filter { it.senderDeviceSerial == local }
            .map { content ->
                val targets = targetDevices(content).map { it.first }
                val delivered = deliveryTracker.targets(circleId, content.contentId)
                    .filter { it.status == CircleDeliveryTargetStatus.DELIVERED }
                    .map { it.peerHex }
                    .toSet()
                CircleMessageDeliverySummary(
                    content.contentId.copyBytes().toHex(),
                    content.kind,
                    targets.count(delivered::contains),
                    targets.size,
                )
            }
    }

    fun retry(circleId: CircleId, contentIdHex: String): CircleMessageRetryResult {
        // The id must decode to exactly 16 bytes (32 hex characters); any failed lookup returns 0
        // queued of 0 pending.
        val contentId = contentIdHex.hexBytesOrNull()?.takeIf { it.size == 16 }?.let(::CircleContentId)
            ?: return CircleMessageRetryResult(0, 0)
        val envelope = contentStore.envelope(circleId, contentId) ?: return CircleMessageRetryResult(0, 0)
        // Only content sent by this device is retried.
        val content = messages(circleId).firstOrNull { it.contentId == contentId && it.senderDeviceSerial == localDeviceSerial() }
            ?: return CircleMessageRetryResult(0, 0)
        val transport = CircleTransportCodec.create(CircleTransportKind.CONTENT_ENVELOPE, CircleContentEnvelopeCodec.encode(envelope))
            ?: return CircleMessageRetryResult(0, 0)
        val encoded = CircleTransportCodec.encode(transport)
        val delivered = deliveryTracker.targets(circleId, contentId)
            .filter { it.status == CircleDeliveryTargetStatus.DELIVERED }
            .map { it.peerHex }
            .toSet()
        // Pending targets are those with no DELIVERED entry; targets already delivered are not
        // contacted again.
        val pending = targetDevices(content).filterNot { (peerHex) -> peerHex in delivered }
        var queued = 0
        for ((peerHex, staticPublicKey) in pending) {
            // The attempt id is the first 16 bytes of the SHA-256 of the encoded frame, so it is
            // the same for every peer and every retry of this envelope.
            val attemptId = encoded.sha256().copyOf(16)
            // The direct path counts only if the tracker records it and directSender returns true;
            // otherwise the mesh route is tried.
            if (deliveryTracker.recordQueued(circleId, contentId, peerHex, attemptId) && directSender(peerHex, encoded)) {
                queued += 1
                continue
            }
            // Mesh routing needs peerHex to parse as hex, and its result is recorded as the
            // attempt.
            val routed = peerHex.hexBytesOrNull()?.let { mesh.queueCircleControlMessage(it, staticPublicKey, encoded) }
            if (routed != null && deliveryTracker.recordQueued(circleId, contentId, peerHex, routed)) queued += 1
        }
        // With 3 pending and 2 queued, the caller sees a partial retry.
        return CircleMessageRetryResult(queued = queued, pending = pending.size)
    }

    fun sendText(
        circleId: CircleId,
        text: String,
        nowMs: Long = System.currentTimeMillis(),
    ): CircleMessageSendResult {
        val normalized = text.trim()
        // Text is trimmed first, so whitespace-only input is rejected.
        if (normalized.isEmpty()) return CircleMessageSendResult.INVALID_TEXT
        val body = normalized.encodeToByteArray()
        // The limit counts UTF-8 bytes, not characters: 2000 three-byte characters are 6000 bytes
        // and are rejected.
        if (body.size > 4096) return CircleMessageSendResult.INVALID_TEXT
        return send(circleId, CircleContentKind.TEXT, body, nowMs)
    }

    // A failed route is a retryable Circle delivery state, never an implicit
    // fallback to all-peer broadcast.
    fun sendFileReference(
        circleId: CircleId,
        logicalFileId: ByteArray,
        contentSha256: ByteArray,
        nowMs: Long = System.currentTimeMillis(),
    ): CircleMessageSendResult {
        // Wrong input sizes are reported as STORAGE_UNAVAILABLE, the same result as a failed
        // commit.
        if (logicalFileId.size != 16 || contentSha256.size != 32) return CircleMessageSendResult.STORAGE_UNAVAILABLE
        // If this device already sent a matching reference, retry only the
        // unacknowledged targets with the stored envelope instead of forking
        // one file into two user-visible sends.
        val logicalHex = logicalFileId.toHex()
        val contentHex = contentSha256.toHex()
        // Matches on this device as sender plus the hex of both the logical id and the content
        // hash.
        val existing = fileReferences(circleId).firstOrNull {
            it.localSender && it.logicalFileIdHex == logicalHex && it.contentSha256Hex == contentHex
        }
        if (existing != null) {
            val retry = retry(circleId, existing.contentIdHex)
            // Pending 2 with queued 1 gives DELIVERY_PARTIAL; pending 0, including a retry that
            // found nothing, gives SENT.
            if (retry.pending != 0 && retry.queued != retry.pending) return CircleMessageSendResult.DELIVERY_PARTIAL
            return CircleMessageSendResult.SENT
        }
        // The 48-byte concatenation is the layout that fileReferences parses.
        return send(
            circleId = circleId,
            kind = CircleContentKind.FILE_REFERENCE,
            body = logicalFileId + contentSha256,
            nowMs = nowMs,
        )
    }

    private fun send(
        circleId: CircleId,
        kind: CircleContentKind,
        body: ByteArray,
        nowMs: Long,
    ): CircleMessageSendResult {
        // A circle with no current manifest is treated as unauthorized.
        val manifest = stateStore.currentManifest(circleId) ?: return CircleMessageSendResult.UNAUTHORIZED
        val rootId = CircleRootId(identity.rootIdentityId())
        val localDevice = localDeviceSerial()
        // The local device must appear under this identity's own member entry in the current
        // manifest.
        val isParticipant = manifest.member(rootId)?.devices?.any { it.serial == localDevice } == true
        if (!isParticipant) return CircleMessageSendResult.UNAUTHORIZED
        val epochKey = stateStore.epochKey(circleId, manifest.epoch)
            ?: return CircleMessageSendResult.KEY_UNAVAILABLE
        // The finally block wipes the epoch key on every exit from the try, including its early
        // returns.
        return try {
            val content = CircleContent(
                circleId = circleId,
                epoch = manifest.epoch,
                senderDeviceSerial = localDevice,
                contentId = CircleContentId(NoiseCrypto.secureRandomBytes(16)),
                createdAtMs = nowMs,
                kind = kind,
                body = body,
            )
            // The seal binds the SHA-256 of the encoded manifest and a random 12-byte nonce, and
            // is signed with the identity key.
            val envelope = CircleContentCrypto.seal(
                content = content,
                epochKey = epochKey,
                manifestHash = CircleManifestCodec.encode(manifest).sha256(),
                nonce = NoiseCrypto.secureRandomBytes(12),
                sign = identity::signWithIdentity,
            )
            // Commit the envelope locally before sending it to any target.
            val committed = contentStore.commit(envelope)
            // A failed commit stops before any target is contacted, so nothing is sent without a
            // local copy.
            if (!committed) return CircleMessageSendResult.STORAGE_UNAVAILABLE
            val transport = CircleTransportCodec.create(
                CircleTransportKind.CONTENT_ENVELOPE,
                CircleContentEnvelopeCodec.encode(envelope),
            ) ?: return CircleMessageSendResult.STORAGE_UNAVAILABLE
            val encoded = CircleTransportCodec.encode(transport)
            // Stays true if there are no targets, so a circle with only this device reports SENT.
            var allQueued = true
            for ((peerHex, staticPublicKey) in targetDevices(content)) {
                val attemptId = encoded.sha256()
                    .copyOf(16)
                val direct = deliveryTracker.recordQueued(circleId, content.contentId, peerHex, attemptId, nowMs) &&
                    directSender(peerHex, encoded)
                if (direct) continue
                val messageIdHex = peerHex.hexBytesOrNull()?.let {
                    mesh.queueCircleControlMessage(it, staticPublicKey, encoded)
                }
                // A target counts as queued only when the mesh returned an id and the tracker
                // recorded it.
                val queued = messageIdHex?.let { deliveryTracker.recordQueued(circleId, content.contentId, peerHex, it, nowMs) } == true
                // One failed target makes the whole send DELIVERY_PARTIAL, leaving it for retry.
                if (!queued) allQueued = false
            }
            if (allQueued) CircleMessageSendResult.SENT else CircleMessageSendResult.DELIVERY_PARTIAL
        } finally {
            epochKey.fill(0)
        }
    }

    // The first 16 bytes of SHA-256 over the domain prefix, the signing key and the static key; it
    // is recomputed on each call and is the same for the same keys.
    private fun localDeviceSerial(): DeviceSerial = DeviceSerial(
        (DEVICE_SERIAL_DOMAIN + identity.signingPublicKey() + identity.staticPublicKey())
            .sha256()
            .copyOf(16),
    )

    private fun ByteArray.sha256(): ByteArray = MessageDigest.getInstance("SHA-256").digest(this)

    // Two lowercase hex digits per byte; the byte -1 becomes "ff".
    private fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }

    private fun targetDevices(content: CircleContent): List<Pair<String, ByteArray>> {
        // Targets come from the content's epoch manifest; if that manifest is missing, there are
        // no targets.
        val manifest = stateStore.manifest(content.circleId, content.epoch) ?: return emptyList()
        return manifest.members
            .flatMap(CircleMember::devices)
            .filter { it.serial != content.senderDeviceSerial }
            .map { device ->
                val staticKey = device.copyNoisePublicKey()
                NoiseCrypto.peerIdFromStatic(staticKey).toHex() to staticKey
            }
            .distinctBy { it.first }
    }

    private companion object {
        /**
         * The prefix is hashed ahead of the keys in localDeviceSerial.
         */
        private val DEVICE_SERIAL_DOMAIN = "RenbeRo device serial v1\u0000".encodeToByteArray()
    }

    private fun String.hexBytesOrNull(): ByteArray? = runCatching {
        // Odd length or any non-hex character gives null; both upper and lower case letters are
        // accepted, so "0aFF" decodes to the two bytes 0x0a and 0xff.
        if (length % 2 != 0 || any { !it.isDigit() && it.lowercaseChar() !in 'a'..'f' }) return null
        ByteArray(length / 2) { index ->
            substring(index * 2, index * 2 + 2).toInt(16).toByte()
        }
    }.getOrNull()
}
