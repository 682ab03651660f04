package app.renbero.transfer

import android.content.ContentResolver
import android.net.Uri
import app.renbero.RenbeRoApp
import app.renbero.crypto.Ed25519Keys
import app.renbero.crypto.IdentityKeys
import app.renbero.crypto.PrivateMsgType
import app.renbero.crypto.noise.NoiseCrypto
import app.renbero.dispatch.PeerDeliveryAdapter
import app.renbero.dispatch.PeerEventHandler
import app.renbero.file.FileTransferChannel
import app.renbero.internal.ChunkCipher
import app.renbero.internal.chooseDelivery
import app.renbero.internal.fileIdToHex
import app.renbero.internal.toChunkRanges
import app.renbero.mesh.MeshNode
import app.renbero.mesh.PrivateDeliveryKind
import app.renbero.protocol.hexToBytes
import app.renbero.protocol.toHex
import app.renbero.shared.delivery.PersonDeliveryAttemptStatus
import app.renbero.shared.file.FileAckStatus
import app.renbero.shared.file.FileCancelReason
import app.renbero.shared.file.FileControlDurability
import app.renbero.shared.file.TransferFailure
import app.renbero.shared.file.TransferLifecycle
import app.renbero.shared.file.TransferLiveActivity
import app.renbero.shared.file.TransferLiveReason
import app.renbero.shared.media.MediaKind
import app.renbero.shared.routing.TransportKind
import app.renbero.shared.trust.TrustCapability
import app.galrabex.FileMessageCodec
import assembly.FileAssembler
import filetransfer.ChunkRange
import filetransfer.DurableTransferState
import filetransfer.FileAccept
import filetransfer.FileAck
import filetransfer.FileCancel
import filetransfer.FileChunk
import filetransfer.FileKey
import filetransfer.FileMedia
import filetransfer.FileMessage
import filetransfer.FileOffer
import filetransfer.FileWant
import filetransfer.TransferLiveState
import filetransfer.TransferStateMachine
import filetransfer.TransferTerminalStates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import relay.ChatoffApi
import sending.FileSender
import settings.AppPreferences
import app.renbero.speech.VoiceFileCleaner
import telecom.connection.DeliveredDirectly
import app.renbero.delivery2.SendOverMesh
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.regex.Pattern
import kotlin.math.max
import kotlin.math.min

/**
 * Owns the encrypted file transfer plumbing in both directions: offers, accepts, chunk
 * requests, acknowledgements and the UI snapshots of incoming and outgoing transfers.
 */
