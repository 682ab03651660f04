/*
 * Shares one file with every peer that `messaging` lists for a circle. It stages one transfer
 * offer per peer, all carrying the same logical file id, then publishes a single file reference.
 * Only after that reference is committed are the staged offers queued. `send` starts from a local
 * Uri, while `forwardIncoming` re-shares a received file under its existing logical id and hash,
 * or retries deliveries if this device already shared it. Both run under one mutex and delete
 * every staged offer when a hash check, annotation, commit or call fails. The remaining methods
 * only read the manager's outgoing and incoming lists, grouping by circle and logical file id.
 */
package app.renbero.circle

import android.net.Uri
import app.renbero.crypto.noise.NoiseCrypto
import app.renbero.file.FileTransferManager
import app.renbero.file.storageKey
import app.renbero.shared.circle.CircleId
import app.renbero.shared.file.FileOffer
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class CircleGroupFileService(
    private val transfers: FileTransferManager,
    private val messaging: CircleMessagingService
) {
    // Serializes preparation so only one group transfer is staged at a time.
    private val preparationMutex = Mutex()

    /**
     * The lock is held through staging, commit and queuing, so a concurrent `send` or
     * `forwardIncoming` waits until this call fully returns.
     */
    suspend fun send(circleId: CircleId, uri: Uri): CircleGroupFileResult =
        preparationMutex.withLock { sendLocked(circleId, uri) }

    private suspend fun sendLocked(circleId: CircleId, uri: Uri): CircleGroupFileResult {
        val recipients = messaging.recipientPeerHexes(circleId)
        // Returning here happens before any offer exists, so there is nothing to roll back.
        if (recipients.isEmpty()) return CircleGroupFileResult.NO_REMOTE_DEVICES
        val circleIdHex = circleId.copyBytes().toHex()
        // One random 16-byte id is shared by every per-peer offer; its hex form is the key that
        // `deliveries`, `retry` and `cancel` group and filter by.
        val logicalFileId = NoiseCrypto.secureRandomBytes(16)
        val logicalFileIdHex = logicalFileId.toHex()
        // Holds the first offer's hash. Each later offer must match it, so if the file read for
        // the second peer hashes differently, both offers are deleted.
        var contentSha256: ByteArray? = null
        val prepared = mutableListOf<Pair<String, FileOffer>>()
        return try {
            for (recipient in recipients) {
                val offer = transfers.prepareForQueue(
                    uri = uri,
                    peerHex = recipient,
                    logicalFileId = logicalFileId
                )
                // The copy means the `fill(0)` in `finally` zeroes this array and not the one held
                // inside the offer.
                val candidateSha = offer.contentSha256.copyOf()
                val expected = contentSha256
                if (expected == null) contentSha256 = candidateSha
                else if (!expected.contentEquals(candidateSha)) return abortPreparation(prepared, offer)
                // A false result aborts and deletes the current offer as well, which is not yet in
                // `prepared` at this point.
                if (!transfers.annotateCircleTransfer(
                        transferId = offer.fileId.storageKey(),
                        circleId = circleIdHex,
                        logicalFileId = logicalFileIdHex,
                        targetCount = recipients.size
                    )
                ) return abortPreparation(prepared, offer)
                prepared += recipient to offer
            }
            // The loop ran at least once and every path that leaves the hash unset returns or
            // throws first, so this cannot fail.
            val sharedSha = requireNotNull(contentSha256)
            // Offers stay staged but unqueued until this reference is committed; a result other
            // than `SENT` or `DELIVERY_PARTIAL` discards them all.
            val committed = messaging.sendFileReference(
                circleId = circleId,
                logicalFileId = logicalFileId,
                contentSha256 = sharedSha
            )
            when (committed) {
                CircleMessageSendResult.SENT, CircleMessageSendResult.DELIVERY_PARTIAL -> {
                    // Every prepared offer is queued even after one fails. For example, `SENT`
                    // with three offers all queued gives `QUEUED`, but one false gives
                    // `DELIVERY_PARTIAL`.
                    var activationComplete = true
                    for ((recipient, offer) in prepared) {
                        val queued = transfers.queuePreparedOffer(
                            peerHex = recipient,
                            offer = offer
                        )
                        activationComplete = activationComplete && queued
                    }
                    if (committed == CircleMessageSendResult.SENT && activationComplete) CircleGroupFileResult.QUEUED
                    else CircleGroupFileResult.DELIVERY_PARTIAL
                }
                else -> {
                    // No offer is mid-preparation here, so only the staged list is deleted.
                    prepared.forEach { (_, offer) -> transfers.delete(offer.fileId.storageKey()) }
                    CircleGroupFileResult.PREPARATION_FAILED
                }
            }
        } catch (_: Exception) {
            // An offer whose preparation threw never reached `prepared`, so only earlier offers
            // are deleted here.
            abortPreparation(prepared, null)
        } finally {
            // This runs after every return, including the abort paths, wiping the kept hash copy
            // and the logical id bytes.
            contentSha256?.fill(0)
            logicalFileId.fill(0)
        }
    }

    // Rolls back the offer being prepared and every offer staged before it.
    private fun abortPreparation(
        prepared: List<Pair<String, FileOffer>>,
        current: FileOffer?
    ): CircleGroupFileResult {
        // `current` is null when called from a `catch` block; otherwise it is the offer that
        // failed a check before being added to the list.
        if (current != null) transfers.delete(current.fileId.storageKey())
        prepared.forEach { (_, offer) -> transfers.delete(offer.fileId.storageKey()) }
        return CircleGroupFileResult.PREPARATION_FAILED
    }

    /**
     * This uses the same mutex as `send`, so forwards and sends never stage offers at the same
     * time.
     */
    suspend fun forwardIncoming(circleId: CircleId, fileId: String): CircleGroupFileResult =
        preparationMutex.withLock { forwardIncomingLocked(circleId, fileId) }

    private suspend fun forwardIncomingLocked(circleId: CircleId, fileId: String): CircleGroupFileResult {
        val recipients = messaging.recipientPeerHexes(circleId)
        if (recipients.isEmpty()) return CircleGroupFileResult.NO_REMOTE_DEVICES
        val circleIdHex = circleId.copyBytes().toHex()
        // `use` is inline, so the early returns inside the lambda still close the identity before
        // leaving the method.
        return transfers.incomingForwardIdentity(fileId).use { identity ->
            if (!transfers.hasCapacityForForwardCopies(fileId, recipients.size))
                return CircleGroupFileResult.PREPARATION_FAILED
            val logicalFileIdHex = identity.logicalFileId.toHex()
            val contentSha256Hex = identity.contentSha256.toHex()
            // Already shared by this device: retry pending deliveries instead of preparing new copies.
            val existing = messaging.fileReferences(circleId).firstOrNull { reference ->
                reference.localSender &&
                    reference.logicalFileIdHex == logicalFileIdHex &&
                    reference.contentSha256Hex == contentSha256Hex
            }
            // If every target device has already received the file, `QUEUED` is returned without a
            // retry. Otherwise `QUEUED` needs at least one pending offer with all pending offers
            // re-queued. For example, 2 of 2 re-queued gives `QUEUED`, while 1 of 2, or 0 pending,
            // gives `DELIVERY_PARTIAL`.
            if (existing != null) {
                val summary = deliveries(circleId).firstOrNull { it.logicalFileIdHex == logicalFileIdHex }
                if (summary != null && summary.deliveredDevices >= summary.targetDevices)
                    return CircleGroupFileResult.QUEUED
                val retried = retry(circleId, logicalFileIdHex)
                return if (retried.pending > 0 && retried.queued == retried.pending)
                    CircleGroupFileResult.QUEUED
                else CircleGroupFileResult.DELIVERY_PARTIAL
            }
            val prepared = mutableListOf<Pair<String, FileOffer>>()
            try {
                for (recipient in recipients) {
                    // Copies reuse the incoming file's logical id, so they group with any earlier
                    // copies of the same file.
                    val offer = transfers.prepareForwardForQueue(
                        fileId = fileId,
                        peerHex = recipient,
                        logicalFileId = identity.logicalFileId,
                        false,
                        true
                    )
                    // Each copy is compared with the identity's hash directly, not with the first
                    // copy's.
                    if (!offer.contentSha256.contentEquals(identity.contentSha256) ||
                        !transfers.annotateCircleTransfer(
                            transferId = offer.fileId.storageKey(),
                            circleId = circleIdHex,
                            logicalFileId = logicalFileIdHex,
                            targetCount = recipients.size
                        )
                    ) return abortPreparation(prepared, offer)
                    prepared += recipient to offer
                }
                when (val committed = messaging.sendFileReference(
                    circleId = circleId,
                    logicalFileId = identity.logicalFileId,
                    contentSha256 = identity.contentSha256
                )) {
                    CircleMessageSendResult.SENT, CircleMessageSendResult.DELIVERY_PARTIAL -> {
                        var activationComplete = true
                        for ((recipient, offer) in prepared) {
                            val queued = transfers.queuePreparedOffer(
                                peerHex = recipient,
                                offer = offer
                            )
                            activationComplete = activationComplete && queued
                        }
                        // This gives the same outcome mapping as in `send`: `QUEUED` only for
                        // `SENT` with every offer queued.
                        CircleGroupFileResult.QUEUED.takeIf {
                            committed == CircleMessageSendResult.SENT && activationComplete
                        } ?: CircleGroupFileResult.DELIVERY_PARTIAL
                    }
                    else -> {
                        prepared.forEach { (_, prepared) -> transfers.delete(prepared.fileId.storageKey()) }
                        CircleGroupFileResult.PREPARATION_FAILED
                    }
                }
            } catch (_: Exception) {
                abortPreparation(prepared, null)
            }
        }
    }

    /**
     * Only records tagged with both this circle and a logical id count. Example: three records
     * with two completed and a stored target of 3 give delivered 2, prepared 3, target 3.
     */
    fun deliveries(circleId: CircleId): List<CircleGroupFileDeliverySummary> {
        val circleIdHex = circleId.copyBytes().toHex()
        return transfers.outgoing.value
            .filter { it.circleIdHex == circleIdHex && it.logicalFileIdHex != null }
            .groupBy { requireNotNull(it.logicalFileIdHex) }
            .map { (logicalFileIdHex, values) ->
                CircleGroupFileDeliverySummary(
                    logicalFileIdHex = logicalFileIdHex,
                    displayName = values.firstOrNull()?.displayName ?: "file",
                    deliveredDevices = values.count { it.completed },
                    preparedDevices = values.size,
                    targetDevices = values.mapNotNull { it.circleTargetCount }.maxOrNull() ?: values.size,
                    expiredDevices = values.count { !it.completed && it.expiresAtMs <= System.currentTimeMillis() }
                )
            }
            .sortedByDescending { it.logicalFileIdHex }
    }

    /**
     * Only unfinished, unexpired records are retried. The result pairs the successful re-queue
     * count with the attempted count.
     */
    fun retry(circleId: CircleId, logicalFileIdHex: String): CircleGroupFileRetryResult {
        val circleIdHex = circleId.copyBytes().toHex()
        val pending = transfers.outgoing.value.filter {
            it.circleIdHex == circleIdHex &&
                it.logicalFileIdHex == logicalFileIdHex &&
                !it.completed &&
                it.expiresAtMs > System.currentTimeMillis()
        }
        var queued = 0
        pending.forEach { summary ->
            if (transfers.retryOffer(summary.fileId)) queued++
        }
        return CircleGroupFileRetryResult(queued, pending.size)
    }

    fun cancel(circleId: CircleId, logicalFileIdHex: String): CircleGroupFileCancelResult {
        val circleIdHex = circleId.copyBytes().toHex()
        // Unlike `retry`, this includes expired unfinished records.
        val active = transfers.outgoing.value.filter {
            it.circleIdHex == circleIdHex && it.logicalFileIdHex == logicalFileIdHex && !it.completed
        }
        var cancelled = 0
        active.forEach { summary -> if (transfers.cancelOutgoing(summary.fileId)) cancelled++ }
        return CircleGroupFileCancelResult(cancelled, active.size)
    }

    /**
     * The local `transfers` here shadows the field. A reference with no matching transfer yields a
     * null name and file id and false flags.
     */
    fun incomingDeliveries(circleId: CircleId): List<CircleIncomingFileDeliverySummary> {
        val transfers = transfers.incoming.value
        return messaging.fileReferences(circleId).filter { !it.localSender }.map { reference ->
            val transfer = transfers.firstOrNull {
                // The peer comparison ignores case, while hash and logical id must match exactly;
                // the first matching transfer wins.
                it.peerHex.equals(reference.senderPeerHex, ignoreCase = true) &&
                    it.contentSha256Hex == reference.contentSha256Hex &&
                    it.logicalFileIdHex == reference.logicalFileIdHex
            }
            CircleIncomingFileDeliverySummary(
                contentIdHex = reference.contentIdHex,
                logicalFileIdHex = reference.logicalFileIdHex,
                displayName = transfer?.displayName,
                fileId = transfer?.fileId,
                accepted = transfer?.accepted == true,
                completed = transfer?.completed == true
            )
        }.sortedByDescending { it.contentIdHex }
    }

    fun acceptIncoming(fileId: String): Boolean = transfers.acceptIncoming(fileId)

    /**
     * Each byte becomes two lowercase hex digits, with negative bytes shown as unsigned, so -1
     * becomes "ff" and 10 becomes "0a".
     */
    private fun ByteArray.toHex(): String = joinToString("") { byte -> "%02x".format(byte) }
}
