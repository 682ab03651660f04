/*
 * Accepting a record stages it first. A journal conflict rejects it, and a storage failure at any
 * step leaves it pending. A replay hit on a freshly staged row removes that row and reports a
 * duplicate, while a replay hit for any other successful stage result still goes on to commit. The
 * journal is the durable copy between staging and a successful timeline commit.
 */
package app.renbero.store

import app.renbero.protocol.hexToBytes

// Stages private messages in the journal, records them in the replay set and
// hands them to the bound timeline; rows stay pending until that commit succeeds.
class PrivateChatCommitCoordinator(
    private val journal: PrivateChatCommitJournal,
    private val replay: DeliveredMessageSet,
) {
    /**
     * Null until bindTimelineCommit runs, and while it is null accepted rows stay in the journal
     * as PENDING. It is volatile so that accept on another thread sees the binding.
     */
    @Volatile private var timelineCommit: ((PendingPrivateChat) -> Boolean)? = null

    /**
     * Assigns the commit before retrying journal rows so those retries can reach the timeline.
     * Only rows that end up COMMITTED are returned.
     */
    fun bindTimelineCommit(commit: (PendingPrivateChat) -> Boolean): List<PendingPrivateChat> {
        timelineCommit = commit
        return journal.pending().filter { accept(it) == PrivateChatCommitResult.COMMITTED }
    }

    fun clear(): Boolean = journal.clear()

    @Synchronized
    fun accept(record: PendingPrivateChat): PrivateChatCommitResult {
        val staged = journal.stage(record)
        if (staged == PrivateChatStageResult.CONFLICT) return PrivateChatCommitResult.REJECTED
        if (staged == PrivateChatStageResult.STORAGE_FAILURE) return PrivateChatCommitResult.PENDING
        return when (replay.remember(record.peerIdHex.hexToBytes(), record.messageIdHex.hexToBytes())) {
            DeliveredRememberResult.STORAGE_FAILURE -> PrivateChatCommitResult.PENDING
            DeliveredRememberResult.DUPLICATE -> if (staged == PrivateChatStageResult.STAGED) {
                if (journal.remove(record)) PrivateChatCommitResult.DUPLICATE else PrivateChatCommitResult.PENDING
            } else commitStaged(record)
            DeliveredRememberResult.ACCEPTED -> commitStaged(record)
        }
    }

    /**
     * The journal row is removed only after the timeline accepts the record. If removal fails, the
     * result is PENDING even though the timeline already holds it.
     */
    private fun commitStaged(record: PendingPrivateChat): PrivateChatCommitResult {
        val commit = timelineCommit ?: return PrivateChatCommitResult.PENDING
        if (!commit(record)) return PrivateChatCommitResult.PENDING
        return if (journal.remove(record)) PrivateChatCommitResult.COMMITTED else PrivateChatCommitResult.PENDING
    }
}
