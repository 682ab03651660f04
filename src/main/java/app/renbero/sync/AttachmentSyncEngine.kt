/*
 * Uploads attachment files whose chunks are all stored locally to a remote blob store in resumable
 * chunks, then records each finished upload as a sync event queued for submission. syncFiles
 * drives a run: it checks policy and network, derives two keys from the server time, confirms this
 * device is active, loads or resets the persisted state for that epoch, runs syncFile for up to 8
 * unpublished candidates and then submits queued events through processManifest. syncFile plans or
 * resumes an upload, sends missing chunks, commits the blob and hands off to importFileBlob. One
 * immutable AttachmentSyncEngineState is threaded through return values and saved by persistState
 * after each change, so an interrupted run resumes from the last saved chunk.
 */
package app.renbero.sync

import app.account.crypto.AccountCrypto
import app.renbero.account.AttachmentNetwork
import app.renbero.account.AttachmentSyncStatus
import app.renbero.file.FileTransferManager
import app.vault.wire.VaultCodec
import app.renbero.shared.file.FileId

/**
 * numberAllocator, when present, holds a second copy of the authoring counters that syncFiles
 * merges in at start; receivedFiles is only echoed into outcomes and summaries.
 */
class AttachmentSyncEngine(
  val accountId: String,
  val deviceSigningPublicKey: ByteArray,
  val transport: RemoteClient,
  val stateStore: AccountSyncStore,
  val recordStore: FileTransferManager,
  val filesKey: KeyHolder,
  val callsKey: KeyHolder,
  val initialCipher: (ByteArray) -> ByteArray,
  val policy: AttachmentSyncPolicy,
  val network: AttachmentNetwork,
  val numberAllocator: AccountSyncStore?,
  val receivedFiles: Int
) {
  val nowMillis: () -> Long = { -> System.currentTimeMillis() }
  /**
   * Each call returns 16 fresh random bytes from AccountCrypto.random.
   */
  val nonce24: () -> ByteArray = { -> ByteArray(16).also(AccountCrypto.random::nextBytes) }
  /**
   * Base64url of the signing public key; syncFiles requires it to appear in the server's active id
   * list.
   */
  val deviceId: String = VaultSyncCodec.encodeBase64Url(deviceSigningPublicKey)
  /**
   * The counters copy is written after the full state and is skipped when numberAllocator is null.
   */
  fun persistState(state: AttachmentSyncEngineState) {
    stateStore.writeState(state)
    numberAllocator?.writeCounters(AccountSyncCounters(state.nextAuthorSequence, state.lastHybridTime))
  }
  /**
   * Runs three stages (encrypt the 32-byte content key, build the manifest, build the event); any
   * failure returns the unchanged state flagged rejected. On success the upload record is replaced
   * by a published fileIdHex-to-blobId entry and expectedBytes is reported as verified bytes.
   */
  fun importFileBlob(
    state: AttachmentSyncEngineState,
    plan: AttachmentUploadPlan,
    candidate: AttachmentSyncCandidate,
    authKey: ByteArray,
    cipherKey: ByteArray,
    epoch: Long
  ): FileResult {
    val cipherHash = try {
      if (candidate.contentKey.size != 32) throw IllegalArgumentException("invalid content key")
      AccountCrypto.encryptEvent(
        cipherKey,
        candidate.contentKey,
        accountId,
        4,
        epoch,
        plan.blobId
      )
    } catch (e: Throwable) {
      null
    } ?: return FileResult(state, 0, 0L, false, true, false)
    val manifest = try {
      AccountUtils.buildAttachmentManifest(plan, candidate, cipherHash)
    } catch (e: Throwable) {
      null
    } ?: return FileResult(state, 0, 0L, false, true, false)
    val result = runCatching {
      AccountUtils.buildSyncEvent(
        accountId,
        authKey,
        deviceSigningPublicKey,
        state,
        manifest,
        nonce24(),
        nowMillis(),
        initialCipher
      )
    }.getOrNull() ?: return FileResult(state, 0, 0L, false, true, false)
    // Dropping the upload record matters because later runs skip this candidate via published, not
    // via uploads.
    val uploads = result.state.uploads.filterKeys { key ->
      key != candidate.fileIdHex
    }
    val published = result.state.published + (candidate.fileIdHex to plan.blobId)
    return FileResult(
      result.state.copy(uploads = uploads, published = published),
      0,
      plan.expectedBytes,
      true, false, false
    )
  }
  /**
   * Submits at most 4 batches of 64 events, so up to 256 per call, removing those the server
   * reports as stored or duplicate and keeping the rest queued. A ClientException rebuilds the
   * queue through recoverState and still uses up one of the 4 batches, so repeated failures end
   * the loop.
   */
  suspend fun processManifest(
    state: AttachmentSyncEngineState,
    cipherKey: ByteArray
  ): Pair<AttachmentSyncEngineState, Int> {
    var working = state
    var batches = 0
    var received = 0
    while (working.pending.isNotEmpty() && batches < 4) {
      batches++
      val batch = working.pending.take(64)
      val statuses = try {
        transport.submitEvents(batch)
      } catch (e: ClientException) {
        working = recoverState(working, cipherKey)
        continue
      }
      val before = working.pending.size
      working = working.copy(
        pending = working.pending.filterNot { event ->
          statuses[event.eventId] == "stored" || statuses[event.eventId] == "duplicate"
        }
      )
      // Counts accepted events, not files.
      received += before - working.pending.size
      persistState(working)
      // A batch with no accepted events ends the loop instead of resending the same events.
      if (working.pending.size == before) break
    }
    return working to received
  }
  // Rebuilds the pending events that belong to the current epoch and drops the rest.
  private fun recoverState(
    state: AttachmentSyncEngineState,
    cipherKey: ByteArray
  ): AttachmentSyncEngineState {
    // One timestamp is shared by every rebuilt event.
    val now = nowMillis()
    var updated = state.copy(pending = emptyList())
    // Events whose payload fails base64 decoding or manifest parsing are dropped; each rebuilt
    // event's returned state becomes the base for the next, so counters advance in queue order.
    state.pending.forEach { event ->
      val payload = VaultSyncCodec.decodeBase64Url(event.payload) ?: return@forEach
      val manifest = VaultCodec.parseManifest(payload) ?: return@forEach
      if (manifest.epoch == updated.epoch) {
        updated = AccountUtils.buildSyncEvent(
          accountId,
          cipherKey,
          deviceSigningPublicKey,
          updated,
          manifest,
          nonce24(),
          now,
          initialCipher
        ).state
      }
    }
    persistState(updated)
    return updated
  }
  /**
   * Used for early exits: only the stored published count is read, and the byte and chunk counts
   * are zero.
   */
  fun report(
    outcome: AttachmentSyncStatus,
    summary: String,
    serverTimeMillis: Long
  ): AttachmentSyncOutcome {
    val state = stateStore.readState()
    return AttachmentSyncOutcome(
      outcome,
      serverTimeMillis,
      state?.published?.size ?: 0,
      0L,
      1073741824L,
      0,
      0,
      0,
      receivedFiles,
      summary
    )
  }
  suspend fun syncFiles(): AttachmentSyncOutcome {
    if (!policy.enabled) {
      return report(
        AttachmentSyncStatus.DISABLED,
        "Синхронизация файлов и медиа выключена.",
        0L
      )
    }
    if (!policy.allowsNetwork(network)) {
      return report(
        AttachmentSyncStatus.WAITING_FOR_WIFI,
        "Файлы загрузятся по Wi-Fi. Через мобильный интернет — только если вы это разрешите.",
        0L
      )
    }
    // The server time doubles as the storage epoch and as the input to both key derivations.
    val serverTime = transport.fetchServerTime()
    // Either key failing to derive ends the run as PASSWORD_NEEDED before any upload work.
    val authKey =
      AttachmentSyncSession.deriveFilesKey(filesKey.delegate, serverTime)
        ?: return report(
          AttachmentSyncStatus.PASSWORD_NEEDED,
          "Подтвердите пароль аккаунта, чтобы продолжить синхронизацию.",
          serverTime
        )
    val cipherKey =
      AttachmentSyncSession.deriveFilesKey(callsKey.delegate, serverTime)
        ?: return report(
          AttachmentSyncStatus.PASSWORD_NEEDED,
          "Подтвердите пароль аккаунта, чтобы продолжить синхронизацию.",
          serverTime
        )
    val activeDevices = transport.fetchActiveIds()
    if (!activeDevices.contains(deviceId)) {
      return report(
        AttachmentSyncStatus.FAILED,
        "Это устройство не привязано к аккаунту.",
        serverTime
      )
    }
    val snapshot = transport.fetchSnapshot()
    // Chunks are capped at 262144 bytes or the server limit, whichever is smaller: a 1048576 limit
    // gives 262144, a 65536 limit gives 65536.
    val chunkSize = minOf(262144, snapshot.maxChunkBytes)
    val stored = stateStore.readState()
    // Throws if the server time is below 1, since it becomes the epoch.
    require(serverTime >= 1L) { "invalid storage epoch" }
    // A new epoch starts with empty maps but keeps the authoring counters.
    var state = when {
      // First run ever starts the author sequence at 1 with hybrid time 0.
      stored == null ->
        AttachmentSyncEngineState(serverTime, 1L, 0L, emptyMap(), emptyMap(), emptyList(), emptyMap())
      stored.epoch != serverTime ->
        AttachmentSyncEngineState(
          serverTime,
          stored.nextAuthorSequence,
          stored.lastHybridTime,
          emptyMap(),
          emptyMap(),
          emptyList(),
          emptyMap()
        )
      else -> stored
    }
    // Taking the maximum keeps counters from going backwards when one store lags: local sequence
    // 10 and stored 14 gives 14.
    numberAllocator?.readCounters()?.let { server ->
      state = state.copy(
        nextAuthorSequence = maxOf(state.nextAuthorSequence, server.nextAuthorSequence),
        lastHybridTime = maxOf(state.lastHybridTime, server.lastHybridTime)
      )
    }
    var uploaded = 0
    var verifiedBytes = 0L
    // Counts files whose result came back rejected.
    var channelId = 0
    var chunksSent = 0
    var failedFile = false
    val candidates = recordStore.pendingCandidates()
    // At most 8 files per run; the rest wait for later runs.
    val files = candidates
      .filterNot { candidate -> state.published.containsKey(candidate.fileIdHex) }
      .take(8)
    files.forEach { candidate ->
      val result = syncFile(candidate, state, snapshot, chunkSize, serverTime, authKey, cipherKey)
      state = result.state
      chunksSent += result.chunksSent
      verifiedBytes += result.bytes
      if (result.published) uploaded++
      if (result.rejected) channelId++
      if (result.failed) failedFile = true
      // Saved after each file so a crash loses at most the current file's progress.
      persistState(state)
    }
    var received = 0
    if (state.pending.isNotEmpty()) {
      val result = processManifest(state, authKey)
      state = result.first
      received = result.second
    }
    val published = state.published.size
    val usedBytes = snapshot.usedBytes + verifiedBytes
    // Every candidate must be published, including those beyond the 8 handled this run, so a large
    // backlog reports PARTIAL.
    val synced = !failedFile && channelId == 0 && state.pending.isEmpty() &&
      candidates.all { candidate -> state.published.containsKey(candidate.fileIdHex) }
    // Failure outranks rejection, which outranks SYNCED; anything else is PARTIAL.
    val status = when {
      failedFile -> AttachmentSyncStatus.FAILED
      channelId > 0 -> AttachmentSyncStatus.REJECTED
      synced -> AttachmentSyncStatus.SYNCED
      else -> AttachmentSyncStatus.PARTIAL
    }
    val summary = buildString {
      append(
        AccountUtils.formatUsageSummary(
          usedBytes,
          published,
          snapshot.quotaBytes
        )
      )
      append('.')
      if (received > 0) append(" Новых файлов загружено: $uploaded.")
      if (channelId > 0) {
        append(" Не удалось проверить целостность файлов: $channelId. Попробуем позже.")
      }
      if (!synced && channelId == 0 && !failedFile) {
        append(" Остальное загрузится при следующей синхронизации.")
      }
      if (receivedFiles > 0) append(" Получено файлов с других устройств: $receivedFiles.")
    }
    return AttachmentSyncOutcome(
      status,
      serverTime,
      published,
      usedBytes,
      snapshot.quotaBytes,
      uploaded,
      chunksSent,
      channelId,
      receivedFiles,
      summary
    )
  }
  /**
   * Returns a result with all flags false when fileIdHex is not 16 hex-decoded bytes, chunks are
   * missing locally or the window cannot be built, so the file only counts toward PARTIAL.
   */
  suspend fun syncFile(
    candidate: AttachmentSyncCandidate,
    initialState: AttachmentSyncEngineState,
    snapshot: AttachmentQuota,
    chunkSize: Int,
    serverTime: Long,
    authKey: ByteArray,
    cipherKey: ByteArray
  ): FileResult {
    val blobId = runCatching {
      AccountUtils.deriveAccountBlobId(accountId, candidate.fileIdHex)
    }.getOrNull() ?: return FileResult(initialState, 0, 0L, false, true, false)
    val contentKey = VaultSyncCodec.hexDecode(candidate.fileIdHex)
      ?.takeIf { value -> value.size == 16 }
    val window = if (contentKey != null) {
      val vault = recordStore.vault
      val fileId = FileId(contentKey)
      if (vault.presentChunkIndices(fileId).size == candidate.chunkCount) {
        runCatching {
          AttachmentCiphertextWindow(
            vault,
            fileId,
            candidate.plaintextBytes,
            candidate.chunkSize,
            candidate.chunkCount
          )
        }.getOrNull()
      } else {
        null
      }
    } else {
      null
    } ?: return FileResult(initialState, 0, 0L, false, false, false)
    // Expected ciphertext size is 16 bytes per chunk plus plaintext: 3 chunks and 2500 plaintext
    // bytes give 2548, which must equal the window's final chunk offset.
    val expectedBytes = runCatching {
      require(candidate.plaintextBytes >= 1 && candidate.chunkCount >= 1) { "invalid attachment geometry" }
      16L * candidate.chunkCount + candidate.plaintextBytes
    }.getOrNull()
    if (expectedBytes == null || expectedBytes != window.chunkOffsets[window.chunkCount]) {
      return FileResult(initialState, 0, 0L, false, true, false)
    }
    var state = initialState
    // A saved upload is resumed only if blobId, epoch and chunk size all still match; otherwise a
    // new plan is made.
    var pending = state.uploads[candidate.fileIdHex]
      ?.takeIf { record ->
        record.blobId == blobId &&
          record.epoch == serverTime &&
          record.chunkSize == chunkSize
      }
    var sent = 0
    if (pending == null) {
      val plan = runCatching {
        AccountUtils.planAttachmentUpload(window, blobId, serverTime, chunkSize, snapshot.maxChunkBytes)
      }.getOrNull() ?: return FileResult(state, 0, 0L, false, true, false)
      val ticket = transport.createEvent(plan)
      // A complete ticket means the server already holds the blob, so no chunks are sent.
      if (ticket.status == "complete") {
        return importFileBlob(state, plan, candidate, authKey, cipherKey, serverTime)
      }
      val uploadId = ticket.uploadId
      if (uploadId == null) {
        return FileResult(state, 0, 0L, false, false, true)
      }
      // Server limits contradicting the plan reject the file before any record is saved.
      if (ticket.maxChunkBytes < plan.chunkSize || ticket.chunkCount != plan.chunkCount) {
        return FileResult(state, 0, 0L, false, true, false)
      }
      pending = AttachmentUploadState(
        candidate.fileIdHex,
        blobId,
        uploadId,
        serverTime,
        plan.expectedBytes,
        plan.chunkCount,
        plan.chunkSize,
        plan.cipherHash,
        0
      )
      state = state.copy(uploads = state.uploads + (candidate.fileIdHex to pending))
      // Saved before any chunk so the uploadId survives a crash.
      persistState(state)
    }
    val chunkRemote = snapshot.uploads.firstOrNull { entry ->
      entry.uploadId == pending.uploadId
    }
    // Resumes from the further of local and server progress, capped at the chunk count: local 3,
    // server 5, count 4 gives 4.
    var nextChunk = maxOf(pending.uploadedChunks, chunkRemote?.receivedChunks ?: 0)
      .coerceAtMost(pending.chunkCount)
    if (nextChunk != pending.uploadedChunks) {
      pending = pending.copy(uploadedChunks = nextChunk)
      state = state.copy(uploads = state.uploads + (candidate.fileIdHex to pending))
      persistState(state)
    }
    // Chunk n is read at offset n times chunkSize, and progress is saved after every chunk.
    while (nextChunk < pending!!.chunkCount) {
      val chunk = window.readCiphertext(
        pending.chunkSize,
        nextChunk.toLong() * pending.chunkSize
      )
      // An empty or oversized chunk stops with rejected; chunks already sent stay recorded for
      // resumption.
      if (chunk.isEmpty() || chunk.size > pending.chunkSize) return FileResult(state, sent, 0L, false, true, false)
      transport.uploadChunk(pending.uploadId, nextChunk, chunk)
      sent++
      nextChunk++
      pending = pending.copy(uploadedChunks = nextChunk)
      state = state.copy(uploads = state.uploads + (candidate.fileIdHex to pending))
      persistState(state)
    }
    // The commit returns the stored byte count; a SyncFailureException becomes null, which never
    // matches.
    val committed = try {
      transport.uploadBlob(pending.uploadId)
    } catch (e: SyncFailureException) {
      null
    }
    // A failed or mismatched commit discards the upload record, so the next run plans the upload
    // again.
    if (committed != pending.expectedBytes) {
      state = state.copy(uploads = state.uploads - candidate.fileIdHex)
      persistState(state)
      return FileResult(
        state,
        sent,
        0L,
        false, true, false
      )
    }
    // The plan is rebuilt from the saved record because the upload may have been planned in an
    // earlier run.
    val completed = AttachmentUploadPlan(
      pending.blobId,
      pending.epoch,
      pending.expectedBytes,
      pending.chunkCount,
      pending.chunkSize,
      pending.cipherHash
    )
    val result = importFileBlob(state, completed, candidate, authKey, cipherKey, serverTime)
    // Only the chunk count differs from importFileBlob's result, which always reports zero chunks.
    return FileResult(
      result.state,
      sent,
      result.bytes,
      result.published,
      result.rejected,
      result.failed
    )
  }
}
