/*
 * Turns the account API's transfer objects into the app's sync types and back again. The
 * constructor's kind decides which pending-event type submitEvents expects. For attachments, the
 * uploadId returned by createEvent is what uploadChunk and uploadBlob take. A 409 status is
 * rethrown as a different exception type depending on the call. fetchEvents pages through sync
 * events by cursor.
 */
package app.renbero.sync

class RemoteClient(
    @JvmField val client: AccountApi,
    @JvmField val accountId: String,
    // Selects which pending-event type submitEvents receives and the schema version it uploads with.
    @JvmField val kind: Int
) {
    @Throws(SyncStatusException::class, ClientException::class)
    suspend fun submitEvents(events: List<*>): Map<String, String?> = try {
        // The events list must hold the type that matches kind. Kinds 0 and else upload with
        // schema version 3, and kind 1 uses version 2. All other fields are copied over unchanged,
        // in the same order.
        val uploads = when {
            kind == 0 -> (events as List<TimelineSyncPendingEvent>).map { event ->
                AndroidSyncEventUpload(
                    3, event.epoch, event.authorSequence, event.createdAt,
                    event.eventId, event.cipherHash, event.ciphertext, event.signature
                )
            }
            kind == 1 -> (events as List<ContactsSyncPendingEvent>).map { event ->
                AndroidSyncEventUpload(
                    2, event.epoch, event.authorSequence, event.createdAt,
                    event.eventId, event.cipherHash, event.ciphertext, event.signature
                )
            }
            else -> (events as List<AttachmentSyncPendingEvent>).map { event ->
                AndroidSyncEventUpload(
                    3, event.epoch, event.authorSequence, event.createdAt,
                    event.eventId, event.cipherHash, event.ciphertext, event.signature
                )
            }
        }
        // Results are keyed by eventId. If the response repeats an eventId, associate keeps the
        // status of the last one.
        client.submitSyncEvents(uploads).associate { result ->
            result.eventId to result.status
        }
    } catch (error: SyncStatusException) {
        // Only a 409 is turned into ClientException, and its message falls back to a fixed text
        // when null. Any other status is rethrown as it was.
        if (error.statusCode == 409) {
            throw ClientException(error.message ?: "sync event conflict")
        }
        throw error
    }

    suspend fun fetchSnapshot(): AttachmentQuota {
        // The quota figures are copied as they are. Each upload record becomes an
        // AttachmentRemoteUpload, and these are collected into a new ArrayList.
        val status = client.fetchBlobStatus()
        return AttachmentQuota(
            status.quotaBytes,
            status.usedBytes,
            status.reservedBytes,
            status.maxChunkBytes,
            ArrayList((status.uploads as List<AndroidBlobUploadRecord>).map { upload ->
                AttachmentRemoteUpload(
                    upload.chunkCount,
                    upload.receivedChunks,
                    upload.uploadId,
                    upload.blobId
                )
            })
        )
    }

    suspend fun createEvent(plan: AttachmentUploadPlan): AttachmentUploadTicket {
        // createdAt comes from the device's own clock in epoch milliseconds, not from the server.
        val ticket = client.createBlobUpload(
            accountId = accountId,
            blobId = plan.blobId,
            epoch = plan.epoch,
            expectedBytes = plan.expectedBytes,
            chunkCount = plan.chunkCount,
            cipherHash = plan.cipherHash,
            createdAt = System.currentTimeMillis()
        )
        return AttachmentUploadTicket(
            ticket.uploadId,
            ticket.chunkCount,
            ticket.blobId,
            ticket.maxChunkBytes,
            ticket.status
        )
    }

    /**
     * Returns the server's count of chunks received so far for this upload, not the index that was
     * just sent.
     */
    suspend fun uploadChunk(uploadId: String, index: Int, bytes: ByteArray): Int =
        client.uploadBlobChunk(uploadId, index, bytes).receivedChunks

    suspend fun uploadBlob(uploadId: String): Long = try {
        client.completeBlobUpload(uploadId).byteCount
    } catch (error: SyncStatusException) {
        // On completion, a 409 becomes SyncFailureException, where submitEvents would raise
        // ClientException for the same status.
        if (error.statusCode == 409) {
            throw SyncFailureException(error.message ?: "blob assembly conflict")
        }
        throw error
    }

    suspend fun downloadBlob(blobId: String, offset: Long, length: Int): AttachmentReadWindow {
        // The server's window is copied field by field, including its eof flag and the cipherHash
        // for the returned chunk.
        val window = client.fetchBlobRange(blobId, offset, length)
        return AttachmentReadWindow(
            window.blobId,
            window.offset,
            window.byteCount,
            window.cipherHash,
            window.chunk,
            window.eof
        )
    }

    /**
     * The epoch of the account's sync key, which approveDevice fetches (GET sync-key, no
     * approval), is used as the server time reading: callers take it as the storage epoch.
     */
    suspend fun fetchServerTime(): Long = client.approveDevice(accountId).epoch

    suspend fun fetchEvents(afterCursor: Long, limitBytes: Int): ContactsSyncPage {
        // afterCursor and limitBytes go to the server unchanged. The page keeps both nextCursor
        // and latestCursor so the caller can compare them.
        val page = client.fetchSyncEvents(afterCursor, limitBytes)
        return ContactsSyncPage(
            ArrayList((page.events as List<AndroidSyncEventRow>).map { event ->
                ContactsSyncRemoteEvent(
                    event.serverCursor,
                    event.scope,
                    event.epoch,
                    event.eventId,
                    event.authorDeviceKey,
                    event.authorSequence,
                    event.cipherHash,
                    event.ciphertext,
                    event.signature,
                    event.createdAt
                )
            }),
            page.nextCursor,
            page.latestCursor
        )
    }

    /**
     * Keeps only devices whose status is exactly "active". Repeated device keys collapse into one
     * entry, and no devices gives an empty set.
     */
    suspend fun fetchActiveIds(): Set<String> = client.fetchDevices()
        .filter { device -> device.status == "active" }
        .map { it.deviceKey }
        .toSet()
}
