/*
 * Commits pending private chats by staging each record in the store, asking the peer book whether
 * the message was already delivered, and then validating and unstaging it. The two Object fields
 * hold different types depending on the constructor, and each method casts them to the types that
 * its constructor supplies.
 */
package app.renbero.dedup;

import app.renbero.internal.Lock;
import app.renbero.protocol.HexKt;
import app.renbero.store.PrivateChatCommitResult;
import app.renbero.store.PrivateChatStageResult;

import relay.MessageRelayService;

import java.util.LinkedHashMap;
import java.util.logging.Logger;

import kotlin.jvm.internal.Intrinsics;

/**
 * Depending on the constructor, either commits pending private chats through a store and a
 * peer book, or lazily provides a named logger guarded by a lock.
 */
public final class PrivateChatCommitter {
    /** Validation callback when committing chats; the cached logger otherwise. */
    public volatile Object decrypt;
    public final Object pendingLock;
    public final Object loggerLock;

    public PrivateChatCommitter(Class ownerClass) {
        this.pendingLock = new Lock();
        this.loggerLock = ownerClass.getName();
    }

    public PrivateChatCommitter() {
        this.pendingLock = new Object();
        this.loggerLock = MessageRelayService.class.getName();
    }

    /**
     * Synchronized on this, so staging, the delivery check and unstaging run as one step per
     * record. A conflicting stage is rejected outright, and a storage failure leaves the record
     * pending without consulting the peer book.
     */
    public synchronized PrivateChatCommitResult commit(PendingPrivateChat record) {
        PrivateChatCommitResult result;
        Intrinsics.checkNotNullParameter(record, "record");
        PrivateChatStageResult stageResult = ((PendingPrivateChatStore) this.pendingLock).stage(record);
        if (stageResult == PrivateChatStageResult.CONFLICT) {
            return PrivateChatCommitResult.REJECTED;
        }
        if (stageResult == PrivateChatStageResult.STORAGE_FAILURE) {
            return PrivateChatCommitResult.PENDING;
        }
        // The hex ids are turned back into bytes for the peer book. Its answer is dispatched by
        // ordinal, so reordering that enum's constants changes the outcome.
        int ordinal = ((PeerBook) this.loggerLock).rememberDelivered(HexKt.hexToBytes(record.peerIdHex), HexKt.hexToBytes(record.messageIdHex)).ordinal();
        if (ordinal == 0) {
            result = commitValidated(record);
        } else if (ordinal == 1) {
            // For ordinal 1, a freshly STAGED record is dropped and reported as DUPLICATE if
            // unstaging succeeds. A record that was not newly staged goes through validation
            // instead.
            result = stageResult == PrivateChatStageResult.STAGED ? ((PendingPrivateChatStore) this.pendingLock).unstage(record) ? PrivateChatCommitResult.DUPLICATE : PrivateChatCommitResult.PENDING : commitValidated(record);
        } else {
            if (ordinal != 2) {
                throw new H2.n_2(0);
            }
            // Ordinal 2 leaves the record in the store and reports PENDING.
            result = PrivateChatCommitResult.PENDING;
        }
        return result;
    }

    /**
     * Runs under the store's monitor. The records are cleared before persist is called, and the
     * snapshot exists only to restore them if persist reports failure.
     */
    public boolean flush() {
        Object obj = this.pendingLock;
        PendingPrivateChatStore pendingPrivateChatStore = (PendingPrivateChatStore) obj;
        synchronized (obj) {
            LinkedHashMap snapshot = new LinkedHashMap<>(pendingPrivateChatStore.records);
            pendingPrivateChatStore.records.clear();
            if (pendingPrivateChatStore.persist()) {
                return true;
            }
            // Restore the records when persisting failed.
            pendingPrivateChatStore.records.putAll(snapshot);
            return false;
        }
    }

    /**
     * Returns PENDING, leaving the record staged, when no validator is set or the validator
     * rejects the record; only a successful unstage yields COMMITTED.
     */
    public PrivateChatCommitResult commitValidated(PendingPrivateChat record) {
        FunctionReferenceAdapter functionReferenceAdapter = (FunctionReferenceAdapter) this.decrypt;
        if (functionReferenceAdapter == null) {
            return PrivateChatCommitResult.PENDING;
        }
        if (!((Boolean) functionReferenceAdapter.invoke(record)).booleanValue()) {
            return PrivateChatCommitResult.PENDING;
        }
        return ((PendingPrivateChatStore) this.pendingLock).unstage(record) ? PrivateChatCommitResult.COMMITTED : PrivateChatCommitResult.PENDING;
    }

    public Logger getLogger() {
        // This is double-checked lazy creation: the volatile read skips the lock once the logger
        // exists, and the re-read inside the lock stops two threads from both creating it.
        Logger logger = (Logger) this.decrypt;
        if (logger != null) {
            return logger;
        }
        synchronized (this.pendingLock) {
            logger = (Logger) this.decrypt;
            if (logger == null) {
                logger = Logger.getLogger((String) this.loggerLock);
                this.decrypt = logger;
            }
        }
        return logger;
    }

    public Logger getLoggerSynchronized() {
        Logger logger = (Logger) this.decrypt;
        if (logger != null) {
            return logger;
        }
        // Same pattern as getLogger, but the cast requires pendingLock to be the Lock set by the
        // Class constructor.
        synchronized ((Lock) this.pendingLock) {
            logger = (Logger) this.decrypt;
            if (logger == null) {
                logger = Logger.getLogger((String) this.loggerLock);
                this.decrypt = logger;
            }
        }
        return logger;
    }

    public PrivateChatCommitter(PendingPrivateChatStore pendingPrivateChatStore, PeerBook peerBook) {
        this.pendingLock = pendingPrivateChatStore;
        this.loggerLock = peerBook;
    }
}
