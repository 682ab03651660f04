package app.renbero.sync

// The copy members the syncers call on the engine states, with the states' own field names.

fun TimelineSyncEngineState.copy(
    nextAuthorSequence: Long = this.nextAuthorSequence,
    lastHybridTime: Long = this.lastHybridTime,
    published: Map<String, String> = this.published,
    pending: List<TimelineSyncPendingEvent> = this.pending,
): TimelineSyncEngineState = TimelineSyncEngineState(epoch, nextAuthorSequence, lastHybridTime, published, pending)

/**
 * Like the timeline copy, epoch is no parameter here, so every copy keeps the state's epoch and
 * only the listed fields can change.
 */
fun ContactsSyncEngineState.copy(
    nextAuthorSequence: Long = this.nextAuthorSequence,
    lastHybridTime: Long = this.lastHybridTime,
    appliedCursor: Long = this.appliedCursor,
    committedCursor: Long = this.committedCursor,
    knownEvents: List<String> = this.knownEvents,
    pending: List<ContactsSyncPendingEvent> = this.pending,
): ContactsSyncEngineState =
    ContactsSyncEngineState(epoch, nextAuthorSequence, lastHybridTime, appliedCursor, committedCursor, knownEvents, pending)

/**
 * The constructor call is positional: uploads before published, pending before remote; reordering
 * the parameters here does not reorder that call.
 */
fun AttachmentSyncEngineState.copy(
    nextAuthorSequence: Long = this.nextAuthorSequence,
    lastHybridTime: Long = this.lastHybridTime,
    uploads: Map<String, AttachmentUploadState> = this.uploads,
    published: Map<String, String> = this.published,
    pending: List<AttachmentSyncPendingEvent> = this.pending,
    remote: Map<String, app.vault.wire.AttachmentManifest> = this.remote,
): AttachmentSyncEngineState =
    AttachmentSyncEngineState(epoch, nextAuthorSequence, lastHybridTime, uploads, published, pending, remote)

/**
 * Only the uploaded chunk count can change; withUploadedChunks builds the new state from this one.
 */
fun AttachmentUploadState.copy(uploadedChunks: Int): AttachmentUploadState =
    AttachmentUploadState.withUploadedChunks(this, uploadedChunks)
