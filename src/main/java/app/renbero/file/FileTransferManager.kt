/*
 * Runs both sides of a peer-to-peer encrypted file protocol. The sender prepares a signed offer.
 * The receiver stores and accepts it. The sender answers the accept with the media descriptor and
 * content key. The receiver then asks for missing chunks in windows, and a verified file ends in a
 * completion Ack. State changes are written through FileTransferSecretStore and sealed chunks live
 * in FileChunkVault; after changes, the incoming and outgoing StateFlows are rebuilt by listing
 * those stores, at most once per 200 ms unless expedited. Messages leave through
 * registerRouteAndSend, which uses a registered direct route and, once bind has supplied a
 * MeshEngine, hands the bytes to the engine. Messages arrive through handle or receiveDirect.
 * In-memory maps hold per-file retry timing, outstanding chunk claims and the mesh send window,
 * and they start empty with each instance.
 */
package app.renbero.file

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import app.renbero.crypto.Ed25519Keys
import app.renbero.crypto.IdentityKeys
import app.renbero.crypto.noise.NoiseCrypto
import app.renbero.mesh.MeshEngine
import app.renbero.prefs.AppPrefs
import app.renbero.protocol.hexToBytes
import app.renbero.protocol.toHex
import app.renbero.shared.file.ChunkRange
import app.renbero.shared.file.DurableTransferState
import app.renbero.shared.file.FileAccept
import app.renbero.shared.file.FileAck
import app.renbero.shared.file.FileAckStatus
import app.renbero.shared.file.FileCancel
import app.renbero.shared.file.FileCancelReason
import app.renbero.shared.file.FileChunk
import app.renbero.shared.file.FileId
import app.renbero.shared.file.FileKey
import app.renbero.shared.file.FileMedia
import app.renbero.shared.file.FileOffer
import app.renbero.shared.file.FileProtocolCodec
import app.renbero.shared.file.FileTransferMessage
import app.renbero.shared.file.FileWant
import app.renbero.shared.file.TransferFailure
import app.renbero.shared.file.TransferLifecycle
import app.renbero.shared.file.TransferStateMachine
import app.renbero.shared.routing.TransportKind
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
import app.renbero.sync.AttachmentSyncCandidate
import app.renbero.sync.VaultSyncCodec
import java.io.File
import java.io.FileOutputStream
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
class FileTransferManager(
    app: Context,
    internal val identity: IdentityKeys,
    private val preferences: AppPrefs
) {
    /**
     * Sealed chunks of both directions are kept here, in a directory excluded from backup. Its
     * availableBytes gates acceptIncoming and hasCapacityForForwardCopies.
     */
    internal val vault = FileChunkVault(File(app.noBackupFilesDir, "renbero-file-vault-v1"), VAULT_QUOTA_BYTES)
    // Ephemeral circle-video media; emptied at startup.
    private val ephemeralCirclesDir = File(app.noBackupFilesDir, "ephemeral-circles")
    // Ephemeral voice-note recordings; cleaned at startup.
    private val ephemeralVoiceDir = File(app.noBackupFilesDir, "ephemeral-voice")
    // Short-lived copies made for an external share; removed at startup.
    private val externalShareDir = File(app.cacheDir, "external-share")
    // Plaintext attachment working files; removed at startup.
    private val ephemeralAttachmentsDir = File(app.cacheDir, "ephemeral-attachments")
    private val contentResolver: ContentResolver = app.contentResolver
    /**
     * Durable transfer records. Lifecycle changes below go through it, and both snapshots are
     * rebuilt by listing it.
     */
    internal val secrets = FileTransferSecretStore(app)
    /**
     * Builds the offer for prepareForQueue from a content URI; it shares this class's vault and
     * record store.
     */
    private val fileSender = OutgoingFilePreparer(app.contentResolver, identity, vault, secrets)
    /**
     * Called by prepareForwardForQueue with the source offer and key and the new offer and key.
     */
    internal val forwarder = SecureFileForwarder(vault)

    /**
     * Null until bind and again after unbind. registerRouteAndSend reads it once into a local, so
     * its null check and its send use the same engine.
     */
    @Volatile
    internal var engine: MeshEngine? = null
    /**
     * Collector of the engine's events; cancelled and replaced on each bind.
     */
    private var meshJob: Job? = null
    /**
     * The 200 ms ticker started by bind.
     */
    private var routeJob: Job? = null
    /**
     * Scope passed to bind. When it is null, scheduleExternalShareCleanup deletes at once instead
     * of waiting.
     */
    private var boundScope: CoroutineScope? = null
    /** While set, a mesh session start resends only completion acks, and neither it nor the ticker resends offers or chunk requests. */
    @Volatile
    internal var fieldSuppressAutomaticResume: Boolean = false
    /**
     * Time of the last incoming snapshot emit, compared with 200 ms in emitTransferState.
     */
    @Volatile
    private var lastTransferEmitMs: Long = 0L
    @Volatile
    private var lastMeshEmitMs: Long = 0L

    /**
     * Direct routes keyed by lowercase peer hex. Each lookup lowercases first, so mixed-case ids
     * reach one entry.
     */
    private val routeByPeer = ConcurrentHashMap<String, DirectRoute>()
    /**
     * Per incoming file, the time chunks were last requested or last arrived. requestMissingChunks
     * measures its backoff from it.
     */
    private val lastAttemptByFile = ConcurrentHashMap<String, Long>()
    /**
     * Unanswered chunk requests per incoming file, from 0 to 2. Each arriving chunk resets it to
     * 0.
     */
    private val attemptCountByFile = ConcurrentHashMap<String, Int>()
    /**
     * Per outgoing file, the time resumeOutgoingOffers last re-offered it. It sets the 10 s
     * spacing and the oldest-first order.
     */
    private val lastSendAttemptByFile = ConcurrentHashMap<String, Long>()
    private val lastSeenByPeer = ConcurrentHashMap<String, Long>()
    /**
     * Per incoming file, the time resumeIncomingRequests last re-sent an accept, so accepts go at
     * most once per 10 s.
     */
    private val lastAcceptAttemptByFile = ConcurrentHashMap<String, Long>()
    /** Exact outstanding chunk IDs, so duplicate strict requests do not reopen the sender window. */
    private val chunkClaimsByFile = ConcurrentHashMap<String, MutableSet<Int>>()
    /**
     * Per incoming file, the time resumeIncomingCompletionAcks last sent a completion Ack.
     */
    private val lastAckByFile = ConcurrentHashMap<String, Long>()
    /**
     * Mesh send window per outgoing file. It is dropped on any Ack, on cancel and on delete, so a
     * later request starts again at a window of 1.
     */
    private val windowStateByFile = ConcurrentHashMap<String, SenderWindow>()
    /**
     * Per outgoing file, the highest index a peer's request reached, merged with max. A
     * VERIFIED_COMPLETE Ack sets it to the chunk count.
     */
    private val ackedChunksByFile = ConcurrentHashMap<String, Int>()
    private val routeChangeCount = AtomicLong(0L)
    private val trackedKeys: ConcurrentHashMap.KeySetView<String, Boolean> = ConcurrentHashMap.newKeySet()
    /**
     * Source of route generations. Each attach takes the next value, so no two routes in a process
     * share one.
     */
    private val routeGenerationCounter = AtomicLong(0L)

    /**
     * Built during construction, so it needs vault and secrets, which are declared above it.
     * Moving this line above them would read fields that are not yet initialised.
     */
    private val _meshState: MutableStateFlow<List<OutgoingTransferSummary>> = MutableStateFlow(buildMeshSnapshot())
    val outgoing: StateFlow<List<OutgoingTransferSummary>> = _meshState.asStateFlow()

    private val _transferState: MutableStateFlow<List<IncomingTransferSummary>> = MutableStateFlow(buildTransferSnapshot())
    val incoming: StateFlow<List<IncomingTransferSummary>> = _transferState.asStateFlow()

    // Set when a throttled emit was skipped, so the snapshot is still owed.
    private val transferEmitScheduled = AtomicBoolean(false)
    private val meshEmitScheduled = AtomicBoolean(false)

    /**
     * Clears leftovers of earlier runs. The circle and voice directories lose only their top-level
     * files, while the share and attachment directories are removed with everything in them.
     */
    init {
        ephemeralCirclesDir.listFiles()?.forEach { it.delete() }
        ephemeralVoiceDir.listFiles()?.forEach { it.delete() }
        externalShareDir.deleteRecursively()
        ephemeralAttachmentsDir.deleteRecursively()
    }

    /**
     * Only a regular file sitting directly in ephemeralCirclesDir is accepted, compared by
     * canonical path, so a path through '..' or a link is judged by where it really lands. The
     * file is deleted whether prepare succeeds or throws. prepare also queues the offer, so the
     * returned offer may already have been sent.
     */
    @Throws(IOException::class)
    suspend fun prepareEphemeralFile(file: File, peerHex: String): FileOffer {
        if (!file.isFile || file.canonicalFile.parentFile != ephemeralCirclesDir.canonicalFile) {
            throw IllegalArgumentException("invalid ephemeral media source")
        }
        try {
            return prepare(Uri.fromFile(file), peerHex)
        } finally {
            file.delete()
        }
    }

    /** Prepares a signed, sealed offer for the peer without sending it; [queuePreparedOffer] sends it. */
    suspend fun prepareForQueue(
        uri: Uri,
        peerHex: String,
        logicalFileId: ByteArray? = null,
        onProgress: (FilePreparationProgress) -> Unit = {}
    ): FileOffer {
        // Refused before any preparation work when neither a direct route nor any file leg is
        // allowed; see isRouteAvailable.
        if (!isRouteAvailable(peerHex)) {
            throw IllegalArgumentException("all file routes are disabled; enable LAN, BLE/courier or mobile file transfer")
        }
        // The preparer draws a fresh 16-byte file id, which matches the 16-byte id the chunk
        // dedup key requires.
        val offer = fileSender.prepare(uri, peerHex.lowercase(Locale.ROOT), null, logicalFileId, onProgress)
        // Set directly rather than through the throttle, so the new outgoing record appears
        // without waiting for the ticker.
        _meshState.value = buildMeshSnapshot()
        return offer
    }

    private fun emitTransferStateNow(expedite: Boolean) {
        emitTransferState(System.currentTimeMillis(), expedite)
    }

    /** Snapshots are emitted at most every 200 ms unless expedited. */
    private fun emitMeshState(expedite: Boolean) {
        // A skipped emit only sets meshEmitScheduled, and bind's ticker calls again with expedite
        // on its next pass. Example: with changes at 1000 ms and 1150 ms, the second only sets the
        // flag, and the ticker publishes it by about 1350 ms.
        val observedAt = System.currentTimeMillis()
        if (!expedite && observedAt - lastMeshEmitMs < 200L) {
            meshEmitScheduled.set(true)
            return
        }
        meshEmitScheduled.set(false)
        lastMeshEmitMs = observedAt
        _meshState.value = buildMeshSnapshot()
    }

    /**
     * Expiry for display only: a non-final record past expiresAtMs is shown as EXPIRED, but
     * nothing is written to the store. The timestamp takes max(now, updatedAtMs), so a stored time
     * ahead of the clock is not moved backward.
     */
    private fun effectiveState(state: DurableTransferState, expiresAtMs: Long): DurableTransferState {
        val now = System.currentTimeMillis()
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
        // Opening the sealed chunks is blocking work, so it runs on the IO dispatcher. Only a
        // completed, verified incoming file is written out.
        val stored = secrets.getIncoming(fileId) ?: throw IllegalArgumentException("incoming file not found")
        // verifyComplete decrypts every chunk once here, and the loop below decrypts them again to
        // write the copy.
        require(stored.state.lifecycle == TransferLifecycle.COMPLETED && verifyComplete(stored)) {
            "incoming file is incomplete or failed authentication"
        }
        val key = requireNotNull(stored.contentKey)
        require(externalShareDir.mkdirs() || externalShareDir.isDirectory) { "cannot create share directory" }
        // Path separators in the name become '_', so 'a/b.txt' is written as 'a_b.txt' inside
        // externalShareDir, and a blank name becomes file.bin. FileOutputStream overwrites an
        // existing file of the same name.
        val target = File(externalShareDir, displayName.replace('/', '_').replace('\\', '_').ifBlank { "file.bin" })
        var written = 0L
        try {
            FileOutputStream(target).use { output ->
                for (index in 0 until stored.offer.chunkCount) {
                    val sealed = requireNotNull(vault.readSealed(stored.offer.fileId, index)) { "missing encrypted chunk" }
                    val plain = FileChunkCrypto.open(key, stored.offer.fileId, index, stored.offer.contentSha256, sealed)
                    output.write(plain)
                    written += plain.size
                    // Each plaintext chunk is wiped after it is written, and onProgress receives
                    // the running byte total.
                    plain.fill(0)
                    onProgress(written)
                }
            }
        } catch (exception: Exception) {
            // A partial copy is deleted before the error propagates, so a failed export does not
            // leave a truncated file behind.
            target.delete()
            throw exception
        }
        target
    }

    /**
     * Moves an outgoing record to TRANSFERRING when an accept or chunk request arrives. A record
     * already healthy in TRANSFERRING is left alone, and a FAILED or PAUSED one steps through
     * WAITING_ROUTE first, as requestMissingChunks does on the incoming side.
     */
    private fun markOutgoingTransferring(fileId: String) {
        val now = System.currentTimeMillis()
        val stored = secrets.get(fileId) ?: return
        val state = stored.state
        if (state.lifecycle == TransferLifecycle.TRANSFERRING && state.failure == TransferFailure.NONE) return
        if (state.lifecycle == TransferLifecycle.FAILED || state.lifecycle == TransferLifecycle.PAUSED) {
            secrets.updateOutgoingState(fileId, TransferLifecycle.WAITING_ROUTE, nowMs = now)
        }
        secrets.updateOutgoingState(fileId, TransferLifecycle.TRANSFERRING, nowMs = now)
    }

    /**
     * Prepares the offer and at once tries to send it. The offer is returned even when the send
     * failed, and that outcome is kept in the stored state.
     */
    suspend fun prepare(
        uri: Uri,
        peerHex: String,
        onProgress: (FilePreparationProgress) -> Unit = {}
    ): FileOffer {
        // Plain sends always get a fresh file id and no logical id.
        val offer = prepareForQueue(uri, peerHex, null, onProgress)
        queuePreparedOffer(peerHex, offer)
        return offer
    }

    /**
     * Same 200 ms throttle as emitMeshState, applied to the incoming snapshot. Callers pass their
     * own timestamp, so requestMissingChunks can reuse its now.
     */
    private fun emitTransferState(observedAt: Long, expedite: Boolean) {
        if (!expedite && observedAt - lastTransferEmitMs < 200L) {
            transferEmitScheduled.set(true)
            return
        }
        transferEmitScheduled.set(false)
        lastTransferEmitMs = observedAt
        _transferState.value = buildTransferSnapshot()
    }

    /**
     * Sends only when a stored record exists for this file id and names the same peer, ignoring
     * case; otherwise nothing changes and the result is false. After a send attempt the record
     * becomes WAITING_ACCEPT. On failure it becomes WAITING_ROUTE, with POLICY_BLOCKED when no leg
     * is allowed and ROUTE_UNAVAILABLE when a leg is allowed but the send failed.
     */
    fun queuePreparedOffer(peerHex: String, offer: FileOffer): Boolean {
        val stored = secrets.get(fileIdToHex(offer.fileId))
        var sent = false
        if (stored != null && stored.peerHex.equals(peerHex, ignoreCase = true)) {
            run {
                sent = registerRouteAndSend(peerHex, FileProtocolCodec.encode(offer), null, false)
                secrets.updateOutgoingState(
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
                _meshState.value = buildMeshSnapshot()
            }
        }
        return sent
    }

    /**
     * Stores one chunk from the offer's own sender, then asks for more chunks, reports a failure,
     * or verifies and finishes the file. The result is false for an unknown file, the wrong
     * sender, a missing key, or a file that could not enter VERIFYING.
     */
    private fun handleChunk(fromPeerHex: String, chunk: FileChunk): Boolean {
        val fileId = chunk.fileId
        val stored = secrets.getIncoming(fileIdToHex(fileId)) ?: return false
        val senderHex = stored.peerHex
        if (!senderHex.equals(fromPeerHex, ignoreCase = true)) return false
        val offer = stored.offer
        // Duplicate deliveries must not regress a complete transfer.
        if (stored.state.lifecycle == TransferLifecycle.COMPLETED) {
            return sendFileMessage(fromPeerHex, FileAck(fileId, FileAckStatus.VERIFIED_COMPLETE, offer.byteCount))
        }
        // Chunks that arrive before the FileKey cannot be opened or checked, so they are dropped.
        val contentKey = stored.contentKey ?: return false
        val chunkResult = vault.putVerified(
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
        // Any arrival counts as progress. The attempt counter returns to 0 and the backoff clock
        // restarts, so the next unforced request waits the base 3 s.
        attemptCountByFile[chunkFileIdHex] = 0
        lastAttemptByFile[chunkFileIdHex] = System.currentTimeMillis()
        // A chunk that fails authentication or conflicts with a stored one fails the whole
        // transfer. The sender gets a REJECTED Ack, which marks its record FAILED with REJECTED.
        if (chunkResult == VaultPutResult.AuthenticationFailed || chunkResult == VaultPutResult.Conflict) {
            secrets.updateIncomingState(fileIdToHex(fileId), TransferLifecycle.FAILED, TransferFailure.AUTHENTICATION_FAILED)
            sendFileMessage(fromPeerHex, FileAck(fileId, FileAckStatus.REJECTED, 0L))
            _transferState.value = buildTransferSnapshot()
            return true
        }
        if (chunkResult == VaultPutResult.IoFailure) {
            secrets.updateIncomingState(fileIdToHex(fileId), TransferLifecycle.FAILED, TransferFailure.IO_FAILURE)
            sendFileMessage(fromPeerHex, FileAck(fileId, FileAckStatus.REJECTED, 0L))
            _transferState.value = buildTransferSnapshot()
            return true
        }
        // Quota exhaustion sends QUOTA_EXCEEDED instead, which the sender records as
        // TransferFailure.QUOTA_EXCEEDED.
        if (chunkResult == VaultPutResult.QuotaExceeded) {
            secrets.updateIncomingState(fileIdToHex(fileId), TransferLifecycle.FAILED, TransferFailure.QUOTA_EXCEEDED)
            sendFileMessage(fromPeerHex, FileAck(fileId, FileAckStatus.QUOTA_EXCEEDED, 0L))
            _transferState.value = buildTransferSnapshot()
            return true
        }
        if (vault.presentChunkIndices(fileId).size != offer.chunkCount) {
            // Refill the request window once half of it has arrived.
            val window = routeWindowSize(senderHex)
            // Example: with a 16-chunk window and 8 claims left, 8 <= 16 / 2, so a forced request
            // tops the window back up; with 9 claims left nothing is sent. Forcing skips the
            // backoff and keeps the remaining claims.
            val outstanding = claims?.size ?: 0
            if (window > 0 && outstanding.coerceAtLeast(0) <= window / 2) {
                requestMissingChunks(stored, force = true)
            }
            // Throttled, because partial progress arrives once per chunk.
            emitTransferStateNow(expedite = false)
            return true
        }
        // A verified terminal transition is durable before the completion Ack is emitted.
        if (secrets.updateIncomingState(fileIdToHex(fileId), TransferLifecycle.VERIFYING)) {
            // verifyComplete decrypts every chunk again and compares the total length and SHA-256
            // with the offer, so a full set of individually valid chunks can still fail here.
            val digestMatches = verifyComplete(stored)
            val terminalSaved = secrets.updateIncomingState(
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
        // Reached when the record could not enter VERIFYING or the terminal state could not be
        // saved; no Ack is sent in either case.
        return false
    }

    /**
     * Handles a file message received over a registered direct route; the signing key must be
     * the one bound to that route.
     */
    fun receiveDirect(
        peerHex: String,
        signingPublicKey: ByteArray,
        encodedMessage: ByteArray
    ): Boolean {
        val normalized = peerHex.lowercase(Locale.ROOT)
        val route = routeByPeer[normalized]
        // The message is dropped unless a route is registered and its key matches byte for byte.
        // That key is then passed on, so an offer is checked against it rather than against the
        // mesh registry.
        if (route == null || !route.signingPublicKey.contentEquals(signingPublicKey)) return false
        return handle(normalized, encodedMessage, signingPublicKey)
    }

    /**
     * Sends one FileWant for up to the route's window of missing chunks that are not already
     * claimed, and records them as claimed. Unforced calls wait out the backoff and then clear all
     * claims, treating earlier requests as lost. Forced calls keep the claims and fill only the
     * free slots. Example: window 4, claims {2, 3}, chunks 0 to 5 missing; the budget is 2 and the
     * request is the range (0, 2).
     */
    private fun requestMissingChunks(
        stored: StoredIncomingTransfer,
        force: Boolean
    ): Boolean {
        val offer = stored.offer
        val fileIdHex = fileIdToHex(offer.fileId)
        val now = System.currentTimeMillis()
        // An expired offer is marked EXPIRED in the store and nothing is requested.
        if (offer.expiresAtMs <= now) {
            secrets.updateIncomingState(fileIdHex, TransferLifecycle.EXPIRED, TransferFailure.EXPIRED, now)
            return false
        }
        val lifecycle = stored.state.lifecycle
        if (lifecycle in FINAL_LIFECYCLES || lifecycle == TransferLifecycle.PAUSED) return false
        val attempts = attemptCountByFile[fileIdHex] ?: 0
        val window = routeWindowSize(stored.peerHex)
        val claimed = chunkClaimsByFile.getOrPut(fileIdHex) { ConcurrentHashMap.newKeySet() }
        if (!force) {
            val sinceLast = now - (lastAttemptByFile[fileIdHex] ?: 0L)
            // Retry spacing doubles with each unanswered request, capped at 12 s.
            if (sinceLast < min(3000L shl attempts.coerceIn(0, 2), 12000L)) return false
            // Once the wait has passed, earlier claims count as lost and every missing chunk is
            // eligible again.
            claimed.clear()
        }
        val missing = missingRanges(offer)
        val budget = window - claimed.size
        val requested: List<ChunkRange> = if (budget <= 0) {
            emptyList()
        } else {
            val indices = ArrayList<Int>(budget)
            collect@ for (range in missing) {
                for (index in range.startIndex until range.startIndex + range.count) {
                    if (index !in claimed) {
                        indices.add(index)
                        if (indices.size == budget) break@collect
                    }
                }
            }
            toChunkRanges(indices)
        }
        // Nothing is sent when every slot is taken or nothing is missing, and the attempt counter
        // and clock are left unchanged.
        if (requested.isEmpty()) return false
        val sent = sendFileMessage(stored.peerHex, FileWant(offer.fileId, requested))
        if (sent) {
            // Claims are added only after a successful send, so a failed send leaves the slots
            // free for the next try.
            for (range in requested) {
                for (index in range.startIndex until range.startIndex + range.count) {
                    claimed.add(index)
                }
            }
            lastAttemptByFile[fileIdHex] = now
            // Capped at 2, which bounds the backoff shift above.
            attemptCountByFile[fileIdHex] = min(attempts + 1, 2)
            val current = secrets.getIncoming(fileIdHex)
            if (current != null) {
                val state = current.state
                // Records the move to TRANSFERRING unless the record is already healthy there.
                // FAILED and PAUSED records go back to WAITING_ROUTE first.
                if (!(state.lifecycle == TransferLifecycle.TRANSFERRING && state.failure == TransferFailure.NONE)) {
                    if (state.lifecycle == TransferLifecycle.FAILED || state.lifecycle == TransferLifecycle.PAUSED) {
                        secrets.updateIncomingState(fileIdHex, TransferLifecycle.WAITING_ROUTE, nowMs = now)
                    }
                    secrets.updateIncomingState(fileIdHex, TransferLifecycle.TRANSFERRING, nowMs = now)
                }
            }
        } else {
            // A failed send is shown as WAITING_ROUTE with ROUTE_UNAVAILABLE. The ticker's filter
            // picks up such records again.
            secrets.updateIncomingState(fileIdHex, TransferLifecycle.WAITING_ROUTE, TransferFailure.ROUTE_UNAVAILABLE, now)
        }
        // Expedited only on failure, so a route problem shows at once while ordinary progress
        // stays throttled.
        emitTransferState(now, !sent)
        return sent
    }

    /** Re-sends at most [limit] completion Acks to the peer, at most every 10 s per file. */
    fun resumeIncomingCompletionAcks(peerHex: String, limit: Int): Int {
        val now = System.currentTimeMillis()
        val candidates = secrets.listIncoming().asSequence()
            .filter {
                it.peerHex.equals(peerHex, ignoreCase = true) &&
                    it.state.lifecycle == TransferLifecycle.COMPLETED &&
                    it.offer.expiresAtMs > now
            }
            .toCollection(ArrayList())
        // Newest completions come first, so the Acks allowed go to the most recent files.
        candidates.sortWith(compareByDescending { it.state.updatedAtMs })
        var sent = 0
        for (stored in candidates) {
            if (sent < limit) {
                val fileIdHex = fileIdToHex(stored.offer.fileId)
                val last = lastAckByFile[fileIdHex]
                // A file acked within the last 10 s is skipped and the next one is tried. The loop
                // goes on until the limit of Acks is sent.
                if (last != null && now - last < 10000L) continue
                val ack = FileAck(stored.offer.fileId, FileAckStatus.VERIFIED_COMPLETE, stored.offer.byteCount)
                // The 10 s clock starts only after a successful send, so a failed Ack can be tried
                // again on the next call.
                if (sendFileMessage(stored.peerHex, ack)) {
                    lastAckByFile[fileIdHex] = now
                    sent++
                }
            }
        }
        return sent
    }

    /** Resumes up to [limit] unfinished incoming transfers from the peer: re-accepts them or re-requests chunks. */
    fun resumeIncomingRequests(peerHex: String, limit: Int): Int {
        val now = System.currentTimeMillis()
        val candidates = ArrayList<StoredIncomingTransfer>()
        for (stored in secrets.listIncoming()) {
            if (!stored.peerHex.equals(peerHex, ignoreCase = true)) continue
            val lifecycle = stored.state.lifecycle
            if (lifecycle in FINAL_LIFECYCLES || lifecycle == TransferLifecycle.PAUSED) continue
            val offer = stored.offer
            if (offer.expiresAtMs <= now) continue
            // Without a key, only records the user already accepted, left in TRANSFERRING or
            // WAITING_ROUTE, get their accept re-sent, at most once per 10 s. WAITING_ACCEPT
            // records are never accepted from here.
            if (stored.contentKey == null) {
                if (lifecycle !in setOf(TransferLifecycle.TRANSFERRING, TransferLifecycle.WAITING_ROUTE)) continue
                val last = lastAcceptAttemptByFile[fileIdToHex(offer.fileId)]
                if (last != null && now - last < 10000L) continue
            } else if (vault.presentChunkIndices(offer.fileId).size >= offer.chunkCount) {
                continue
            }
            candidates.add(stored)
        }
        // The oldest-updated candidates are served first, and only [limit] per call.
        return candidates.sortedWith(compareBy { it.state.updatedAtMs })
            .asSequence()
            .take(limit)
            .count { stored ->
                if (stored.contentKey == null) {
                    val fileId = stored.offer.fileId
                    // The time is stored before the attempt, so a failed accept also waits 10 s
                    // before the next try.
                    lastAcceptAttemptByFile[fileIdToHex(fileId)] = now
                    acceptIncoming(fileIdToHex(fileId))
                } else {
                    // Unforced, so the backoff decides whether anything goes out; count adds only
                    // the calls that returned true.
                    requestMissingChunks(stored, false)
                }
            }
    }

    /** Re-offers up to [limit] unfinished outgoing transfers to the peer, at most every 10 s per file. */
    fun resumeOutgoingOffers(peerHex: String, limit: Int): Int {
        val now = System.currentTimeMillis()
        return secrets.list().asSequence()
            .filter {
                // Every non-final, unexpired outgoing record for this peer is a candidate, FAILED
                // and PAUSED ones included.
                it.peerHex.equals(peerHex, ignoreCase = true) &&
                    it.state.lifecycle !in FINAL_LIFECYCLES &&
                    it.offer.expiresAtMs > now
            }
            .sortedWith(compareBy { lastSendAttemptByFile[fileIdToHex(it.offer.fileId)] ?: 0L })
            .filter {
                // Records never re-offered sort as time 0 and come first. The 10 s filter then
                // drops recently tried records before the limit is applied.
                val last = lastSendAttemptByFile[fileIdToHex(it.offer.fileId)]
                last == null || now - last >= 10000L
            }
            .take(limit)
            .count { stored ->
                lastSendAttemptByFile[fileIdToHex(stored.offer.fileId)] = now
                // The time is stamped before retryOffer runs, so failed tries are spaced as well;
                // count returns how many sends succeeded.
                retryOffer(fileIdToHex(stored.offer.fileId))
            }
    }

    fun retryOffer(fileId: String): Boolean {
        val stored = secrets.get(fileId) ?: return false
        var sent = false
        // When no leg is allowed, nothing is sent and the record is marked WAITING_ROUTE with
        // POLICY_BLOCKED.
        if (!isRouteAvailable(stored.peerHex)) {
            secrets.updateOutgoingState(fileId, TransferLifecycle.WAITING_ROUTE, TransferFailure.POLICY_BLOCKED)
            _meshState.value = buildMeshSnapshot()
            return false
        }
        // The same three states as FINAL_LIFECYCLES, so a FAILED or PAUSED record is offered
        // again.
        val finished = setOf(TransferLifecycle.COMPLETED, TransferLifecycle.CANCELLED, TransferLifecycle.EXPIRED)
        // For a finished record nothing is sent, and false is returned without a state change.
        if (stored.state.lifecycle !in finished) {
            if (stored.offer.expiresAtMs <= System.currentTimeMillis()) {
                secrets.updateOutgoingState(fileId, TransferLifecycle.EXPIRED, TransferFailure.EXPIRED)
                _meshState.value = buildMeshSnapshot()
                return false
            }
            run {
                // Unlike queuePreparedOffer, a failed send here is always recorded as
                // ROUTE_UNAVAILABLE, because the policy case has already returned above.
                sent = registerRouteAndSend(stored.peerHex, FileProtocolCodec.encode(stored.offer), null, false)
                secrets.updateOutgoingState(
                    fileId,
                    if (sent) TransferLifecycle.WAITING_ACCEPT else TransferLifecycle.WAITING_ROUTE,
                    if (sent) TransferFailure.NONE else TransferFailure.ROUTE_UNAVAILABLE
                )
                _meshState.value = buildMeshSnapshot()
            }
        }
        return sent
    }

    fun retryOutgoing(transfer: OutgoingTransferSummary): Boolean = retryOffer(transfer.fileId)

    /**
     * Encodes any protocol message and hands it to registerRouteAndSend. A chunk gets a dedup key
     * built from its peer, file id and index. A FileWant is flagged ephemeral and travels without
     * a message key. Every other message gets a key derived from its encoded bytes in
     * registerRouteAndSend.
     */
    fun sendFileMessage(peerHex: String, message: FileTransferMessage): Boolean {
        val encoded = FileProtocolCodec.encode(message)
        var dedupKey: ByteArray? = null
        val chunk = message as? FileChunk
        if (chunk != null) {
            // Chunk dedup key: SHA-256 over domain tag, peer id, file id and chunk index, cut to 8 bytes.
            // Throws unless the file id is 16 bytes and the index is not negative.
            // handle catches this as a RuntimeException.
            dedupKey = stableFileChunkMessageId(peerHex, chunk.fileId.copyBytes(), chunk.chunkIndex)
        }
        return registerRouteAndSend(peerHex, encoded, dedupKey, message is FileWant)
    }

    private fun registerRouteAndSend(
        peerHex: String,
        encoded: ByteArray,
        dedupKey: ByteArray?,
        ephemeralRequest: Boolean
    ): Boolean {
        val normalized = peerHex.lowercase(Locale.ROOT)
        val messageKey: ByteArray? = if (dedupKey == null) {
            if (ephemeralRequest) {
                null
            } else {
                // The key is the first 8 bytes of SHA-256 over a domain tag, the 8-byte peer id
                // and the encoded message, so re-sending identical bytes, such as the same stored
                // offer, gives the same key. The require throws unless the peer hex decodes to
                // exactly 8 bytes.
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
        // A registered route is used only when it is WEBRTC_DIRECT or the user allows the BLE or
        // LAN file leg; otherwise it is treated as absent.
        val route = routeByPeer[normalized]?.takeIf {
            it.transport == TransportKind.WEBRTC_DIRECT || preferences.fileBleAllowed || preferences.fileLanAllowed
        }
        // The closure checks the generation again when it runs. If the route was replaced or
        // detached in the meantime, the old sender is not called and the send counts as failed.
        val directSend: (() -> Boolean)? = if (route != null) {
            { routeByPeer[normalized]?.generation == route.generation && route.sender?.invoke(encoded) == true }
        } else {
            null
        }
        val meshNode = engine
        if (meshNode == null) {
            // With no engine, success depends on the direct sender alone. With no usable route the
            // message is dropped and the result is false.
            if (directSend == null || !directSend()) return false
        } else {
            // The message key must be exactly 8 bytes; chunk keys and derived keys are both cut to
            // that size.
            if (messageKey != null && messageKey.size != 8) return false
            // The engine applies the block and files-consent checks, refuses anything that fails
            // to decode or is larger than 12288 bytes, plans the lane and tries the direct route
            // first when one is given.
            return meshNode.sendFileTransferMessage(
                normalized.hexToBytes(),
                encoded,
                messageKey,
                directSend,
                preferences.fileMeshAllowed
            )
        }
        return true
    }

    /**
     * Serves a peer's FileWant for one of our outgoing files. It checks owner and expiry and marks
     * the record TRANSFERRING. It then takes the requested indices up to a per-request cap, and on
     * the mesh also up to a send window, and sends each sealed chunk. Final records answer true
     * without sending anything.
     */
    private fun handleChunkRequest(peerHex: String, want: FileWant): Boolean {
        val fileId = want.fileId
        val stored = secrets.get(fileIdToHex(fileId)) ?: return false
        if (!stored.peerHex.equals(peerHex, ignoreCase = true)) return false
        if (stored.state.lifecycle in FINAL_LIFECYCLES) return true
        val offer = stored.offer
        val now = System.currentTimeMillis()
        if (offer.expiresAtMs <= now) {
            secrets.updateOutgoingState(fileIdToHex(fileId), TransferLifecycle.EXPIRED, TransferFailure.EXPIRED)
            _meshState.value = buildMeshSnapshot()
            return true
        }
        markOutgoingTransferring(fileIdToHex(fileId))
        // Any registered direct route selects the fast path here, whatever its transport.
        val hasDirectRoute = routeByPeer.containsKey(peerHex.lowercase(Locale.ROOT))
        val fastPath = hasDirectRoute
        // The per-request cap is 16 chunks on a direct route, else 4.
        val limit = if (fastPath) 16 else 4
        val ranges = want.missingRanges
        val chunkCount = offer.chunkCount
        // Requests reaching past the offer's chunk count are ignored entirely.
        val requested: List<Int> = if (chunkCount >= 0 && limit > 0 &&
            ranges.all { it.startIndex < chunkCount && it.startIndex.toLong() + it.count <= chunkCount }
        ) {
            // Indices are taken in request order up to the cap. Example: ranges (10, 3) and (20,
            // 5) with a cap of 4 give 10, 11, 12 and 20.
            val indices = ArrayList<Int>(limit)
            collect@ for (range in ranges) {
                for (index in range.startIndex until range.startIndex + range.count) {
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
            val backlog = engine?.bleQueueDepth() ?: Int.MAX_VALUE
            // An empty or rejected request leaves the window unchanged.
            if (requested.isEmpty()) {
                state.window
            } else {
                val previous = state.lastRequest
                // Repeated means the exact same index list as last time. Advanced means the first
                // index asked for last time is no longer requested, so the receiver has it.
                val repeated = previous == requested
                val first = previous?.firstOrNull()
                val advanced = previous != null && first != null && first !in requested
                if (!repeated && backlog < 192) {
                    if (advanced && backlog <= 64) {
                        // Two advanced requests in a row, each with a backlog of at most 64, raise
                        // the window by 1, up to 4. Example: window 2 becomes 3 on the second
                        // advance, and the streak restarts from 0.
                        if (++state.streak >= 2) {
                            val current = state.window
                            if (current < 4) {
                                state.window = current + 1
                                state.streak = 0
                            }
                        }
                    } else if (backlog > 64) {
                        // A backlog from 65 to 191 resets the streak without shrinking the window.
                        state.streak = 0
                    }
                } else {
                    // A repeated request or a backlog of 192 or more halves the window, never
                    // below 1. Example: 4 goes to 2 and then to 1.
                    state.window = max(state.window / 2, 1)
                    state.streak = 0
                }
                // A copy is kept so the next request can be compared with this one.
                state.lastRequest = requested.toList()
                state.window
            }
        }
        // On the mesh only the first window-many requested chunks go out, clamped to 1..4; the
        // rest wait for a later request.
        val toSend = if (fastPath) requested else requested.take(windowChunks.coerceIn(1, 4))
        if (toSend.isEmpty()) return false
        val highest = requested.lastOrNull()
        if (highest != null) {
            // Remembers the highest index requested so far, capped at the chunk count.
            ackedChunksByFile.merge(fileIdToHex(fileId), highest.coerceIn(0, chunkCount)) { a, b -> max(a, b) }
        }
        // all stops at the first chunk that is missing from the vault or fails to send, so later
        // chunks in this batch are not attempted.
        val allSent = toSend.all { index ->
            val sealed = vault.readSealed(offer.fileId, index)
            sealed != null && sendFileMessage(peerHex, FileChunk(offer.fileId, index, sealed))
        }
        // Expedited when a send failed, so the mesh snapshot shows the failure at once.
        emitMeshState(!allSent)
        return allSent
    }

    /**
     * Decrypts every chunk in order and checks that the plaintext length equals byteCount and its
     * SHA-256 equals the offer's contentSha256. A missing key, a missing chunk or a decrypt error
     * gives false, and plaintext is wiped chunk by chunk. Example: in a 3-chunk file with chunk 1
     * absent, the result is false before chunk 2 is read.
     */
    internal fun verifyComplete(stored: StoredIncomingTransfer): Boolean {
        val key = stored.contentKey ?: return false
        val digest = MessageDigest.getInstance("SHA-256")
        val offer = stored.offer
        var written = 0L
        for (index in 0 until offer.chunkCount) {
            val sealed = vault.readSealed(offer.fileId, index) ?: return false
            val plain = try {
                FileChunkCrypto.open(key, offer.fileId, index, offer.contentSha256, sealed)
            } catch (e: Exception) {
                return false
            }
            digest.update(plain)
            written += plain.size.toLong()
            plain.fill(0)
        }
        return written == offer.byteCount && digest.digest().contentEquals(offer.contentSha256)
    }

    /**
     * Accepts an incoming offer by sending FileAccept with the free vault space and the missing
     * ranges, so a resumed file asks only for what it lacks. Cancelled, completed and expired
     * transfers cannot be accepted, nor can transfers failed as UNSAFE, AUTHENTICATION_FAILED or
     * REJECTED. Other failures, such as IO_FAILURE or QUOTA_EXCEEDED, can be accepted again.
     */
    fun acceptIncoming(fileId: String): Boolean {
        val stored = secrets.getIncoming(fileId) ?: return false
        val state = stored.state
        val lifecycle = state.lifecycle
        if (lifecycle in setOf(TransferLifecycle.CANCELLED, TransferLifecycle.COMPLETED, TransferLifecycle.EXPIRED)) {
            return false
        }
        if (lifecycle == TransferLifecycle.FAILED && state.failure in setOf(
                TransferFailure.UNSAFE, TransferFailure.AUTHENTICATION_FAILED, TransferFailure.REJECTED
            )
        ) {
            return false
        }
        val offer = stored.offer
        val now = System.currentTimeMillis()
        if (offer.expiresAtMs <= now) {
            secrets.updateIncomingState(fileId, TransferLifecycle.EXPIRED, TransferFailure.EXPIRED)
            _transferState.value = buildTransferSnapshot()
            return false
        }
        val senderHex = stored.peerHex
        if (!isRouteAvailable(senderHex)) {
            secrets.updateIncomingState(fileId, TransferLifecycle.WAITING_ROUTE, TransferFailure.POLICY_BLOCKED)
            _transferState.value = buildTransferSnapshot()
            return false
        }
        // Quota is checked against the plaintext byteCount at accept time. A QuotaExceeded result
        // from the vault in handleChunk can still fail the transfer part way through.
        if (offer.byteCount > vault.availableBytes()) {
            secrets.updateIncomingState(fileId, TransferLifecycle.FAILED, TransferFailure.QUOTA_EXCEEDED)
            _transferState.value = buildTransferSnapshot()
            return false
        }
        // A retry of a failed transfer steps back to WAITING_ROUTE before entering TRANSFERRING.
        if (lifecycle == TransferLifecycle.FAILED) {
            secrets.updateIncomingState(fileId, TransferLifecycle.WAITING_ROUTE)
        }
        val missing = missingRanges(offer)
        val accept = FileAccept(offer.fileId, vault.availableBytes(), missing)
        // The record is TRANSFERRING before the accept leaves, so a FileKey that arrives at once
        // is not refused as WAITING_ACCEPT. A failed send then moves the record to WAITING_ROUTE
        // with ROUTE_UNAVAILABLE.
        if (secrets.updateIncomingState(fileId, TransferLifecycle.TRANSFERRING)) {
            val sent = registerRouteAndSend(senderHex, FileProtocolCodec.encode(accept), null, false)
            secrets.updateIncomingState(
                fileId,
                if (!sent) TransferLifecycle.WAITING_ROUTE else TransferLifecycle.TRANSFERRING,
                if (sent) TransferFailure.NONE else TransferFailure.ROUTE_UNAVAILABLE
            )
            _transferState.value = buildTransferSnapshot()
            return sent
        }
        return false
    }

    fun annotateCircleTransfer(transferId: String, circleId: String, logicalFileId: String, targetCount: Int): Boolean {
        val fileId = transferId
        val circleIdHex = circleId
        val logicalFileIdHex = logicalFileId
        val stored = secrets.get(fileId) ?: return false
        val boundCircle = stored.circleIdHex
        // A transfer already bound to a circle can be annotated again only with the same circle id
        // and logical id, compared in lowercase. An unbound transfer takes any values the store
        // accepts.
        if (boundCircle != null) {
            if (boundCircle != circleIdHex.lowercase(Locale.ROOT)) return false
            if (stored.logicalFileIdHex != logicalFileIdHex.lowercase(Locale.ROOT)) return false
        }
        var bound = false
        val current = secrets.get(fileId)
        if (current != null) {
            // A failed write leaves the transfer unbound.
            bound = secrets.annotateCircle(fileId, circleIdHex, logicalFileIdHex, targetCount)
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
    fun attachDirectRoute(
        peerHex: String,
        signingPublicKey: ByteArray,
        transport: TransportKind = TransportKind.LOCAL_LAN,
        resendOffers: Boolean = true,
        sender: ((ByteArray) -> Boolean)?
    ): Long {
        // Only a 16-hex-digit peer id and a 32-byte public key are accepted; both checks throw
        // before any state changes.
        if (!PEER_ID_PATTERN.matches(peerHex)) {
            throw IllegalArgumentException("invalid peer id")
        }
        if (signingPublicKey.size != 32) {
            throw IllegalArgumentException("invalid Ed25519 public key")
        }
        val normalized = peerHex.lowercase(Locale.ROOT)
        val generation = routeGenerationCounter.incrementAndGet()
        // Only LAN, Wi-Fi P2P and WebRTC direct transports can be registered; this check runs
        // after a generation number has been taken.
        require(transport in setOf(TransportKind.LOCAL_LAN, TransportKind.P2P_WIFI, TransportKind.WEBRTC_DIRECT))
        // put replaces any earlier route for the peer. The key is copied, so later changes to the
        // caller's array do not affect the check in receiveDirect.
        val previous = routeByPeer.put(
            normalized,
            DirectRoute(generation, signingPublicKey.copyOf(), transport, sender)
        )
        // A first attach also counts, because a missing previous route has a null transport.
        if (previous?.transport != transport) {
            routeChangeCount.incrementAndGet()
        }
        // Pending offers for this peer are sent again straight through registerRouteAndSend,
        // without retryOffer's policy check and without touching lastSendAttemptByFile.
        if (resendOffers) {
            val pending = secrets.list().filter {
                it.peerHex.equals(normalized, ignoreCase = true) &&
                    it.state.lifecycle !in FINAL_LIFECYCLES &&
                    it.offer.expiresAtMs > System.currentTimeMillis()
            }
            for (stored in pending) {
                val sent = registerRouteAndSend(normalized, FileProtocolCodec.encode(stored.offer), null, false)
                secrets.updateOutgoingState(
                    fileIdToHex(stored.offer.fileId),
                    if (sent) TransferLifecycle.WAITING_ACCEPT else TransferLifecycle.WAITING_ROUTE,
                    if (sent) TransferFailure.NONE else TransferFailure.ROUTE_UNAVAILABLE
                )
            }
        }
        _meshState.value = buildMeshSnapshot()
        return generation
    }

    fun bind(meshNode: MeshEngine, scope: CoroutineScope) {
        engine = meshNode
        boundScope = scope
        // Jobs from an earlier attach are cancelled, so one collector and one ticker run at a
        // time. Mesh messages carry no signing key, so offers are verified against the mesh peer
        // registry.
        meshJob?.cancel(null)
        meshJob = scope.launch {
            collectMeshEvents(meshNode)
        }
        routeJob?.cancel(null)
        routeJob = scope.launch {
            while (isActive) {
                delay(200L)
                // Owed snapshots are flushed with expedite, about 200 ms at most after a throttled
                // change.
                if (transferEmitScheduled.get()) emitTransferStateNow(expedite = true)
                if (meshEmitScheduled.get()) emitMeshState(expedite = true)
                // Chunk requests left unanswered are asked again; requestMissingChunks spaces them
                // by its backoff.
                if (!fieldSuppressAutomaticResume) _transferState.value
                    .filter { it.lifecycle == TransferLifecycle.TRANSFERRING || it.lifecycle == TransferLifecycle.WAITING_ROUTE }
                    .map { it.peerHex }.distinct().forEach { resumeIncomingRequests(it, 1) }
            }
        }
        // The first snapshots are rebuilt on the IO dispatcher, because listing the store decodes
        // every record.
        scope.launch(Dispatchers.IO) {
            _transferState.value = buildTransferSnapshot()
            _meshState.value = buildMeshSnapshot()
        }
    }

    /** Stops the mesh collector and ticker; direct routes stay until detached. */
    fun unbind() {
        meshJob?.cancel(null)
        routeJob?.cancel(null)
        meshJob = null
        routeJob = null
        // Without an engine, later sends use only direct routes, and scheduled share cleanups
        // delete at once.
        engine = null
        boundScope = null
    }

    /** Drops every transfer record, all sealed chunks and the per-file bookkeeping. */
    fun clear() {
        secrets.clear()
        vault.purgeOrphanTransfers(emptySet())
        // Direct routes are dropped too, so routes must be attached again before receiveDirect
        // accepts anything.
        routeByPeer.clear()
        listOf(lastAttemptByFile, attemptCountByFile, lastSendAttemptByFile, lastAcceptAttemptByFile, lastAckByFile).forEach { it.clear() }
        chunkClaimsByFile.clear()
        windowStateByFile.clear()
        ackedChunksByFile.clear()
        externalShareDir.deleteRecursively()
        _transferState.value = buildTransferSnapshot()
        _meshState.value = buildMeshSnapshot()
    }

    fun cancelOutgoing(fileId: String): Boolean {
        val stored = secrets.get(fileId) ?: return false
        val id = stored.offer.fileId
        val lifecycle = stored.state.lifecycle
        if (lifecycle == TransferLifecycle.COMPLETED) return false
        if (lifecycle == TransferLifecycle.EXPIRED) return false
        // CANCELLED is stored before the cancel message goes out, so later messages for this file
        // from the peer meet the tombstone check in handle. The result reports only whether the
        // message was sent; the cancellation stands either way.
        if (!secrets.updateOutgoingState(fileId, TransferLifecycle.CANCELLED)) return false
        val sent = runCatching {
            registerRouteAndSend(
                stored.peerHex,
                FileProtocolCodec.encode(FileCancel(id, FileCancelReason.USER_CANCELLED)),
                null,
                false
            )
        }.getOrDefault(false)
        // Vault errors are ignored so that the bookkeeping below still runs.
        runCatching { vault.delete(id) }
        forgetFile(fileId)
        _meshState.value = buildMeshSnapshot()
        return sent
    }

    /** Per-iteration chunk budget for the peer: 16 on a usable direct link or channel, else 4. */
    private fun routeWindowSize(peerHex: String): Int {
        val routed = routeByPeer[peerHex.lowercase(Locale.ROOT)]
        if (routed != null) {
            if (routed.transport == TransportKind.WEBRTC_DIRECT) {
                return 16
            }
            // Transports other than WebRTC direct count only while the BLE or LAN file leg is
            // allowed, matching registerRouteAndSend's route filter.
            if (preferences.fileBleAllowed || preferences.fileLanAllowed) {
                return 16
            }
        }
        // Without a direct route, the mesh budget is 4.
        return 4
    }

    /**
     * Flushes per-transfer window and throughput history so these maps do not grow with every
     * file ever transferred.
     */
    private fun forgetFile(fileIdHex: String) {
        windowStateByFile.remove(fileIdHex)
        ackedChunksByFile.remove(fileIdHex)
    }

    /**
     * Files the account's attachment sync may upload: completed incoming files with their content
     * key, then every outgoing file; one per file id (the incoming one first), sorted by hex id.
     */
    fun pendingCandidates(): List<AttachmentSyncCandidate> {
        val incoming = secrets.listIncoming()
            .filter { it.completed }
            .mapNotNull { transfer -> transfer.contentKey?.let { key -> attachmentCandidate(transfer.offer, key) } }
        val outgoing = secrets.list().mapNotNull { transfer -> attachmentCandidate(transfer.offer, transfer.contentKey) }
        return (incoming + outgoing).distinctBy { it.fileIdHex }.sortedBy { it.fileIdHex }
    }

    // A 32-byte key and an offer with bytes, chunks and a chunk size; anything else is skipped.
    private fun attachmentCandidate(offer: FileOffer, contentKey: ByteArray): AttachmentSyncCandidate? {
        if (contentKey.size != 32 || offer.byteCount < 1 || offer.chunkCount < 1 || offer.chunkSize < 1) return null
        // The key is copied, so the candidate owns its own array.
        return AttachmentSyncCandidate(
            offer.fileId.storageKey(), offer.displayName, offer.detectedMime, offer.byteCount,
            VaultSyncCodec.encodeBase64Url(offer.contentSha256), offer.chunkSize, offer.chunkCount, contentKey.copyOf(),
        )
    }

    /** Removes an outgoing transfer and its vault data. */
    fun delete(fileId: String) {
        // Only the outgoing record is removed; an incoming record under the same id stays.
        secrets.get(fileId)?.let { vault.delete(it.offer.fileId) }
        secrets.remove(fileId)
        forgetFile(fileId)
        _meshState.value = buildMeshSnapshot()
    }

    /** Deletes one transient private-share copy; all other file namespaces stay untouched. */
    fun deleteExternalShareFile(file: File) {
        // An exception from canonicalFile counts as not owned. Only a file directly inside
        // externalShareDir is deleted.
        val owned = runCatching {
            file.canonicalFile.parentFile == externalShareDir.canonicalFile
        }.getOrDefault(false)
        if (owned && file.exists()) file.delete()
    }

    /** Deletes a private-share copy once the receiving app had [graceMs] to read it. */
    fun scheduleExternalShareCleanup(file: File, graceMs: Long) {
        val scope = boundScope
        if (scope == null) {
            deleteExternalShareFile(file)
            return
        }
        // If the bound scope is cancelled before graceMs ends, the copy stays until the next
        // construction clears externalShareDir.
        scope.launch {
            delay(graceMs)
            deleteExternalShareFile(file)
        }
    }

    /** Removes an incoming transfer and its vault data. */
    fun deleteIncoming(fileId: String) {
        secrets.getIncoming(fileId)?.let { vault.delete(it.offer.fileId) }
        secrets.removeIncoming(fileId)
        // Retry timing and chunk claims are dropped with the record, so no incoming bookkeeping
        // stays keyed by this id.
        lastAttemptByFile.remove(fileId)
        chunkClaimsByFile.remove(fileId)
        forgetFile(fileId)
        _transferState.value = buildTransferSnapshot()
    }

    /** Drops the peer's direct route if it still has the given generation. */
    fun detachDirectRoute(peerHex: String, generation: Long) {
        val normalized = peerHex.lowercase(Locale.ROOT)
        var removed = false
        // computeIfPresent removes the route atomically and only when the generation matches, so a
        // late detach from a replaced route leaves the newer route in place.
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
        // A registered direct route counts whatever the preferences are. Otherwise any allowed leg
        // makes the answer true even if the peer cannot be reached now. A null peer checks
        // preferences only.
        if (recipientPeerHex != null && routeByPeer.containsKey(recipientPeerHex.lowercase(Locale.ROOT))) {
            return true
        }
        return preferences.fileBleAllowed || preferences.fileLanAllowed ||
            preferences.fileWebRtcAllowed || preferences.allowCellularFiles() ||
            preferences.fileMeshAllowed
    }

    /**
     * Applies one encoded file message from the peer. Without a [signingPublicKey], an offer is
     * verified against the key the mesh registry holds for the peer.
     */
    fun handle(peerHex: String, encoded: ByteArray, signingPublicKey: ByteArray?): Boolean {
        // Undecodable bytes give false. The file id is read from the decoded message, and the
        // tombstone check below covers both directions under that id.
        val message = FileProtocolCodec.decode(encoded) ?: return false
        val fileIdHex = fileIdToHex(message.fileId)
        // Any RuntimeException below, such as a negative chunk index in the dedup key or a failed
        // store commit, turns into false for this message.
        try {
            // Returns true, so the message counts as handled while nothing changes.
            if (secrets.isTombstoned(peerHex, fileIdHex)) return true
            return when (message) {
                is FileOffer -> {
                    // An offer must be unexpired and must name this peer as its origin device.
                    if (message.expiresAtMs <= System.currentTimeMillis() ||
                        !message.originDeviceId.toHex().equals(peerHex, ignoreCase = true)
                    ) {
                        return false
                    }
                    // Without a key from a direct route, the offer is rejected when the mesh
                    // registry has no entry or key for the peer.
                    val senderKey = signingPublicKey
                        ?: engine?.registry?.get(peerHex.hexToBytes())?.signingPublicKey
                        ?: return false
                    // The signature is checked over encodeOfferForSigning(message), not over the
                    // received bytes.
                    if (!Ed25519Keys.verify(senderKey, FileProtocolCodec.encodeOfferForSigning(message), message.originSignature)) {
                        return false
                    }
                    val offerIdHex = fileIdToHex(message.fileId)
                    val existing = secrets.getIncoming(offerIdHex)
                    var accepted = true
                    // A new offer is stored as WAITING_ACCEPT. With auto-accept on, files from 1
                    // byte up to 1048576 bytes (1 MiB) are accepted at once.
                    if (existing == null) {
                        secrets.putIncoming(
                            peerHex, message, null, null,
                            DurableTransferState(TransferLifecycle.WAITING_ACCEPT, updatedAtMs = System.currentTimeMillis())
                        )
                        val size = message.byteCount
                        if (preferences.autoAcceptSmallFiles &&
                            size > 0L && size <= 1048576L
                        ) {
                            acceptIncoming(offerIdHex)
                        }
                    } else if (existing.peerHex.equals(peerHex, ignoreCase = true) &&
                        FileProtocolCodec.encode(existing.offer).contentEquals(encoded)
                    ) {
                        // A byte-identical repeat from the same peer changes nothing, except that
                        // a completed file gets its completion Ack again.
                        if (existing.state.lifecycle == TransferLifecycle.COMPLETED) {
                            sendFileMessage(peerHex, FileAck(message.fileId, FileAckStatus.VERIFIED_COMPLETE, message.byteCount))
                        }
                    } else {
                        // A different offer under an existing id, or one from another peer, is
                        // refused.
                        accepted = false
                    }
                    if (accepted) {
                        _transferState.value = buildTransferSnapshot()
                    }
                    accepted
                }
                is FileAccept -> {
                    // Only the recipient named in our outgoing record may accept it.
                    val stored = secrets.get(fileIdToHex(message.fileId))
                    if (stored == null || !stored.peerHex.equals(peerHex, ignoreCase = true)) return false
                    // Final or paused records take the accept with true and do nothing.
                    if (stored.state.lifecycle in FINAL_LIFECYCLES || stored.state.lifecycle == TransferLifecycle.PAUSED) {
                        return true
                    }
                    if (stored.offer.expiresAtMs <= System.currentTimeMillis()) {
                        secrets.updateOutgoingState(
                            fileIdToHex(message.fileId), TransferLifecycle.EXPIRED, TransferFailure.EXPIRED
                        )
                        _meshState.value = buildMeshSnapshot()
                        return true
                    }
                    // The media descriptor, when there is one, is sent before the content key;
                    // neither send result is checked here.
                    markOutgoingTransferring(fileIdToHex(message.fileId))
                    val media = stored.mediaDescriptor
                    if (media != null) {
                        sendFileMessage(stored.peerHex, FileMedia(stored.offer.fileId, media))
                    }
                    sendFileMessage(stored.peerHex, FileKey(stored.offer.fileId, stored.contentKey))
                    _meshState.value = buildMeshSnapshot()
                    true
                }
                is FileMedia -> {
                    // The descriptor must match the offer's MIME type. It replaces any earlier
                    // descriptor while the key and state are kept.
                    val stored = secrets.getIncoming(fileIdToHex(message.fileId))
                    if (stored == null || !stored.peerHex.equals(peerHex, ignoreCase = true) ||
                        message.descriptor.detectedMime != stored.offer.detectedMime
                    ) {
                        return false
                    }
                    secrets.putIncoming(stored.peerHex, stored.offer, stored.contentKey, message.descriptor, stored.state)
                    _transferState.value = buildTransferSnapshot()
                    true
                }
                is FileWant -> handleChunkRequest(peerHex, message)
                is FileChunk -> handleChunk(peerHex, message)
                is FileAck -> {
                    // Only the recipient named in the outgoing record may acknowledge it.
                    val stored = secrets.get(fileIdToHex(message.fileId))
                    if (stored == null || !stored.peerHex.equals(peerHex, ignoreCase = true)) return false
                    val ackFileIdHex = fileIdToHex(message.fileId)
                    // Completion needs VERIFIED_COMPLETE with the exact byteCount, and the record
                    // passes through VERIFYING to COMPLETED. Example: an offer of 5000 bytes acked
                    // with 4999 is recorded as AUTHENTICATION_FAILED.
                    if (message.status == FileAckStatus.VERIFIED_COMPLETE && message.storedAndVerifiedBytes == stored.offer.byteCount) {
                        secrets.updateOutgoingState(ackFileIdHex, TransferLifecycle.VERIFYING)
                        secrets.updateOutgoingState(ackFileIdHex, TransferLifecycle.COMPLETED)
                    } else {
                        val failure = when (message.status) {
                            FileAckStatus.VERIFIED_COMPLETE -> TransferFailure.AUTHENTICATION_FAILED
                            FileAckStatus.REJECTED -> TransferFailure.REJECTED
                            FileAckStatus.QUOTA_EXCEEDED -> TransferFailure.QUOTA_EXCEEDED
                            FileAckStatus.UNSAFE -> TransferFailure.UNSAFE
                            // EXPIRED leads to the EXPIRED lifecycle; every other status fails the
                            // record.
                            FileAckStatus.EXPIRED -> TransferFailure.EXPIRED
                        }
                        secrets.updateOutgoingState(
                            ackFileIdHex,
                            if (failure == TransferFailure.EXPIRED) TransferLifecycle.EXPIRED else TransferLifecycle.FAILED,
                            failure
                        )
                    }
                    // On VERIFIED_COMPLETE the acknowledged count jumps to the full chunk count.
                    if (message.status == FileAckStatus.VERIFIED_COMPLETE) {
                        ackedChunksByFile[ackFileIdHex] = stored.offer.chunkCount
                    }
                    // Any Ack ends the mesh window history for this file.
                    windowStateByFile.remove(ackFileIdHex)
                    _meshState.value = buildMeshSnapshot()
                    true
                }
                is FileCancel -> {
                    // A cancel may name an incoming record, an outgoing record, or both under the
                    // same id; only records shared with this peer are touched.
                    val cancelFileIdHex = fileIdToHex(message.fileId)
                    val incoming = secrets.getIncoming(cancelFileIdHex)
                        ?.takeIf { it.peerHex.equals(peerHex, ignoreCase = true) }
                    val outgoing = secrets.get(cancelFileIdHex)
                        ?.takeIf { it.peerHex.equals(peerHex, ignoreCase = true) }
                    if (incoming == null && outgoing == null) return false
                    // Completed or expired transfers ignore the cancel but still answer true.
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
                    // Each existing direction must reach CANCELLED. A failed write stops here with
                    // false, before any data is deleted.
                    if (incoming != null && !secrets.updateIncomingState(cancelFileIdHex, TransferLifecycle.CANCELLED)) {
                        return false
                    }
                    if (outgoing != null && !secrets.updateOutgoingState(cancelFileIdHex, TransferLifecycle.CANCELLED)) {
                        return false
                    }
                    // Sealed chunks and all per-file bookkeeping are dropped, and both snapshots
                    // are rebuilt because either direction may have changed.
                    runCatching { vault.delete(message.fileId) }
                    chunkClaimsByFile.remove(cancelFileIdHex)
                    lastAttemptByFile.remove(cancelFileIdHex)
                    windowStateByFile.remove(cancelFileIdHex)
                    forgetFile(cancelFileIdHex)
                    _transferState.value = buildTransferSnapshot()
                    _meshState.value = buildMeshSnapshot()
                    true
                }
                is FileKey -> {
                    // A key is taken only from the offer's sender and must equal any key already
                    // stored, so a second, different key is refused.
                    val keyFileIdHex = fileIdToHex(message.fileId)
                    val stored = secrets.getIncoming(keyFileIdHex)
                    if (stored == null || !stored.peerHex.equals(peerHex, ignoreCase = true)) return false
                    val knownKey = stored.contentKey
                    if (knownKey != null && !knownKey.contentEquals(message.contentKey)) return false
                    // For an expired offer the result is true, but nothing is stored.
                    if (stored.offer.expiresAtMs <= System.currentTimeMillis()) return true
                    val lifecycle = stored.state.lifecycle
                    if (lifecycle == TransferLifecycle.COMPLETED) {
                        return sendFileMessage(
                            stored.peerHex,
                            FileAck(stored.offer.fileId, FileAckStatus.VERIFIED_COMPLETE, stored.offer.byteCount)
                        )
                    }
                    // Cancelled or expired records ignore the key.
                    if (lifecycle in FINAL_LIFECYCLES) return true
                    // A key that arrives before the user accepted is refused, and the offer stays
                    // in WAITING_ACCEPT.
                    if (stored.contentKey == null && stored.state.lifecycle == TransferLifecycle.WAITING_ACCEPT) {
                        return false
                    }
                    // The first key forces an immediate chunk request; a repeated key goes through
                    // the normal backoff.
                    val hadKey = stored.contentKey != null
                    val paused = stored.state.lifecycle == TransferLifecycle.PAUSED
                    var state = stored.state
                    // A paused transfer keeps its state. Otherwise it moves to TRANSFERRING, and
                    // if the state machine refuses that move, the old state is kept instead of
                    // failing the message.
                    if (!paused) {
                        val current = state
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
                    // The key is stored before any chunk is requested, so arriving chunks can be
                    // opened.
                    secrets.putIncoming(updated.peerHex, updated.offer, updated.contentKey, updated.mediaDescriptor, updated.state)
                    // Paused: the key is saved and nothing is requested.
                    if (paused) {
                        _transferState.value = buildTransferSnapshot()
                        return true
                    }
                    // An empty file has no chunks to request, so it is verified at once. It passes
                    // only if the offer declares 0 bytes and carries the hash of empty input, and
                    // the Ack reports 0 bytes.
                    if (updated.offer.chunkCount == 0) {
                        if (!secrets.updateIncomingState(fileIdToHex(message.fileId), TransferLifecycle.VERIFYING)) {
                            return false
                        }
                        val digestMatches = verifyComplete(updated)
                        if (!secrets.updateIncomingState(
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
    fun hasCapacityForForwardCopies(fileId: String, copies: Int): Boolean {
        if (copies <= 0) return false
        val stored = secrets.getIncoming(fileId) ?: return false
        val offer = stored.offer
        val byteCount = offer.byteCount
        val chunkCount = offer.chunkCount
        var required: Long? = null
        // Example: 1000 bytes in 2 chunks with 3 copies needs (1000 + 2 * 16) * 3 = 3096 free
        // bytes. A negative size or count leaves required null, and the answer is false.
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
        return required != null && required <= vault.availableBytes()
    }

    /**
     * The logical id and content hash a verified incoming file is forwarded under; the caller
     * closes it, which wipes both copies.
     */
    internal fun incomingForwardIdentity(fileId: String): IncomingForwardIdentity {
        val source = secrets.getIncoming(fileId) ?: throw IllegalArgumentException("incoming file not found")
        require(source.state.lifecycle == TransferLifecycle.COMPLETED && verifyComplete(source)) {
            "incoming file is incomplete or failed authentication"
        }
        // Both arrays are copies, so closing the identity wipes them without touching the stored
        // offer. A file without a logical id is forwarded under its own file id.
        return IncomingForwardIdentity(
            logicalFileId = source.offer.logicalFileId?.copyOf() ?: source.offer.fileId.copyBytes(),
            contentSha256 = source.offer.contentSha256.copyOf()
        )
    }

    /**
     * One row per stored incoming record, in listIncoming's newest-first order. storedChunks comes
     * from the vault, and lifecycle and failure from effectiveState. updatedAtMs comes from the
     * stored state even when the row shows as expired. The waveform is copied, so the row does not
     * share the descriptor's array.
     */
    private fun buildTransferSnapshot(): List<IncomingTransferSummary> =
        secrets.listIncoming().map { stored ->
            val offer = stored.offer
            val chunks = vault.presentChunkIndices(offer.fileId)
            val state = stored.state
            val effective = effectiveState(state, offer.expiresAtMs)
            val fileIdHex = fileIdToHex(offer.fileId)
            val media = stored.mediaDescriptor
            val waveform = media?.waveformPeaks?.copyOf() ?: ByteArray(0)
            IncomingTransferSummary(
                fileIdHex,
                stored.peerHex,
                offer.displayName,
                offer.byteCount,
                chunks.size,
                offer.chunkCount,
                offer.detectedMime,
                media?.kind,
                media?.durationMs ?: 0L,
                waveform,
                offer.contentSha256.toHex(),
                offer.createdAtMs,
                offer.logicalFileId?.toHex(),
                effective.lifecycle,
                effective.failure,
                state.updatedAtMs
            )
        }

    /**
     * One row per outgoing record, newest first, with the same display-only expiry as the incoming
     * snapshot and the circle fields taken from the record.
     */
    private fun buildMeshSnapshot(): List<OutgoingTransferSummary> =
        secrets.list().map { stored ->
            val offer = stored.offer
            val effective = effectiveState(stored.state, offer.expiresAtMs)
            val media = stored.mediaDescriptor
            OutgoingTransferSummary(
                fileIdToHex(offer.fileId),
                stored.peerHex,
                offer.displayName,
                offer.byteCount,
                offer.chunkCount,
                offer.createdAtMs,
                offer.expiresAtMs,
                effective.lifecycle,
                effective.failure,
                stored.state.updatedAtMs,
                media?.kind,
                stored.circleIdHex,
                stored.logicalFileIdHex,
                stored.circleTargetCount
            )
        }

    /** Contiguous runs of chunk indices not yet in the vault. */
    private fun missingRanges(offer: FileOffer): ArrayList<ChunkRange> {
        val held = vault.presentChunkIndices(offer.fileId).toHashSet()
        val ranges = ArrayList<ChunkRange>()
        // Example: chunkCount 6 with chunks 0, 1 and 4 held gives (2, 2) and (5, 1). With none
        // held it is the single range (0, 6), and with all held it is empty.
        var start = 0
        while (start < offer.chunkCount) {
            while (start < offer.chunkCount && start in held) start++
            if (start >= offer.chunkCount) break
            var end = start
            while (end < offer.chunkCount && end !in held) end++
            ranges.add(ChunkRange(start, end - start))
            start = end
        }
        return ranges
    }

    /**
     * Forwards a completed incoming file to another peer as a new outgoing transfer. After
     * checking the recipient and the source, it either returns a matching active offer for that
     * peer, or builds, signs and re-seals a fresh one. A fresh offer is stored as WAITING_ROUTE
     * and returned without being sent.
     */
    suspend fun prepareForwardForQueue(
        fileId: String,
        peerHex: String,
        logicalFileId: ByteArray?,
        trustedByVerifiedCircle: Boolean,
        reuseExisting: Boolean,
        onProgress: (FilePreparationProgress) -> Unit = {}
    ): FileOffer {
        require(FileTransferManager.PEER_HEX.matches(peerHex)) { "invalid peer id" }
        // A logical id, when one is given, must be 16 bytes.
        require(logicalFileId == null || logicalFileId.size == 16) { "invalid logical file id" }
        val normalized = peerHex.lowercase()
        val announcement = engine?.registry?.get(normalized.hexToBytes())
        // The recipient needs an authenticated announce with a signing key in the registry, unless
        // the caller passes trustedByVerifiedCircle.
        require(trustedByVerifiedCircle || (announcement?.authenticatedAnnounce == true &&
            announcement.signingPublicKey != null)) {
            "recipient identity is not authenticated"
        }
        // Without an engine the comparison is null == false, so the require fails; forwarding
        // needs bind.
        require(engine?.isPeerBlocked(normalized) == false) {
            "recipient is blocked"
        }
        val source = secrets.getIncoming(fileId)
            ?: throw IllegalArgumentException("incoming file not found")
        require(
            source.state.lifecycle == TransferLifecycle.COMPLETED &&
                verifyComplete(source)
        ) {
            "incoming file is incomplete or failed authentication"
        }
        // The logical id comes from the argument, else from the source's logical id, else from the
        // source file id, so a file forwarded again keeps one logical id.
        val logicalId = logicalFileId?.copyOf()
            ?: source.offer.logicalFileId?.copyOf()
            ?: source.offer.fileId.copyBytes()
        // Reuse matches the same peer, logical id and content hash in any non-final, non-failed
        // state, so repeating a forward does not create a second transfer.
        if (reuseExisting) {
            val activeStates = setOf(
                TransferLifecycle.PREPARING,
                TransferLifecycle.WAITING_ACCEPT,
                TransferLifecycle.WAITING_ROUTE,
                TransferLifecycle.TRANSFERRING,
                TransferLifecycle.VERIFYING,
                TransferLifecycle.PAUSED
            )
            secrets.list().firstOrNull { candidate ->
                candidate.peerHex.equals(normalized, ignoreCase = true) &&
                    candidate.offer.logicalFileId?.contentEquals(logicalId) == true &&
                    candidate.offer.contentSha256.contentEquals(source.offer.contentSha256) &&
                    candidate.state.lifecycle in activeStates
            }?.let { reusable ->
                logicalId.fill(0)
                return reusable.offer
            }
        }
        // A fresh random file id and content key. The copied offer keeps the source's other fields
        // but names this device as origin and expires 7 days from now.
        val encryptedFileId = FileId(NoiseCrypto.secureRandomBytes(16))
        val contentKey = NoiseCrypto.secureRandomBytes(32)
        val now = System.currentTimeMillis()
        val unsigned = source.offer.copy(
            fileId = encryptedFileId,
            originDeviceId = identity.ephemeralPeerId(),
            createdAtMs = now,
            // Offer stays valid for 7 days
            expiresAtMs = now + 604_800_000L,
            originSignature = ByteArray(0),
            logicalFileId = logicalId.copyOf()
        )
        // The signature is computed over the copy whose signature field is empty, and then
        // attached.
        val offer = unsigned.copy(
            originSignature = Ed25519Keys.sign(
                identity.signingPrivateKey(),
                FileProtocolCodec.encodeOfferForSigning(unsigned)
            )
        )
        // Copied so that the wipe in finally does not touch the array held by the source record.
        val sourceKey = requireNotNull(source.contentKey).copyOf()
        try {
            forwarder.reencrypt(
                source.offer,
                sourceKey,
                offer,
                contentKey,
                onProgress
            )
            // The media descriptor is pointed at the new file id, which put requires.
            val visual = source.mediaDescriptor?.copy(fileId = encryptedFileId)
            secrets.put(
                peerHex = normalized,
                offer = offer,
                contentKey = contentKey,
                mediaDescriptor = visual,
                state = DurableTransferState(
                    lifecycle = TransferLifecycle.WAITING_ROUTE,
                    updatedAtMs = now
                )
            )
            return offer
        } catch (exception: Exception) {
            // On any failure the new chunks and record are removed before the exception is
            // rethrown.
            vault.delete(encryptedFileId)
            secrets.remove(encryptedFileId.storageKey())
            throw exception
        } finally {
            // Local key material is wiped on every path. put has already Base64-encoded the key
            // into the stored string by this point.
            sourceKey.fill(0)
            contentKey.fill(0)
            logicalId.fill(0)
        }
    }

    internal fun loadIncomingPreview(
        fileId: String,
        maximumBytes: Int
    ): IncomingPreviewPayload {
        // Preview size is capped at 32 MiB
        require(maximumBytes in 1..33_554_432)
        val transfer = secrets.getIncoming(fileId)
            ?: throw IllegalArgumentException("incoming file not found")
        val descriptor = requireNotNull(transfer.mediaDescriptor) { "media descriptor unavailable" }
        // Unlike exportForShare, no COMPLETED lifecycle is required. The whole file must still
        // decrypt and match the offer's length and SHA-256 below.
        require(transfer.offer.byteCount in 0..maximumBytes.toLong()) {
            "file is too large for private preview"
        }
        require(transfer.offer.byteCount <= Int.MAX_VALUE.toLong()) {
            "file is too large for memory"
        }
        val key = requireNotNull(transfer.contentKey) { "file key is unavailable" }
        // The whole plaintext is held in one array sized from byteCount, which the require above
        // keeps within maximumBytes.
        val plain = ByteArray(transfer.offer.byteCount.toInt())
        var offset = 0
        val hash = MessageDigest.getInstance("SHA-256")
        try {
            for (index in 0 until transfer.offer.chunkCount) {
                val sealed = requireNotNull(vault.readSealed(transfer.offer.fileId, index)) {
                    "missing encrypted chunk"
                }
                val clear = FileChunkCrypto.open(
                    key,
                    transfer.offer.fileId,
                    index,
                    transfer.offer.contentSha256,
                    sealed
                )
                try {
                    // A chunk that would overrun the declared size fails the preview instead of
                    // writing past the array.
                    require(offset + clear.size <= plain.size) {
                        "preview length overflow"
                    }
                    clear.copyInto(plain, offset)
                    hash.update(clear)
                    offset += clear.size
                } finally {
                    clear.fill(0)
                }
            }
            require(offset == plain.size &&
                hash.digest().contentEquals(transfer.offer.contentSha256)) {
                "preview integrity check failed"
            }
            // The payload takes ownership of plain without a copy, and its close wipes it.
            return IncomingPreviewPayload(
                displayName = transfer.offer.displayName,
                detectedMime = descriptor.detectedMime,
                mediaKind = descriptor.kind,
                durationMs = descriptor.durationMs,
                waveformPeaks = descriptor.waveformPeaks.copyOf(),
                clearBytes = plain
            )
        } catch (exception: Exception) {
            // On failure the partly filled buffer is wiped.
            plain.fill(0)
            throw exception
        }
    }

    /**
     * Suspends while the engine's events are collected. bind runs it inside meshJob, so unbind can
     * cancel it.
     */
    private suspend fun collectMeshEvents(engine: MeshEngine) {
        engine.events.collect(FileTransferManagerBindCollector(this))
    }

    companion object {
        /**
         * Terminal states. FAILED and PAUSED are not in the set, so retries and resumes still
         * treat them as live.
         */
        @JvmField
        val FINAL_LIFECYCLES: Set<TransferLifecycle> = setOf(
            TransferLifecycle.COMPLETED,
            TransferLifecycle.CANCELLED,
            TransferLifecycle.EXPIRED
        )

        /**
         * Sixteen hex digits in either case, matching the 8-byte peer id that registerRouteAndSend
         * decodes. Regex.matches requires the whole string to match.
         */
        @JvmField
        val PEER_ID_PATTERN = Regex("[0-9a-fA-F]{16}")

        /** The same 16-hex-digit peer id rule, under the name the forward path uses. */
        internal val PEER_HEX: Regex = PEER_ID_PATTERN

        private val FILE_ID_PATTERN: Pattern = Pattern.compile("[0-9a-fA-F]{32}")

        /** Sealed-chunk storage budget of the vault: 4 GiB. */
        private const val VAULT_QUOTA_BYTES: Long = 4L * 1024 * 1024 * 1024
    }
}

/**
 * The lowercase hex form used as the key in every per-file map and in the record store.
 */
private fun fileIdToHex(fileId: FileId): String = fileId.storageKey()

/** One registered direct route; [generation] tells a replaced route apart from the current one. */
private class DirectRoute(
    val generation: Long,
    val signingPublicKey: ByteArray,
    val transport: TransportKind,
    val sender: ((ByteArray) -> Boolean)?
)

/** Mesh send window of one outgoing file. */
private class SenderWindow {
    // Chunks per mesh request, kept between 1 and 4 by handleChunkRequest.
    var window: Int = 1
    // Consecutive advanced requests. Two of them at low backlog grow the window.
    var streak: Int = 0
    // Index list of the previous request, used to detect repeats and progress.
    var lastRequest: List<Int>? = null
}

/** Groups ascending chunk indices into contiguous ranges, e.g. 0,1,2,5 gives (0,3) and (5,1). */
private fun toChunkRanges(indices: List<Int>): List<ChunkRange> {
    val ranges = ArrayList<ChunkRange>()
    // Expects ascending input. A gap or a step back starts a new range; for example, 3, 1, 2 gives
    // (3, 1) and (1, 2).
    var start = -1
    var count = 0
    for (index in indices) {
        if (count > 0 && index == start + count) {
            count++
        } else {
            if (count > 0) ranges.add(ChunkRange(start, count))
            start = index
            count = 1
        }
    }
    if (count > 0) ranges.add(ChunkRange(start, count))
    return ranges
}

/** The file legs the user allows, read on every call. */
private val AppPrefs.fileBleAllowed: Boolean get() = allowBleFiles()
private val AppPrefs.fileLanAllowed: Boolean get() = allowLocalNetwork()
private val AppPrefs.fileWebRtcAllowed: Boolean get() = allowPeerToPeerWifi()
private val AppPrefs.fileMeshAllowed: Boolean get() = allowBleFiles()

// Derives a deterministic 8-byte message id for one chunk of a file sent to a peer.
internal fun stableFileChunkMessageId(peerHex: String, fileId: ByteArray, chunkIndex: Int): ByteArray {
    require(fileId.size == 16 && chunkIndex >= 0)
    val peer = peerHex.lowercase().hexToBytes()
    require(peer.size == 8)

    val digest = MessageDigest.getInstance("SHA-256").apply {
        update("renbero-file-chunk-v1\u0000".encodeToByteArray())
        update(peer)
        update(fileId)
        // The index is added as 4 big-endian bytes, so 258 becomes 00 00 01 02. The same peer,
        // file and index always give the same id.
        update(byteArrayOf(
            (chunkIndex ushr 24).toByte(),
            (chunkIndex ushr 16).toByte(),
            (chunkIndex ushr 8).toByte(),
            chunkIndex.toByte(),
        ))
    }.digest()
    return digest.copyOf(8)
}