class FileTransferService(
    app: RenbeRoApp,
    private val identityKeys: IdentityKeys,
    private val preferences: AppPreferences
) {
    /**
     * Sealed chunks for both directions live in a vault under the no-backup directory, so they are
     * kept out of device backups.
     */
    private val fileVault = FileVault(File(app.noBackupFilesDir, "renbero-file-vault-v1"))
    // Ephemeral circle-video media; emptied at startup.
    private val ephemeralCirclesDir = File(app.noBackupFilesDir, "ephemeral-circles")
    // Ephemeral voice-note recordings; cleaned at startup.
    private val ephemeralVoiceDir = File(app.noBackupFilesDir, "ephemeral-voice")
    // Short-lived copies made for an external share; removed at startup.
    private val externalShareDir = File(app.cacheDir, "external-share")
    // Plaintext attachment working files; removed at startup.
    private val ephemeralAttachmentsDir = File(app.cacheDir, "ephemeral-attachments")
    private val contentResolver: ContentResolver = app.contentResolver
    private val transferStore = TransferStateStore(app, "renbero_file_transfers_secure_v1")
    private val fileSender = FileSender(app.contentResolver, identityKeys, fileVault, transferStore)
    private val fileAssembler = FileAssembler(fileVault)

    /**
     * Null until attachMesh runs; without it, sends go only over a registered direct route and
     * voice notes are refused.
     */
    private var mesh: MeshNode? = null
    private var meshJob: Job? = null
    private var routeJob: Job? = null
    @Volatile
    var deliveryTracker: PeerDeliveryAdapter? = null
    @Volatile
    var deliveryLookup: PeerEventHandler? = null
    @Volatile
    var peerAliasCache: ChatoffApi? = null
    @Volatile
    private var lastTransferEmitMs: Long = 0L
    @Volatile
    private var lastMeshEmitMs: Long = 0L

    /**
     * Keyed by the lowercased peer id. Each entry carries a generation, so a stale sender or an
     * unregister call for a replaced route has no effect.
     */
    private val routeByPeer = ConcurrentHashMap<String, DirectRoute>()
    private val lastAttemptByFile = ConcurrentHashMap<String, Long>()
    private val attemptCountByFile = ConcurrentHashMap<String, Int>()
    private val lastSendAttemptByFile = ConcurrentHashMap<String, Long>()
    /**
     * Written nowhere in this class.
     */
    private val lastSeenByPeer = ConcurrentHashMap<String, Long>()
    private val lastAcceptAttemptByFile = ConcurrentHashMap<String, Long>()
    /** Exact outstanding chunk IDs, so duplicate strict requests do not reopen the sender window. */
    private val chunkClaimsByFile = ConcurrentHashMap<String, MutableSet<Int>>()
    /**
     * Time of the last completion Ack resent per file, which spaces resendCompletionAcks to one
     * per file every 10 s.
     */
    private val lastAckByFile = ConcurrentHashMap<String, Long>()
    private val windowStateByFile = ConcurrentHashMap<String, SenderWindow>()
    /**
     * Highest chunk index the receiver has asked for, used as the outgoing progress figure; a
     * verified Ack sets it to the full chunk count.
     */
    private val ackedChunksByFile = ConcurrentHashMap<String, Int>()
    private val liveRateByKey = ConcurrentHashMap<String, TransferRateEstimator>()
    private val liveActivityByKey = ConcurrentHashMap<String, TransferLiveActivity>()
    /**
     * Counts non-terminal live updates only; terminal snapshots leave it unchanged.
     */
    private val liveSequence = AtomicLong(0L)
    private val waitingPeerCount = AtomicLong(0L)
    private val stalledCount = AtomicLong(0L)
    private val routeChangeCount = AtomicLong(0L)
    /**
     * Written nowhere in this class.
     */
    private val trackedKeys: ConcurrentHashMap.KeySetView<String, Boolean> = ConcurrentHashMap.newKeySet()
    private val routeGenerationCounter = AtomicLong(0L)

    /**
     * Seeded from the durable store, so collectors see saved transfers before any mesh is
     * attached.
     */
    private val _meshState: MutableStateFlow<List<OutgoingTransferSummary>> = MutableStateFlow(buildMeshSnapshot())
    val meshState: StateFlow<List<OutgoingTransferSummary>> = _meshState.asStateFlow()

    private val _transferState: MutableStateFlow<List<IncomingTransferSummary>> = MutableStateFlow(buildTransferSnapshot())
    val transferState: StateFlow<List<IncomingTransferSummary>> = _transferState.asStateFlow()

    // Set when a throttled emit was skipped, so the snapshot is still owed.
    private val transferEmitScheduled = AtomicBoolean(false)
    private val meshEmitScheduled = AtomicBoolean(false)

    /**
     * Plaintext left over from the last run is removed at construction, before any send can pick
     * up stale media.
     */
    init {
        ephemeralCirclesDir.listFiles()?.forEach { it.delete() }
        VoiceFileCleaner.deleteVoiceFiles(ephemeralVoiceDir)
        externalShareDir.deleteRecursively()
        ephemeralAttachmentsDir.deleteRecursively()
    }

    @Throws(IOException::class)
    suspend fun sendCircleVideo(file: File, peerHex: String): FileOffer {
        // Only files directly inside the circle directory are accepted, compared by canonical path
        // so ".." or symlinks cannot point elsewhere.
        if (!file.isFile || file.canonicalFile.parentFile != ephemeralCirclesDir.canonicalFile) {
            throw IllegalArgumentException("invalid ephemeral media source")
        }
        // The source is deleted whether or not the send succeeds, so plaintext video does not
        // outlive the call.
        try {
            return sendFile(Uri.fromFile(file), peerHex, kind = MediaKind.VIDEO_CIRCLE)
        } finally {
            file.delete()
        }
    }

    suspend fun prepareOutgoingFile(
        uri: Uri,
        peerHex: String,
        onProgress: (Long) -> Unit = {},
        kind: MediaKind? = null,
        viewOnce: Boolean = false,
        fileIdBytes: ByteArray?,
        caption: String = "",
        waveform: ByteArray? = null,
        width: Int = 0,
        height: Int = 0,
        sensitive: Boolean = false
    ): FileOffer {
        // Fails before any media work when every transfer leg is switched off and there is no
        // registered direct route.
        if (!isRouteAvailable(peerHex)) {
            throw IllegalArgumentException("all file routes are disabled; enable LAN, BLE/courier or mobile file transfer")
        }
        val media = try {
            withContext(Dispatchers.IO) {
                MediaInspector.inspect(
                    contentResolver, ephemeralAttachmentsDir, uri, kind, viewOnce,
                    caption, waveform, width, height, sensitive
                )
            }
        } catch (e: Exception) {
            // Only an explicitly requested media kind must have media metadata.
            if (kind != null) throw e
            null
        }
        // A fresh file id is 16 random bytes, which matches the 16-byte id the chunk dedup key
        // requires.
        val fileId = fileIdBytes ?: NoiseCrypto.secureRandomBytes(16)
        val offer = fileSender.prepareOffer(fileId, uri, onProgress, media, peerHex)
        // Emitted without throttling, so the new transfer shows up at once.
        _meshState.value = buildMeshSnapshot()
        return offer
    }

    suspend fun openFile(
        fileId: String,
        peerHex: String,
        key: ByteArray? = null,
        incoming: Boolean = true,
        temporary: Boolean = false,
        onProgress: (Long) -> Unit = {}
    ): File = withContext(Dispatchers.IO) {
        // The file assembler opens the sealed chunks, so the blocking work runs on the IO
        // dispatcher.
        fileAssembler.assemble(transferStore, fileId, peerHex, key, incoming, temporary, ephemeralAttachmentsDir, onProgress)
    }

    private fun emitTransferStateNow(expedite: Boolean) {
        emitTransferState(System.currentTimeMillis(), expedite)
    }

    /** Snapshots are emitted at most every 200 ms unless expedited. */
    private fun emitMeshState(expedite: Boolean) {
        val observedAt = System.currentTimeMillis()
        // Throttled callers only flag the snapshot as owed. The 200 ms loop in attachMesh then
        // publishes it, so the last update is not lost.
        if (!expedite && observedAt - lastMeshEmitMs < 200L) {
            meshEmitScheduled.set(true)
            return
        }
        meshEmitScheduled.set(false)
        lastMeshEmitMs = observedAt
        _meshState.value = buildMeshSnapshot()
    }

    private fun effectiveState(state: DurableTransferState, expiresAtMs: Long): DurableTransferState {
        val now = System.currentTimeMillis()
        // A non-final transfer past its expiry is shown as EXPIRED without writing to the store.
        // The shown time never goes backwards.
        if (expiresAtMs <= now && state.lifecycle !in FINAL_LIFECYCLES) {
            return DurableTransferState(TransferLifecycle.EXPIRED, TransferFailure.EXPIRED, max(now, state.updatedAtMs))
        }
        return state
    }

    suspend fun exportForShare(
        fileId: String,
        displayName: String,
        onProgress: (Long) -> Unit = {}
    ): File = withContext(Dispatchers.IO) {
        fileAssembler.export(transferStore, fileId, displayName, externalShareDir, onProgress)
    }

    private fun markOutgoingTransferring(fileId: String) {
        val now = System.currentTimeMillis()
        val stored = transferStore.outgoing(fileId) ?: return
        val state = stored.state
        // Already in TRANSFERRING with no failure, so nothing is written.
        if (state.lifecycle == TransferLifecycle.TRANSFERRING && state.failure == TransferFailure.NONE) return
        // FAILED and PAUSED go back to TRANSFERRING by way of WAITING_ROUTE, as the state machine
        // expects that order.
        if (state.lifecycle == TransferLifecycle.FAILED || state.lifecycle == TransferLifecycle.PAUSED) {
            transferStore.transitionOutgoing(fileId, TransferLifecycle.WAITING_ROUTE, now = now)
        }
        transferStore.transitionOutgoing(fileId, TransferLifecycle.TRANSFERRING, now = now)
    }

    @Throws(IOException::class)
    suspend fun sendVoiceNote(file: File, peerHex: String): FileOffer {
        // Peer ids are 16 hex characters; they are lowercased so that they match the keys in
        // routeByPeer.
        val normalized = peerHex.lowercase(Locale.ROOT)
        if (!PEER_ID_PATTERN.matches(normalized)) {
            throw IllegalArgumentException("invalid peer id")
        }
        if (!file.isFile || file.length() <= 0L ||
            file.canonicalFile.parentFile != ephemeralVoiceDir.canonicalFile
        ) {
            throw IllegalArgumentException("invalid ephemeral voice source")
        }
        try {
            val meshNode = mesh ?: throw IllegalArgumentException("file transfer is not active")
            // A WebRTC direct route skips the mesh block and grant checks here.
            // registerRouteAndSend still checks them whenever a mesh is attached.
            val direct = routeByPeer[normalized]?.transport == TransportKind.WEBRTC_DIRECT
            if (!direct && meshNode.isBlocked(normalized)) {
                throw IllegalArgumentException("recipient is blocked")
            }
            if (!direct && !meshNode.hasGrant(normalized, TrustCapability.FILES)) {
                throw IllegalArgumentException("file permission is not active")
            }
            return sendFile(Uri.fromFile(file), normalized, kind = MediaKind.AUDIO)
        } finally {
            file.delete()
        }
    }

    suspend fun sendFile(
        uri: Uri,
        peerHex: String,
        onProgress: (Long) -> Unit = {},
        kind: MediaKind?,
        viewOnce: Boolean = true,
        caption: String = ""
    ): FileOffer {
        // Plain sends always get a fresh file id, empty waveform and no size, and are not marked
        // sensitive.
        val offer = prepareOutgoingFile(uri, peerHex, onProgress, kind, viewOnce, null, caption, null, 0, 0, false)
        sendOffer(peerHex, offer)
        return offer
    }

    private fun emitTransferState(observedAt: Long, expedite: Boolean) {
        if (!expedite && observedAt - lastTransferEmitMs < 200L) {
            transferEmitScheduled.set(true)
            return
        }
        transferEmitScheduled.set(false)
        lastTransferEmitMs = observedAt
        _transferState.value = buildTransferSnapshot()
    }

    fun sendOffer(peerHex: String, offer: FileOffer): Boolean {
        val stored = transferStore.outgoing(fileIdToHex(offer.fileId))
        var sent = false
        // The offer is sent only to the peer it was stored for. A mismatch or an unknown file
        // returns false without changing any state.
        if (stored != null && stored.peerHex.equals(peerHex, ignoreCase = true)) {
            // An offer with no delivery id cannot be tracked, so it is not sent.
            val refHex = offer.deliveryId?.toHex() ?: return false
            val direct = routeByPeer[peerHex.lowercase(Locale.ROOT)]?.transport == TransportKind.WEBRTC_DIRECT
            var tracker = deliveryTracker
            val circleIdHex = stored.circleIdHex
            // Circle and direct WebRTC sends are not tracked as person deliveries.
            if (circleIdHex != null || direct) tracker = null
            // A person send needs a tracker, and it goes out only if the PLANNED record is taken.
            // Circle and direct sends go out without one.
            if ((circleIdHex != null || direct || tracker != null) &&
                (tracker == null || tracker.record(peerHex, refHex, PersonDeliveryAttemptStatus.PLANNED))
            ) {
                sent = registerRouteAndSend(peerHex, FileMessageCodec.encode(offer), null, false)
                // If the send fails, the failure reason tells "every leg switched off"
                // (POLICY_BLOCKED) apart from "no route right now" (ROUTE_UNAVAILABLE).
                transferStore.transitionOutgoing(
                    fileIdToHex(offer.fileId),
                    if (sent) TransferLifecycle.WAITING_ACCEPT else TransferLifecycle.WAITING_ROUTE,
                    if (sent) {
                        TransferFailure.NONE
                    } else if (!isRouteAvailable(peerHex)) {
                        TransferFailure.POLICY_BLOCKED
                    } else {
                        TransferFailure.ROUTE_UNAVAILABLE
                    }
                )
                tracker?.record(
                    peerHex, refHex,
                    if (sent) PersonDeliveryAttemptStatus.ACCEPTED else PersonDeliveryAttemptStatus.FAILED
                )
                _meshState.value = buildMeshSnapshot()
                // A failed person send over the mesh may be moved to another peer id of the same
                // person. Success there counts as sent.
                if (!sent && stored.circleIdHex == null && !direct) {
                    val alias = peerAliasCache?.aliasFor(peerHex)
                    if (alias != null && redirectToAlias(fileIdToHex(offer.fileId), alias)) {
                        return true
                    }
                }
            }
        }
        return sent
    }

    private fun handleChunk(fromPeerHex: String, chunk: FileChunk): Boolean {
        val fileId = chunk.fileId
        val stored = transferStore.incoming(fileIdToHex(fileId)) ?: return false
        val senderHex = stored.peerHex
        // Chunks are taken only from the peer that made the offer.
        if (!senderHex.equals(fromPeerHex, ignoreCase = true)) return false
        val offer = stored.offer
        // Duplicate deliveries must not regress a complete transfer.
        if (stored.state.lifecycle == TransferLifecycle.COMPLETED) {
            return sendFileMessage(fromPeerHex, FileAck(fileId, FileAckStatus.VERIFIED_COMPLETE, offer.byteCount))
        }
        // Without the content key, from FileKey, the chunk cannot be opened, so it is dropped.
        val contentKey = stored.contentKey ?: return false
        val chunkResult = fileVault.writeChunk(
            contentKey,
            offer.fileId,
            chunk.chunkIndex,
            offer.chunkCount,
            offer.contentSha256,
            chunk.sealedBytes
        )
        val chunkFileIdHex = fileIdToHex(fileId)
        val claims = chunkClaimsByFile[chunkFileIdHex]
        // A delivered chunk leaves the exact outstanding-ID set immediately.
        claims?.remove(chunk.chunkIndex)
        // Any delivered chunk resets the retry backoff in requestMissingChunks to its shortest
        // spacing.
        attemptCountByFile[chunkFileIdHex] = 0
        lastAttemptByFile[chunkFileIdHex] = System.currentTimeMillis()
        // Authentication failure and rejection fail the transfer for good and tell the sender with
        // REJECTED and 0 bytes.
        if (chunkResult == ChunkResult.AUTH_FAILED || chunkResult == ChunkResult.REJECTED) {
            transferStore.transitionIncoming(fileIdToHex(fileId), TransferLifecycle.FAILED, TransferFailure.AUTHENTICATION_FAILED)
            sendFileMessage(fromPeerHex, FileAck(fileId, FileAckStatus.REJECTED, 0L))
            _transferState.value = buildTransferSnapshot()
            return true
        }
        if (chunkResult == ChunkResult.IO_ERROR) {
            transferStore.transitionIncoming(fileIdToHex(fileId), TransferLifecycle.FAILED, TransferFailure.IO_FAILURE)
            sendFileMessage(fromPeerHex, FileAck(fileId, FileAckStatus.REJECTED, 0L))
            _transferState.value = buildTransferSnapshot()
            return true
        }
        if (chunkResult == ChunkResult.QUOTA) {
            transferStore.transitionIncoming(fileIdToHex(fileId), TransferLifecycle.FAILED, TransferFailure.QUOTA_EXCEEDED)
            sendFileMessage(fromPeerHex, FileAck(fileId, FileAckStatus.QUOTA_EXCEEDED, 0L))
            _transferState.value = buildTransferSnapshot()
            return true
        }
        // Example with window 16: requests refill once 8 or fewer chunk ids are still outstanding.
        // Forced requests skip the backoff timer.
        if (fileVault.listChunks(fileId).size != offer.chunkCount) {
            // Refill the request window once half of it has arrived.
            val window = routeWindowSize(senderHex)
            val outstanding = claims?.size ?: 0
            if (window > 0 && outstanding.coerceAtLeast(0) <= window / 2) {
                requestMissingChunks(stored, force = true)
            }
            emitTransferStateNow(expedite = false)
            return true
        }
        // A verified terminal transition is durable before the completion Ack is emitted.
        if (transferStore.transitionIncoming(fileIdToHex(fileId), TransferLifecycle.VERIFYING)) {
            // The digest covers the whole plaintext. The Ack goes out only if the COMPLETED or
            // FAILED state was saved, so a crash cannot leave an Ack for an unsaved result.
            val digestMatches = verifyFileDigest(stored)
            val terminalSaved = transferStore.transitionIncoming(
                fileIdToHex(fileId),
                if (digestMatches) TransferLifecycle.COMPLETED else TransferLifecycle.FAILED,
                if (digestMatches) TransferFailure.NONE else TransferFailure.AUTHENTICATION_FAILED
            )
            if (terminalSaved) {
                sendFileMessage(
                    fromPeerHex,
                    FileAck(
                        fileId,
                        if (digestMatches) FileAckStatus.VERIFIED_COMPLETE else FileAckStatus.REJECTED,
                        if (!digestMatches) 0L else offer.byteCount
                    )
                )
                emitTransferStateNow(expedite = true)
                return true
            }
        }
        return false
    }

    /**
     * Handles a file message received over a registered direct route; the signing key must be
     * the one bound to that route.
     */
    fun acceptSignedMessage(
        peerHex: String,
        signingPublicKey: ByteArray,
        encodedMessage: ByteArray
    ): Boolean {
        val normalized = peerHex.lowercase(Locale.ROOT)
        val route = routeByPeer[normalized]
        // Messages are taken only when the key matches the one saved when the route was
        // registered. Otherwise the message is dropped and false is returned.
        if (route == null || !route.signingPublicKey.contentEquals(signingPublicKey)) return false
        return handleFileMessage(normalized, encodedMessage, signingPublicKey)
    }

    private fun requestMissingChunks(
        stored: StoredIncomingTransfer,
        force: Boolean
    ): Boolean {
        val offer = stored.offer
        val fileIdHex = fileIdToHex(offer.fileId)
        val now = System.currentTimeMillis()
        // An expired offer is marked EXPIRED and nothing is requested.
        if (offer.expiresAtMs <= now) {
            transferStore.transitionIncoming(fileIdHex, TransferLifecycle.EXPIRED, TransferFailure.EXPIRED, now)
            return false
        }
        val lifecycle = stored.state.lifecycle
        if (lifecycle in FINAL_LIFECYCLES || lifecycle == TransferLifecycle.PAUSED) return false
        val attempts = attemptCountByFile[fileIdHex] ?: 0
        val window = routeWindowSize(stored.peerHex)
        // The claim set is created lazily and shared with handleChunk, which removes indices as
        // chunks arrive.
        val claimed = chunkClaimsByFile.getOrPut(fileIdHex) { ConcurrentHashMap.newKeySet() }
        if (!force) {
            val sinceLast = now - (lastAttemptByFile[fileIdHex] ?: 0L)
            // Retry spacing doubles with each unanswered request, capped at 12 s.
            if (sinceLast < min(3000L shl attempts.coerceIn(0, 2), 12000L)) return false
            claimed.clear()
        }
        val missing = missingRanges(offer)
        // Only window minus outstanding chunks may be requested. Example: window 4 with 3 claimed
        // leaves 1 index.
        val budget = window - claimed.size
        val requested: List<ChunkRange> = if (budget <= 0) {
            emptyList()
        } else {
            val indices = ArrayList<Int>(budget)
            collect@ for (range in missing) {
                for (index in range.start until range.start + range.count) {
                    // Indices already claimed are skipped, so a forced refill does not ask again
                    // for chunks that are still in flight.
                    if (index !in claimed) {
                        indices.add(index)
                        if (indices.size == budget) break@collect
                    }
                }
            }
            toChunkRanges(indices)
        }
        if (requested.isEmpty()) return false
        val sent = sendFileMessage(stored.peerHex, FileWant(offer.fileId, requested))
        // Indices are claimed only after the send succeeds. After a failed send they can be
        // requested again at once.
        if (sent) {
            for (range in requested) {
                for (index in range.start until range.start + range.count) {
                    claimed.add(index)
                }
            }
            lastAttemptByFile[fileIdHex] = now
            // The attempt count is capped at 2, which caps the backoff at 12 s.
            attemptCountByFile[fileIdHex] = min(attempts + 1, 2)
            val current = transferStore.incoming(fileIdHex)
            if (current != null) {
                val state = current.state
                // Marks the transfer TRANSFERRING; FAILED and PAUSED go through WAITING_ROUTE
                // first.
                if (!(state.lifecycle == TransferLifecycle.TRANSFERRING && state.failure == TransferFailure.NONE)) {
                    if (state.lifecycle == TransferLifecycle.FAILED || state.lifecycle == TransferLifecycle.PAUSED) {
                        transferStore.transitionIncoming(fileIdHex, TransferLifecycle.WAITING_ROUTE, now = now)
                    }
                    transferStore.transitionIncoming(fileIdHex, TransferLifecycle.TRANSFERRING, now = now)
                }
            }
        } else {
            transferStore.transitionIncoming(fileIdHex, TransferLifecycle.WAITING_ROUTE, TransferFailure.ROUTE_UNAVAILABLE, now)
        }
        // A failed send publishes the state at once, so the UI shows WAITING_ROUTE without delay.
        emitTransferState(now, !sent)
        return sent
    }

    /** Re-sends at most one completion Ack to the peer, at most every 10 s per file. */
    fun resendCompletionAcks(peerHex: String): Int {
        val now = System.currentTimeMillis()
        val candidates = transferStore.allIncoming().asSequence()
            .filter {
                it.peerHex.equals(peerHex, ignoreCase = true) &&
                    it.state.lifecycle == TransferLifecycle.COMPLETED &&
                    it.offer.expiresAtMs > now
            }
            .toCollection(ArrayList())
        // Newest completions come first, so the single Ack allowed goes to the most recent file.
        candidates.sortWith(compareByDescending { it.state.updatedAtMs })
        var sent = 0
        for (stored in candidates) {
            if (sent < 1) {
                val fileIdHex = fileIdToHex(stored.offer.fileId)
                val last = lastAckByFile[fileIdHex]
                // A file acked within the last 10 s is skipped and the next one is tried. The loop
                // goes on until one Ack is sent.
                if (last != null && now - last < 10000L) continue
                val ack = FileAck(stored.offer.fileId, FileAckStatus.VERIFIED_COMPLETE, stored.offer.byteCount)
                if (sendFileMessage(stored.peerHex, ack)) {
                    lastAckByFile[fileIdHex] = now
                    sent++
                }
            }
        }
        return sent
    }

    /** Resumes one unfinished incoming transfer from the peer: re-accepts it or re-requests chunks. */
    fun resumeIncoming(peerHex: String) {
        val now = System.currentTimeMillis()
        val candidates = ArrayList<StoredIncomingTransfer>()
        for (stored in transferStore.allIncoming()) {
            if (!stored.peerHex.equals(peerHex, ignoreCase = true)) continue
            val lifecycle = stored.state.lifecycle
            if (lifecycle in FINAL_LIFECYCLES || lifecycle == TransferLifecycle.PAUSED) continue
            val offer = stored.offer
            if (offer.expiresAtMs <= now) continue
            // With no key yet, the file is re-accepted only if it was accepted before
            // (TRANSFERRING or WAITING_ROUTE). Such re-accepts are spaced 10 s apart per file.
            if (stored.contentKey == null) {
                if (lifecycle !in setOf(TransferLifecycle.TRANSFERRING, TransferLifecycle.WAITING_ROUTE)) continue
                val last = lastAcceptAttemptByFile[fileIdToHex(offer.fileId)]
                if (last != null && now - last < 10000L) continue
            } else if (fileVault.listChunks(offer.fileId).size >= offer.chunkCount) {
                continue
            }
            candidates.add(stored)
        }
        // The oldest-updated candidate is served first, and only one per call.
        candidates.sortedWith(compareBy { it.state.updatedAtMs })
            .asSequence()
            .take(1)
            .count { stored ->
                if (stored.contentKey == null) {
                    val fileId = stored.offer.fileId
                    lastAcceptAttemptByFile[fileIdToHex(fileId)] = now
                    acceptIncoming(fileIdToHex(fileId))
                } else {
                    requestMissingChunks(stored, false)
                }
            }
    }

    /** Re-offers one unfinished outgoing transfer to the peer, at most every 10 s per file. */
    fun resumeOutgoing(peerHex: String) {
        val now = System.currentTimeMillis()
        transferStore.allOutgoing().asSequence()
            .filter {
                it.peerHex.equals(peerHex, ignoreCase = true) &&
                    it.state.lifecycle !in FINAL_LIFECYCLES &&
                    it.offer.expiresAtMs > now
            }
            .sortedWith(compareBy { lastSendAttemptByFile[fileIdToHex(it.offer.fileId)] ?: 0L })
            .filter {
                val last = lastSendAttemptByFile[fileIdToHex(it.offer.fileId)]
                last == null || now - last >= 10000L
            }
            .take(1)
            .count { stored ->
                lastSendAttemptByFile[fileIdToHex(stored.offer.fileId)] = now
                retryOffer(fileIdToHex(stored.offer.fileId))
            }
    }

    /** Moves an unanswered person offer to another peer id of the same person. */
    fun redirectToAlias(fileId: String, aliasPeerHex: String): Boolean {
        val alias = aliasPeerHex.lowercase(Locale.ROOT)
        if (!PEER_ID_PATTERN.matches(alias)) return false
        val stored = transferStore.outgoing(fileId) ?: return false
        // Only unfinished person offers move, and only to a different peer id.
        if (stored.circleIdHex != null || stored.state.lifecycle in FINAL_LIFECYCLES ||
            stored.peerHex.equals(alias, ignoreCase = true)
        ) {
            return false
        }
        val lookup = deliveryLookup ?: return false
        // Both peer ids must belong to one person, as the delivery lookup decides.
        if (!lookup.isSamePerson(stored.peerHex, alias)) return false
        val refHex = stored.offer.deliveryId?.toHex() ?: return false
        val tracker = deliveryTracker ?: return false
        // The attempt to the old peer id is marked FAILED before the copy is saved under the
        // alias.
        if (!tracker.record(stored.peerHex, refHex, PersonDeliveryAttemptStatus.FAILED)) return false
        return try {
            // The transfer is saved again under the alias with the same offer and key. The entry
            // for the old peer is left in the store.
            transferStore.saveOutgoing(
                alias, stored.offer, stored.contentKey, stored.media, stored.circleIdHex,
                stored.logicalFileIdHex, stored.circleEpoch,
                DurableTransferState(TransferLifecycle.WAITING_ROUTE, System.currentTimeMillis())
            )
            sendOffer(alias, stored.offer)
        } catch (e: Exception) {
            false
        }
    }

    fun retryOffer(fileId: String): Boolean {
        val stored = transferStore.outgoing(fileId) ?: return false
        var sent = false
        // With every leg off and no direct route, the transfer waits with POLICY_BLOCKED and no
        // send is tried.
        if (!isRouteAvailable(stored.peerHex)) {
            transferStore.transitionOutgoing(fileId, TransferLifecycle.WAITING_ROUTE, TransferFailure.POLICY_BLOCKED)
            _meshState.value = buildMeshSnapshot()
            return false
        }
        // FAILED and PAUSED are not in this set, so a retry can start them again.
        val finished = setOf(TransferLifecycle.COMPLETED, TransferLifecycle.CANCELLED, TransferLifecycle.EXPIRED)
        if (stored.state.lifecycle !in finished) {
            if (stored.offer.expiresAtMs <= System.currentTimeMillis()) {
                transferStore.transitionOutgoing(fileId, TransferLifecycle.EXPIRED, TransferFailure.EXPIRED)
                _meshState.value = buildMeshSnapshot()
                return false
            }
            val refHex = stored.offer.deliveryId?.toHex() ?: return false
            val direct = routeByPeer[stored.peerHex.lowercase(Locale.ROOT)]?.transport == TransportKind.WEBRTC_DIRECT
            var tracker = deliveryTracker
            val circleIdHex = stored.circleIdHex
            if (circleIdHex != null || direct) tracker = null
            if ((circleIdHex != null || direct || tracker != null) &&
                (tracker == null || tracker.record(stored.peerHex, refHex, PersonDeliveryAttemptStatus.PLANNED))
            ) {
                sent = registerRouteAndSend(stored.peerHex, FileMessageCodec.encode(stored.offer), null, false)
                transferStore.transitionOutgoing(
                    fileId,
                    if (sent) TransferLifecycle.WAITING_ACCEPT else TransferLifecycle.WAITING_ROUTE,
                    if (sent) TransferFailure.NONE else TransferFailure.ROUTE_UNAVAILABLE
                )
                tracker?.record(
                    stored.peerHex, refHex,
                    if (sent) PersonDeliveryAttemptStatus.ACCEPTED else PersonDeliveryAttemptStatus.FAILED
                )
                _meshState.value = buildMeshSnapshot()
                if (!sent && stored.circleIdHex == null && !direct) {
                    val alias = peerAliasCache?.aliasFor(stored.peerHex)
                    if (alias != null && redirectToAlias(fileId, alias)) {
                        return true
                    }
                }
            }
        }
        return sent
    }

    fun sendFileMessage(peerHex: String, message: FileMessage): Boolean {
        val encoded = FileMessageCodec.encode(message)
        var dedupKey: ByteArray? = null
        val chunk = message as? FileChunk
        if (chunk != null) {
            // Chunk dedup key: SHA-256 over domain tag, peer id, file id and chunk index, cut to 8 bytes.
            val fileIdBytes = chunk.fileId.bytes
            val index = chunk.chunkIndex
            // Throws unless the file id is 16 bytes and the index is not negative.
            // handleFileMessage catches this as a RuntimeException.
            require(fileIdBytes.size == 16 && index >= 0)
            val peerId = peerHex.lowercase(Locale.ROOT).hexToBytes()
            require(peerId.size == 8)
            val digest = MessageDigest.getInstance("SHA-256")
            digest.update("renbero-file-chunk-v1\u0000".encodeToByteArray())
            digest.update(peerId)
            digest.update(fileIdBytes)
            digest.update(
                byteArrayOf(
                    (index ushr 24).toByte(),
                    (index ushr 16).toByte(),
                    (index ushr 8).toByte(),
                    index.toByte()
                )
            )
            dedupKey = digest.digest().copyOf(8)
        }
        // FileWant messages get no dedup key, since they are sent as ephemeral messages.
        return registerRouteAndSend(peerHex, encoded, dedupKey, message is FileWant)
    }

    private fun registerRouteAndSend(
        peerHex: String,
        encoded: ByteArray,
        dedupKey: ByteArray?,
        ephemeralRequest: Boolean
    ): Boolean {
        val normalized = peerHex.lowercase(Locale.ROOT)
        // Other non-ephemeral messages get a key hashed over a separate domain tag and the full
        // encoding, so identical resends share one key.
        val messageKey: ByteArray? = if (dedupKey == null) {
            if (ephemeralRequest) {
                null
            } else {
                val peerId = normalized.lowercase(Locale.ROOT).hexToBytes()
                require(peerId.size == 8 && encoded.isNotEmpty())
                val digest = MessageDigest.getInstance("SHA-256")
                digest.update("renbero-file-message-v1\u0000".encodeToByteArray())
                digest.update(peerId)
                digest.update(encoded)
                digest.digest().copyOf(8)
            }
        } else {
            dedupKey
        }
        // A non-WebRTC direct route is used only while BLE or LAN file transfer is allowed.
        val route = routeByPeer[normalized]?.takeIf {
            it.transport == TransportKind.WEBRTC_DIRECT || preferences.fileBleAllowed || preferences.fileLanAllowed
        }
        val directSend: (() -> Boolean)? = if (route != null) {
            { routeByPeer[normalized]?.generation == route.generation && route.sender?.invoke(encoded) == true }
        } else {
            null
        }
        val meshNode = mesh
        // With no mesh, the message goes only over the direct route, and none of the checks below
        // are applied.
        if (meshNode == null) {
            if (directSend == null || !directSend()) return false
        } else {
            val peerId = normalized.hexToBytes()
            val allowWebRtc = preferences.fileWebRtcAllowed
            if (meshNode.isBlocked(peerId.toHex())) return false
            if (!meshNode.hasGrant(peerId.toHex(), TrustCapability.FILES)) {
                // Takes and releases the mesh state lock before the notice is reported.
                synchronized(meshNode.stateLock) {}
                meshNode.reportNotice("File transfer requires an active files consent grant")
                return false
            }
            if (messageKey != null && messageKey.size != 8) return false
            val message = FileMessageCodec.decode(encoded)
            // The message is decoded again to pick its lane. Anything that fails to decode or is
            // larger than 12288 bytes is refused.
            if (message == null || encoded.size > 12288) return false
            val offer = message as? FileOffer
            // An offer is accounted at the full file size, so the planner can budget for the
            // transfer it announces.
            val accountedBytes = offer?.byteCount ?: encoded.size.toLong()
            val isChunk = message is FileChunk
            val kind = if (isChunk) PrivateDeliveryKind.FILE_CHUNK else PrivateDeliveryKind.FILE_CONTROL
            var duplicate = false
            if (isChunk && messageKey != null) {
                // Recently sent chunk keys, bounded to 1024 entries, oldest evicted first.
                val dedup = meshNode.recentChunkDedup
                synchronized(dedup) {
                    require(peerId.size == 8 && messageKey.size == 8)
                    val key = peerId.toHex() + ":" + messageKey.toHex()
                    if (key in dedup.keys) {
                        duplicate = true
                    } else {
                        // At 1024 entries the first key the iterator yields is removed, assuming
                        // an insertion-ordered set. The new key is then added.
                        if (dedup.keys.size >= 1024) {
                            val iterator = dedup.keys.iterator()
                            if (iterator.hasNext()) {
                                iterator.next()
                                iterator.remove()
                            }
                        }
                        dedup.keys.add(key)
                    }
                }
            }
            val plan = meshNode.planPrivateDelivery(
                peerId, kind, encoded.size, accountedBytes, offer?.byteCount, directSend != null
            ) ?: return false
            val decision = chooseDelivery(plan, directSend, allowWebRtc) {
                meshNode.recordDeliveryAttempt(peerId, kind, encoded, accountedBytes, message)
            }
            // Once sent directly there is nothing left to do; any decision other than a mesh send
            // counts as failed.
            if (decision != DeliveredDirectly) {
                val viaMesh = decision as? SendOverMesh ?: return false
                val meshPlan = viaMesh.plan
                // Chunk requests are ephemeral, as a lost request is made again on retry. All
                // other control messages are durable.
                val durability = if (message is FileWant) {
                    FileControlDurability.AUTHENTICATED_EPHEMERAL
                } else {
                    FileControlDurability.DURABLE
                }
                if (durability == FileControlDurability.AUTHENTICATED_EPHEMERAL) {
                    return meshNode.sendEphemeralPrivate(peerId, PrivateMsgType.FILE_TRANSFER, encoded, meshPlan.lane)
                }
                return meshNode.sendPrivate(
                    peerId,
                    PrivateMsgType.FILE_TRANSFER,
                    encoded,
                    "file-" + message::class.simpleName,
                    false,
                    meshPlan,
                    ackRequired = !isChunk || duplicate,
                    duplicate = duplicate,
                    durable = !isChunk,
                    dedupKey = messageKey,
                    replyTo = null
                )
            }
        }
        return true
    }

    private fun handleChunkRequest(peerHex: String, want: FileWant): Boolean {
        val fileId = want.fileId
        val stored = transferStore.outgoing(fileIdToHex(fileId)) ?: return false
        if (!stored.peerHex.equals(peerHex, ignoreCase = true)) return false
        // Requests for finished transfers are answered as handled, but nothing is sent.
        if (stored.state.lifecycle in FINAL_LIFECYCLES) return true
        val offer = stored.offer
        val now = System.currentTimeMillis()
        if (offer.expiresAtMs <= now) {
            transferStore.transitionOutgoing(fileIdToHex(fileId), TransferLifecycle.EXPIRED, TransferFailure.EXPIRED)
            _meshState.value = buildMeshSnapshot()
            return true
        }
        markOutgoingTransferring(fileIdToHex(fileId))
        val hasDirectRoute = routeByPeer.containsKey(peerHex.lowercase(Locale.ROOT))
        val meshNode = mesh
        val hasDirectChannel = meshNode != null && meshNode.hasDirectChannel(peerHex)
        val fastPath = hasDirectRoute || hasDirectChannel
        // The per-request cap is 16 chunks on a direct route or channel, else 4.
        val limit = if (fastPath) 16 else 4
        val ranges = want.ranges
        val chunkCount = offer.chunkCount
        // Requests reaching past the offer's chunk count are ignored entirely.
        val requested: List<Int> = if (chunkCount >= 0 && limit > 0 &&
            ranges.all { it.start < chunkCount && it.start.toLong() + it.count <= chunkCount }
        ) {
            val indices = ArrayList<Int>(limit)
            collect@ for (range in ranges) {
                for (index in range.start until range.start + range.count) {
                    indices.add(index)
                    if (indices.size == limit) break@collect
                }
            }
            indices
        } else {
            emptyList()
        }
        val windowChunks = if (fastPath) {
            16
        } else {
            // Mesh send window: halves on repeated requests or backlog, grows slowly while the receiver advances.
            val state = windowStateByFile.getOrPut(fileIdToHex(fileId)) { SenderWindow().apply { window = 1 } }
            val backlog = mesh?.outboundBacklog() ?: Int.MAX_VALUE
            if (requested.isEmpty()) {
                state.window
            } else {
                val previous = state.lastRequest
                val repeated = previous == requested
                val first = previous?.firstOrNull()
                // The receiver has advanced when the first index of its last request is not in
                // this one.
                val advanced = previous != null && first != null && first !in requested
                // A repeated request or a backlog of 192 or more halves the window. Two advances
                // in a row with a backlog of 64 or less grow it by 1, up to 4.
                if (!repeated && backlog < 192) {
                    if (advanced && backlog <= 64) {
                        if (++state.streak >= 2) {
                            val current = state.window
                            if (current < 4) {
                                state.window = current + 1
                                state.streak = 0
                            }
                        }
                    } else if (backlog > 64) {
                        state.streak = 0
                    }
                } else {
                    state.window = max(state.window / 2, 1)
                    state.streak = 0
                }
                state.lastRequest = requested.toList()
                state.window
            }
        }
        // Mesh sends are cut to the window, 1 to 4 chunks. Direct sends send every chunk
        // requested, up to 16.
        val toSend = if (fastPath) requested else requested.take(windowChunks.coerceIn(1, 4))
        if (toSend.isEmpty()) return false
        val highest = requested.lastOrNull()
        if (highest != null) {
            // Progress is kept at the highest index asked for, capped at chunkCount. It only
            // grows.
            ackedChunksByFile.merge(fileIdToHex(fileId), highest.coerceIn(0, chunkCount)) { a, b -> max(a, b) }
        }
        // Stops at the first chunk that is missing or fails to send, so later chunks wait for the
        // next request.
        val allSent = toSend.all { index ->
            val sealed = fileVault.readChunk(offer.fileId, index)
            sealed != null && sendFileMessage(peerHex, FileChunk(offer.fileId, index, sealed))
        }
        emitMeshState(!allSent)
        return allSent
    }

    private fun verifyFileDigest(stored: StoredIncomingTransfer): Boolean {
        val key = stored.contentKey ?: return false
        val digest = MessageDigest.getInstance("SHA-256")
        val offer = stored.offer
        var written = 0L
        // Every chunk is opened again and hashed in order. A chunk that is missing or fails to
        // open fails the check.
        for (index in 0 until offer.chunkCount) {
            val sealed = fileVault.readChunk(offer.fileId, index) ?: return false
            val plain = try {
                ChunkCipher.open(key, offer.fileId, index, offer.contentSha256, sealed)
            } catch (e: Exception) {
                return false
            }
            digest.update(plain)
            written += plain.size.toLong()
            // The plaintext buffer is zeroed once it has been hashed.
            plain.fill(0)
        }
        // The total byte count must match the offer as well as the digest.
        return written == offer.byteCount && digest.digest().contentEquals(offer.contentSha256)
    }

    fun acceptIncoming(fileId: String): Boolean {
        val stored = transferStore.incoming(fileId) ?: return false
        val state = stored.state
        val lifecycle = state.lifecycle
        if (lifecycle in setOf(TransferLifecycle.CANCELLED, TransferLifecycle.COMPLETED, TransferLifecycle.EXPIRED)) {
            return false
        }
        // These failures are final: unsafe, unauthenticated or rejected content is never accepted
        // again.
        if (lifecycle == TransferLifecycle.FAILED && state.failure in setOf(
                TransferFailure.UNSAFE, TransferFailure.AUTHENTICATION_FAILED, TransferFailure.REJECTED
            )
        ) {
            return false
        }
        val offer = stored.offer
        val now = System.currentTimeMillis()
        if (offer.expiresAtMs <= now) {
            transferStore.transitionIncoming(fileId, TransferLifecycle.EXPIRED, TransferFailure.EXPIRED)
            _transferState.value = buildTransferSnapshot()
            return false
        }
        val senderHex = stored.peerHex
        if (!isRouteAvailable(senderHex)) {
            transferStore.transitionIncoming(fileId, TransferLifecycle.WAITING_ROUTE, TransferFailure.POLICY_BLOCKED)
            _transferState.value = buildTransferSnapshot()
            return false
        }
        // Accepting is refused when the whole file would not fit in the vault's free space.
        if (offer.byteCount > fileVault.availableBytes()) {
            transferStore.transitionIncoming(fileId, TransferLifecycle.FAILED, TransferFailure.QUOTA_EXCEEDED)
            _transferState.value = buildTransferSnapshot()
            return false
        }
        if (lifecycle == TransferLifecycle.FAILED) {
            transferStore.transitionIncoming(fileId, TransferLifecycle.WAITING_ROUTE)
        }
        val missing = missingRanges(offer)
        // The accept lists the ranges still missing, so a resumed transfer only gets what it
        // lacks.
        val accept = FileAccept(offer.fileId, fileVault.availableBytes(), missing)
        // The transfer moves to TRANSFERRING before the accept is sent. A failed send moves it
        // back to WAITING_ROUTE.
        if (transferStore.transitionIncoming(fileId, TransferLifecycle.TRANSFERRING)) {
            val sent = registerRouteAndSend(senderHex, FileMessageCodec.encode(accept), null, false)
            transferStore.transitionIncoming(
                fileId,
                if (!sent) TransferLifecycle.WAITING_ROUTE else TransferLifecycle.TRANSFERRING,
                if (sent) TransferFailure.NONE else TransferFailure.ROUTE_UNAVAILABLE
            )
            _transferState.value = buildTransferSnapshot()
            return sent
        }
        return false
    }

    fun bindToCircle(circleEpoch: Int, fileId: String, circleIdHex: String, logicalFileIdHex: String): Boolean {
        val stored = transferStore.outgoing(fileId) ?: return false
        val boundCircle = stored.circleIdHex
        // A transfer already bound may be saved again only for the same circle and the same
        // logical file id.
        if (boundCircle != null) {
            if (boundCircle != circleIdHex.lowercase(Locale.ROOT)) return false
            if (stored.logicalFileIdHex != logicalFileIdHex.lowercase(Locale.ROOT)) return false
        }
        var bound = false
        // Read again just before saving, so the write keeps the latest state.
        val current = transferStore.outgoing(fileId)
        if (current != null) {
            try {
                transferStore.saveOutgoing(
                    current.peerHex,
                    current.offer,
                    current.contentKey,
                    current.media,
                    circleIdHex.lowercase(Locale.ROOT),
                    logicalFileIdHex.lowercase(Locale.ROOT),
                    circleEpoch,
                    current.state
                )
                bound = true
            } catch (e: Exception) {
                // A failed write leaves the transfer unbound.
            }
        }
        if (bound) {
            _meshState.value = buildMeshSnapshot()
        }
        return bound
    }

    /**
     * Registers a direct route to the peer and returns its generation. Every transport change
     * bumps [routeChangeCount].
     */
    fun registerDirectRoute(
        peerHex: String,
        signingPublicKey: ByteArray,
        transport: TransportKind,
        resendOffers: Boolean,
        sender: ((ByteArray) -> Boolean)?
    ): Long {
        // The id is checked before it is lowercased, so any hex case is accepted.
        if (!PEER_ID_PATTERN.matches(peerHex)) {
            throw IllegalArgumentException("invalid peer id")
        }
        // Ed25519 public keys are 32 bytes.
        if (signingPublicKey.size != 32) {
            throw IllegalArgumentException("invalid Ed25519 public key")
        }
        val normalized = peerHex.lowercase(Locale.ROOT)
        // The generation is taken before the transport check, so a rejected transport still uses
        // up a number.
        val generation = routeGenerationCounter.incrementAndGet()
        require(transport in setOf(TransportKind.LOCAL_LAN, TransportKind.P2P_WIFI, TransportKind.WEBRTC_DIRECT))
        val previous = routeByPeer.put(
            normalized,
            DirectRoute(generation, signingPublicKey.copyOf(), transport, sender)
        )
        // A first registration counts as a change, since the previous transport is null.
        if (previous?.transport != transport) {
            routeChangeCount.incrementAndGet()
        }
        if (resendOffers) {
            // Every pending offer to this peer is sent again. There is no 10 s spacing here,
            // unlike resumeOutgoing.
            val pending = transferStore.allOutgoing().filter {
                it.peerHex.equals(normalized, ignoreCase = true) &&
                    it.state.lifecycle !in FINAL_LIFECYCLES &&
                    it.offer.expiresAtMs > System.currentTimeMillis()
            }
            for (stored in pending) {
                val sent = registerRouteAndSend(normalized, FileMessageCodec.encode(stored.offer), null, false)
                transferStore.transitionOutgoing(
                    fileIdToHex(stored.offer.fileId),
                    if (sent) TransferLifecycle.WAITING_ACCEPT else TransferLifecycle.WAITING_ROUTE,
                    if (sent) TransferFailure.NONE else TransferFailure.ROUTE_UNAVAILABLE
                )
            }
        }
        _meshState.value = buildMeshSnapshot()
        return generation
    }

    fun attachMesh(meshNode: MeshNode, scope: CoroutineScope) {
        mesh = meshNode
        // Mesh messages carry no signing key, so offers are verified against the mesh peer
        // registry.
        meshNode.fileMessageHandler = { peerHex, encoded -> handleFileMessage(peerHex, encoded, null) }
        // Jobs from an earlier attach are cancelled, so one collector and one ticker run at a
        // time.
        meshJob?.cancel(null)
        meshJob = scope.launch {
            meshNode.connectedPeers.collect { peerHex ->
                resumeOutgoing(peerHex)
                resumeIncoming(peerHex)
            }
        }
        routeJob?.cancel(null)
        routeJob = scope.launch {
            while (isActive) {
                // Every 200 ms, any snapshot a throttled emit skipped is published.
                delay(200L)
                if (transferEmitScheduled.get()) emitTransferStateNow(expedite = true)
                if (meshEmitScheduled.get()) emitMeshState(expedite = true)
            }
        }
        // The first snapshots read the store and vault, so they are built on the IO dispatcher.
        scope.launch(Dispatchers.IO) {
            _transferState.value = buildTransferSnapshot()
            _meshState.value = buildMeshSnapshot()
        }
    }

    fun cancelFile(fileId: String): Boolean {
        val stored = transferStore.outgoing(fileId) ?: return false
        val id = stored.offer.fileId
        val lifecycle = stored.state.lifecycle
        if (lifecycle == TransferLifecycle.COMPLETED) return false
        if (lifecycle == TransferLifecycle.EXPIRED) return false
        // The state is saved as CANCELLED before the peer is told, so a failed notice still leaves
        // the transfer cancelled.
        if (!transferStore.transitionOutgoing(fileId, TransferLifecycle.CANCELLED)) return false
        // Send errors are caught, so cancelling never throws. The result only says whether the
        // peer was told.
        val sent = runCatching {
            registerRouteAndSend(
                stored.peerHex,
                FileMessageCodec.encode(FileCancel(id, FileCancelReason.USER_CANCELLED)),
                null,
                false
            )
        }.getOrDefault(false)
        // Vault data is removed even if the cancel message was not sent.
        runCatching { fileVault.remove(id) }
        forgetFile(fileId)
        _meshState.value = buildMeshSnapshot()
        return sent
    }

    /** Per-iteration chunk budget for the peer: 16 on a usable direct link or channel, else 4. */
    private fun routeWindowSize(peerHex: String): Int {
        val routed = routeByPeer[peerHex.lowercase(Locale.ROOT)]
        if (routed != null) {
            // Any direct route gives 16 for WebRTC. Other direct routes give 16 only while BLE or
            // LAN is allowed.
            if (routed.transport == TransportKind.WEBRTC_DIRECT) {
                return 16
            }
            if (preferences.fileBleAllowed || preferences.fileLanAllowed) {
                return 16
            }
        }
        val meshNode = mesh
        // Without a mesh direct channel, the mesh budget is 4.
        if (meshNode == null || !meshNode.hasDirectChannel(peerHex)) {
            return 4
        }
        return 16
    }

    /**
     * Flushes per-transfer window and throughput history so these maps do not grow with every
     * file ever transferred.
     */
    private fun forgetFile(fileIdHex: String) {
        windowStateByFile.remove(fileIdHex)
        ackedChunksByFile.remove(fileIdHex)
        liveRateByKey.remove("O:$fileIdHex")
        liveRateByKey.remove("I:$fileIdHex")
        liveActivityByKey.remove("O:$fileIdHex")
        liveActivityByKey.remove("I:$fileIdHex")
    }

    /** Removes an outgoing transfer and its vault data. */
    fun deleteFile(fileId: String) {
        transferStore.outgoing(fileId)?.let { fileVault.remove(it.offer.fileId) }
        transferStore.removeOutgoing(fileId)
        forgetFile(fileId)
        _meshState.value = buildMeshSnapshot()
    }

    /** Deletes one transient private-share copy; all other file namespaces stay untouched. */
    fun deleteExternalShareFile(file: File) {
        val owned = runCatching {
            // Only files directly inside the share directory are deleted, compared by canonical
            // path. A path error counts as not owned.
            file.canonicalFile.parentFile == externalShareDir.canonicalFile
        }.getOrDefault(false)
        if (owned && file.exists()) file.delete()
    }

    /** Removes an incoming transfer and its vault data. */
    fun removeCompletedFile(fileId: String) {
        transferStore.incoming(fileId)?.let { fileVault.remove(it.offer.fileId) }
        transferStore.removeIncoming(fileId)
        lastAttemptByFile.remove(fileId)
        chunkClaimsByFile.remove(fileId)
        forgetFile(fileId)
        _transferState.value = buildTransferSnapshot()
    }

    /** Drops the peer's direct route if it still has the given generation. */
    fun unregisterDirectRoute(generation: Long, peerHex: String) {
        val normalized = peerHex.lowercase(Locale.ROOT)
        var removed = false
        // The generation is checked inside computeIfPresent, so a newer route registered at the
        // same time is not removed.
        routeByPeer.computeIfPresent(normalized) { _, route ->
            if (route.generation == generation) {
                removed = true
                null
            } else {
                route
            }
        }
        if (removed) {
            routeChangeCount.incrementAndGet()
        }
    }

    /** True when this peer has a leg usable for file transfer. */
    fun isRouteAvailable(recipientPeerHex: String?): Boolean {
        // A registered direct route counts as available even when every preference is off.
        if (recipientPeerHex != null && routeByPeer.containsKey(recipientPeerHex.lowercase(Locale.ROOT))) {
            return true
        }
        return preferences.fileBleAllowed || preferences.fileLanAllowed ||
            preferences.fileWebRtcAllowed || preferences.prefs.getBoolean("allow_cellular_files", false) ||
            preferences.fileMeshAllowed
    }

    /**
     * Applies one encoded file message from the peer. Without a [signingPublicKey], an offer is
     * verified against the key the mesh registry holds for the peer.
     */
    fun handleFileMessage(peerHex: String, encoded: ByteArray, signingPublicKey: ByteArray?): Boolean {
        val message = FileMessageCodec.decode(encoded) ?: return false
        val fileIdHex = fileIdToHex(message.fileId)
        try {
            // Files marked as tombstoned for this peer are ignored but reported as handled, so a
            // retransmission is not reprocessed.
            if (transferStore.isTombstoned(peerHex, fileIdHex)) return true
            return when (message) {
                is FileOffer -> {
                    // Expired offers and offers whose sender id is not the sending peer are
                    // refused.
                    if (message.expiresAtMs <= System.currentTimeMillis() ||
                        !message.senderId.toHex().equals(peerHex, ignoreCase = true)
                    ) {
                        return false
                    }
                    val senderKey = signingPublicKey
                        ?: mesh?.peerRegistry?.find(peerHex.hexToBytes())?.signingPublicKey
                        ?: return false
                    // The signature is checked over the codec's signing bytes before anything is
                    // saved.
                    if (!Ed25519Keys.verify(senderKey, FileMessageCodec.signingBytes(message, false), message.signature)) {
                        return false
                    }
                    val offerIdHex = fileIdToHex(message.fileId)
                    val existing = transferStore.incoming(offerIdHex)
                    var accepted = true
                    if (existing == null) {
                        transferStore.saveIncoming(
                            peerHex, message, null, null,
                            DurableTransferState(TransferLifecycle.WAITING_ACCEPT, System.currentTimeMillis())
                        )
                        val size = message.byteCount
                        // Non-empty offers up to 1 MiB (1048576 bytes) are accepted at once,
                        // unless "auto_accept_small_files" is turned off.
                        if (preferences.prefs.getBoolean("auto_accept_small_files", true) &&
                            size > 0L && size <= 1048576L
                        ) {
                            acceptIncoming(offerIdHex)
                        }
                    } else if (existing.peerHex.equals(peerHex, ignoreCase = true) &&
                        FileMessageCodec.encode(existing.offer).contentEquals(encoded)
                    ) {
                        if (existing.state.lifecycle == TransferLifecycle.COMPLETED) {
                            sendFileMessage(peerHex, FileAck(message.fileId, FileAckStatus.VERIFIED_COMPLETE, message.byteCount))
                        }
                    } else {
                        accepted = false
                    }
                    if (accepted) {
                        _transferState.value = buildTransferSnapshot()
                    }
                    accepted
                }
                is FileAccept -> {
                    val stored = transferStore.outgoing(fileIdToHex(message.fileId))
                    if (stored == null || !stored.peerHex.equals(peerHex, ignoreCase = true)) return false
                    // Accepts for final or paused transfers are handled but ignored.
                    if (stored.state.lifecycle in FINAL_LIFECYCLES || stored.state.lifecycle == TransferLifecycle.PAUSED) {
                        return true
                    }
                    if (stored.offer.expiresAtMs <= System.currentTimeMillis()) {
                        transferStore.transitionOutgoing(
                            fileIdToHex(message.fileId), TransferLifecycle.EXPIRED, TransferFailure.EXPIRED
                        )
                        _meshState.value = buildMeshSnapshot()
                        return true
                    }
                    markOutgoingTransferring(fileIdToHex(message.fileId))
                    val media = stored.media
                    if (media != null) {
                        // Media metadata is sent before the key.
                        sendFileMessage(stored.peerHex, FileMedia(stored.offer.fileId, media))
                    }
                    sendFileMessage(stored.peerHex, FileKey(stored.offer.fileId, stored.contentKey))
                    _meshState.value = buildMeshSnapshot()
                    true
                }
                is FileMedia -> {
                    val stored = transferStore.incoming(fileIdToHex(message.fileId))
                    if (stored == null || !stored.peerHex.equals(peerHex, ignoreCase = true) ||
                        message.media.mimeType != stored.offer.mimeType
                    ) {
                        return false
                    }
                    transferStore.saveIncoming(stored.peerHex, stored.offer, stored.contentKey, message.media, stored.state)
                    _transferState.value = buildTransferSnapshot()
                    true
                }
                is FileWant -> handleChunkRequest(peerHex, message)
                is FileChunk -> handleChunk(peerHex, message)
                is FileAck -> {
                    val stored = transferStore.outgoing(fileIdToHex(message.fileId))
                    if (stored == null || !stored.peerHex.equals(peerHex, ignoreCase = true)) return false
                    val ackFileIdHex = fileIdToHex(message.fileId)
                    // The transfer completes only when the byte count matches the offer. A
                    // VERIFIED_COMPLETE Ack with another count counts as an authentication
                    // failure.
                    if (message.status == FileAckStatus.VERIFIED_COMPLETE && message.receivedBytes == stored.offer.byteCount) {
                        // Moves through VERIFYING to COMPLETED, keeping the state machine's order.
                        transferStore.transitionOutgoing(ackFileIdHex, TransferLifecycle.VERIFYING)
                        transferStore.transitionOutgoing(ackFileIdHex, TransferLifecycle.COMPLETED)
                    } else {
                        val failure = when (message.status) {
                            FileAckStatus.VERIFIED_COMPLETE -> TransferFailure.AUTHENTICATION_FAILED
                            FileAckStatus.REJECTED -> TransferFailure.REJECTED
                            FileAckStatus.QUOTA_EXCEEDED -> TransferFailure.QUOTA_EXCEEDED
                            FileAckStatus.UNSAFE -> TransferFailure.UNSAFE
                            FileAckStatus.EXPIRED -> TransferFailure.EXPIRED
                        }
                        transferStore.transitionOutgoing(
                            ackFileIdHex,
                            if (failure == TransferFailure.EXPIRED) TransferLifecycle.EXPIRED else TransferLifecycle.FAILED,
                            failure
                        )
                    }
                    if (message.status == FileAckStatus.VERIFIED_COMPLETE) {
                        // Progress is set to full on any VERIFIED_COMPLETE status, even when the
                        // byte count does not match.
                        ackedChunksByFile[ackFileIdHex] = stored.offer.chunkCount
                    }
                    // Only person transfers, not circle ones, report to the delivery tracker.
                    val personRef = stored.offer.deliveryId?.toHex()?.takeIf { stored.circleIdHex == null }
                    if (personRef != null) {
                        deliveryTracker?.record(
                            peerHex, personRef,
                            if (message.status == FileAckStatus.VERIFIED_COMPLETE &&
                                message.receivedBytes == stored.offer.byteCount
                            ) {
                                PersonDeliveryAttemptStatus.ACKNOWLEDGED
                            } else {
                                PersonDeliveryAttemptStatus.FAILED
                            }
                        )
                    }
                    windowStateByFile.remove(ackFileIdHex)
                    _meshState.value = buildMeshSnapshot()
                    true
                }
                is FileCancel -> {
                    val cancelFileIdHex = fileIdToHex(message.fileId)
                    val incoming = transferStore.incoming(cancelFileIdHex)
                        ?.takeIf { it.peerHex.equals(peerHex, ignoreCase = true) }
                    val outgoing = transferStore.outgoing(cancelFileIdHex)
                        ?.takeIf { it.peerHex.equals(peerHex, ignoreCase = true) }
                    if (incoming == null && outgoing == null) return false
                    // Completed and expired transfers are left as they are.
                    if (incoming?.state?.lifecycle == TransferLifecycle.COMPLETED ||
                        outgoing?.state?.lifecycle == TransferLifecycle.COMPLETED
                    ) {
                        return true
                    }
                    if (incoming?.state?.lifecycle == TransferLifecycle.EXPIRED ||
                        outgoing?.state?.lifecycle == TransferLifecycle.EXPIRED
                    ) {
                        return true
                    }
                    // Either direction that fails to save CANCELLED stops the cleanup and returns
                    // false.
                    if (incoming != null && !transferStore.transitionIncoming(cancelFileIdHex, TransferLifecycle.CANCELLED)) {
                        return false
                    }
                    if (outgoing != null && !transferStore.transitionOutgoing(cancelFileIdHex, TransferLifecycle.CANCELLED)) {
                        return false
                    }
                    runCatching { fileVault.remove(message.fileId) }
                    chunkClaimsByFile.remove(cancelFileIdHex)
                    lastAttemptByFile.remove(cancelFileIdHex)
                    windowStateByFile.remove(cancelFileIdHex)
                    forgetFile(cancelFileIdHex)
                    _transferState.value = buildTransferSnapshot()
                    _meshState.value = buildMeshSnapshot()
                    true
                }
                is FileKey -> {
                    val keyFileIdHex = fileIdToHex(message.fileId)
                    val stored = transferStore.incoming(keyFileIdHex)
                    if (stored == null || !stored.peerHex.equals(peerHex, ignoreCase = true)) return false
                    val knownKey = stored.contentKey
                    // A key that differs from the one already stored is refused, so the content
                    // key cannot be swapped part way.
                    if (knownKey != null && !knownKey.contentEquals(message.contentKey)) return false
                    if (stored.offer.expiresAtMs <= System.currentTimeMillis()) return true
                    val lifecycle = stored.state.lifecycle
                    if (lifecycle == TransferLifecycle.COMPLETED) {
                        return sendFileMessage(
                            stored.peerHex,
                            FileAck(stored.offer.fileId, FileAckStatus.VERIFIED_COMPLETE, stored.offer.byteCount)
                        )
                    }
                    if (lifecycle in FINAL_LIFECYCLES) return true
                    // A key that arrives before this side accepted is refused.
                    if (stored.contentKey == null && stored.state.lifecycle == TransferLifecycle.WAITING_ACCEPT) {
                        return false
                    }
                    val hadKey = stored.contentKey != null
                    val paused = stored.state.lifecycle == TransferLifecycle.PAUSED
                    var state = stored.state
                    if (!paused) {
                        val current = state
                        // If the state machine throws, the state stays as it was and the key is
                        // still saved.
                        state = runCatching {
                            TransferStateMachine.transition(
                                current,
                                TransferLifecycle.TRANSFERRING,
                                max(System.currentTimeMillis(), current.updatedAtMs),
                                TransferFailure.NONE
                            )
                        }.getOrDefault(current)
                    }
                    val updated = stored.copy(contentKey = message.contentKey, state = state)
                    transferStore.saveIncoming(updated.peerHex, updated.offer, updated.contentKey, updated.media, updated.state)
                    // A paused transfer keeps its key but requests nothing.
                    if (paused) {
                        _transferState.value = buildTransferSnapshot()
                        return true
                    }
                    // An empty file needs no chunks: it is verified and finished as soon as the
                    // key arrives.
                    if (updated.offer.chunkCount == 0) {
                        if (!transferStore.transitionIncoming(fileIdToHex(message.fileId), TransferLifecycle.VERIFYING)) {
                            return false
                        }
                        val digestMatches = verifyFileDigest(updated)
                        if (!transferStore.transitionIncoming(
                                fileIdToHex(message.fileId),
                                if (!digestMatches) TransferLifecycle.FAILED else TransferLifecycle.COMPLETED,
                                if (digestMatches) TransferFailure.NONE else TransferFailure.AUTHENTICATION_FAILED
                            )
                        ) {
                            return false
                        }
                        sendFileMessage(
                            updated.peerHex,
                            FileAck(
                                updated.offer.fileId,
                                if (digestMatches) FileAckStatus.VERIFIED_COMPLETE else FileAckStatus.REJECTED,
                                0L
                            )
                        )
                    } else {
                        // The first key forces an immediate request. A repeated key waits for the
                        // backoff.
                        requestMissingChunks(updated, !hadKey)
                    }
                    _transferState.value = buildTransferSnapshot()
                    true
                }
            }
        } catch (e: RuntimeException) {
            return false
        }
    }

    /** True when the vault can hold the given number of copies of the sealed file. */
    fun hasQuotaFor(copies: Int, fileId: String): Boolean {
        if (copies <= 0) return false
        val stored = transferStore.incoming(fileId) ?: return false
        val offer = stored.offer
        val byteCount = offer.byteCount
        val chunkCount = offer.chunkCount
        var required: Long? = null
        if (byteCount >= 0L && chunkCount >= 0 && copies > 0) {
            try {
                // Each sealed chunk carries a 16-byte authentication tag.
                required = Math.multiplyExact(
                    Math.addExact(byteCount, Math.multiplyExact(chunkCount.toLong(), 16L)),
                    copies.toLong()
                )
            } catch (e: ArithmeticException) {
                // Overflow means the file cannot fit.
            }
        }
        return required != null && required <= fileVault.availableBytes()
    }

    private fun liveMetrics(
        key: String,
        peerHex: String,
        bytes: Long,
        totalBytes: Long,
        lifecycle: TransferLifecycle,
        windowChunks: Int
    ): TransferLiveMetrics {
        val estimator = liveRateByKey.getOrPut(key) {
            TransferRateEstimator().apply { last = TransferRateEstimate(0L, null) }
        }
        val now = System.currentTimeMillis()
        val estimate = synchronized(estimator) {
            require(totalBytes >= 0L && now >= 0L)
            // Progress is clamped to the range 0 to totalBytes.
            val confirmed = bytes.coerceIn(0L, totalBytes)
            if (estimator.startedAt == null) {
                estimator.startedAt = now
            }
            val previous = estimator.lastBytes
            // Progress going backwards only ages the last estimate.
            if (confirmed < previous) {
                estimator.aged(estimator.last, now, totalBytes)
            } else {
                if (confirmed > previous) {
                    estimator.lastProgressAt = now
                }
                estimator.lastBytes = confirmed
                // At completion the confirmed age is reset to 0.
                val next = if (confirmed == totalBytes) {
                    estimator.sample(confirmed, totalBytes, now).copy(confirmedAgeMs = 0L)
                } else if (estimator.firstBytes == null && confirmed > 0L) {
                    estimator.firstBytes = confirmed
                    estimator.firstAt = now
                    estimator.aged(estimator.last, now, totalBytes)
                } else {
                    estimator.aged(estimator.sample(confirmed, totalBytes, now), now, totalBytes)
                }
                estimator.last = next
                next
            }
        }
        val transport = routeByPeer[peerHex.lowercase(Locale.ROOT)]?.transport
        val meshNode = mesh
        var meshLinks = 0
        if (meshNode != null) {
            val health = meshNode.health()
            val centralLinks = health.central?.connectedCount ?: 0
            meshLinks = (health.peripheral?.connectedCount ?: 0) + centralLinks
        }
        val channel = when (transport) {
            TransportKind.LOCAL_LAN -> FileTransferChannel.LOCAL_LAN
            TransportKind.P2P_WIFI -> FileTransferChannel.P2P_WIFI
            TransportKind.WEBRTC_DIRECT -> FileTransferChannel.WEBRTC_DIRECT
            else -> {
                val currentMesh = mesh
                if (currentMesh != null && currentMesh.hasDirectChannel(peerHex)) {
                    FileTransferChannel.L2CAP_COC
                } else if (meshLinks <= 0 && lifecycle != TransferLifecycle.TRANSFERRING) {
                    FileTransferChannel.WAITING
                } else {
                    FileTransferChannel.BLE_MESH
                }
            }
        }
        val ageMs = estimate.confirmedAgeMs
        if (ageMs < 0L) {
            throw IllegalArgumentException("negative confirmed-progress age")
        }
        val live = if (lifecycle in TransferTerminalStates.lifecycles) {
            TransferLiveState(TransferLiveActivity.TERMINAL, TransferLiveReason.TERMINAL, 0L)
        } else {
            when (lifecycle) {
                TransferLifecycle.WAITING_ACCEPT ->
                    TransferLiveState(TransferLiveActivity.WAITING_PEER, TransferLiveReason.AWAITING_ACCEPTANCE, ageMs)
                TransferLifecycle.WAITING_ROUTE ->
                    TransferLiveState(TransferLiveActivity.WAITING_PEER, TransferLiveReason.WAITING_ROUTE, ageMs)
                TransferLifecycle.TRANSFERRING, TransferLifecycle.VERIFYING ->
                    // No confirmed progress for 4 s means recovery, for 12 s a stall.
                    if (ageMs >= 12000L) {
                        TransferLiveState(TransferLiveActivity.STALLED, TransferLiveReason.NO_CONFIRMED_PROGRESS, ageMs)
                    } else if (ageMs >= 4000L) {
                        TransferLiveState(TransferLiveActivity.RECOVERING, TransferLiveReason.TRANSPORT_RECOVERY, ageMs)
                    } else {
                        TransferLiveState(TransferLiveActivity.ACTIVE, TransferLiveReason.NONE, ageMs)
                    }
                TransferLifecycle.PAUSED ->
                    TransferLiveState(TransferLiveActivity.PAUSED_BY_USER, TransferLiveReason.USER_PAUSED, ageMs)
                TransferLifecycle.COMPLETED, TransferLifecycle.CANCELLED,
                TransferLifecycle.EXPIRED, TransferLifecycle.FAILED ->
                    throw IllegalStateException("terminal lifecycle handled above")
                else ->
                    TransferLiveState(TransferLiveActivity.ACTIVE, TransferLiveReason.PREPARING, ageMs)
            }
        }
        // The sequence advances only for non-terminal updates.
        liveSequence.updateAndGet { previous ->
            if (live.activity == TransferLiveActivity.TERMINAL) previous else previous + 1
        }
        val activity = live.activity
        if (activity == TransferLiveActivity.TERMINAL) {
            // Terminal entries are removed, so the activity map does not keep finished transfers.
            liveActivityByKey.remove(key)
        } else {
            val previous = liveActivityByKey.put(key, activity)
            val current = live.activity
            if (previous != current) {
                // Counted by ordinal: values 2 and 3 of TransferLiveActivity are counted on entry.
                when (current.ordinal) {
                    2 -> waitingPeerCount.incrementAndGet()
                    3 -> stalledCount.incrementAndGet()
                }
            }
        }
        return TransferLiveMetrics(
            bytes.coerceIn(0L, totalBytes),
            estimate.bytesPerSecond,
            estimate.etaMs,
            channel,
            windowChunks.coerceIn(1, 4),
            live.activity,
            live.reason,
            live.ageMs
        )
    }

    private fun buildTransferSnapshot(): List<IncomingTransferSummary> =
        transferStore.allIncoming().map { stored ->
            val offer = stored.offer
            val chunks = fileVault.listChunks(offer.fileId)
            val state = stored.state
            val effective = effectiveState(state, offer.expiresAtMs)
            var receivedBytes = 0L
            for (index in chunks) {
                // A chunk's size is what remains of the file after its offset, capped at
                // chunkSize. Example: 10000 bytes with 4096-byte chunks gives 4096, 4096 and 1808.
                receivedBytes += (offer.byteCount - index.toLong() * offer.chunkSize).coerceIn(0L, offer.chunkSize)
            }
            val fileIdHex = fileIdToHex(offer.fileId)
            val media = stored.media
            val waveform = media?.waveform?.copyOf() ?: ByteArray(0)
            val live = liveMetrics(
                "I:" + fileIdToHex(offer.fileId),
                stored.peerHex,
                receivedBytes,
                offer.byteCount,
                effective.lifecycle,
                1
            )
            IncomingTransferSummary(
                fileIdHex,
                stored.peerHex,
                offer.displayName,
                offer.byteCount,
                chunks.size,
                offer.chunkCount,
                offer.mimeType,
                media?.kind,
                media?.durationMs ?: 0L,
                waveform,
                media?.caption ?: "",
                media?.thumbnailHash?.toHex(),
                media?.width ?: 0,
                media?.height ?: 0,
                media != null && media.viewOnce,
                offer.contentSha256.toHex(),
                offer.createdAtMs,
                offer.deliveryId?.toHex(),
                effective.lifecycle,
                effective.failure,
                state.updatedAtMs,
                live
            )
        }

    private fun buildMeshSnapshot(): List<OutgoingTransferSummary> =
        transferStore.allOutgoing().map { stored ->
            val offer = stored.offer
            val effective = effectiveState(stored.state, offer.expiresAtMs)
            val fileIdHex = fileIdToHex(offer.fileId)
            val acked = ackedChunksByFile[fileIdHex]
            // Sent bytes are the acked chunks times chunkSize, capped at the file size.
            val sentBytes = ((acked ?: 0).coerceIn(0, offer.chunkCount).toLong() * offer.chunkSize)
                .coerceAtMost(offer.byteCount)
            val media = stored.media
            val window = windowStateByFile[fileIdToHex(offer.fileId)]
            val live = liveMetrics(
                "O:" + fileIdToHex(offer.fileId),
                stored.peerHex,
                sentBytes,
                offer.byteCount,
                effective.lifecycle,
                window?.window ?: 1
            )
            OutgoingTransferSummary(
                fileIdToHex(offer.fileId),
                offer.contentSha256.toHex(),
                stored.peerHex,
                offer.displayName,
                offer.mimeType,
                offer.byteCount,
                offer.chunkCount,
                offer.createdAtMs,
                offer.expiresAtMs,
                effective.lifecycle,
                effective.failure,
                stored.state.updatedAtMs,
                media?.kind,
                media?.caption ?: "",
                media?.thumbnailHash?.toHex(),
                media?.width ?: 0,
                media?.height ?: 0,
                media != null && media.viewOnce,
                stored.circleIdHex,
                stored.logicalFileIdHex,
                stored.circleEpoch,
                live
            )
        }

    /** Contiguous runs of chunk indices not yet in the vault. */
    private fun missingRanges(offer: FileOffer): ArrayList<ChunkRange> {
        val held = fileVault.listChunks(offer.fileId).toHashSet()
        val ranges = ArrayList<ChunkRange>()
        var start = 0
        while (start < offer.chunkCount) {
            // Skips held chunks, then measures the next run of missing ones. Example: 6 chunks
            // with 1 and 2 held give ranges (0,1) and (3,3).
            while (start < offer.chunkCount && start in held) start++
            if (start >= offer.chunkCount) break
            var end = start
            while (end < offer.chunkCount && end !in held) end++
            ranges.add(ChunkRange(start, end - start))
            start = end
        }
        return ranges
    }

    companion object {
        @JvmField
        val FINAL_LIFECYCLES: Set<TransferLifecycle> = setOf(
            TransferLifecycle.COMPLETED,
            TransferLifecycle.CANCELLED,
            TransferLifecycle.EXPIRED
        )

        @JvmField
        val PEER_ID_PATTERN = Regex("[0-9a-fA-F]{16}")

        private val FILE_ID_PATTERN: Pattern = Pattern.compile("[0-9a-fA-F]{32}")
    }
}
