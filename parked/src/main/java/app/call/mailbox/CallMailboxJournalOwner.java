package app.call.mailbox;

import app.renbero.lan2.TrustHasher;
import app.signaling.DeferredAction;

import hooks.JournalHook;

import kotlin.jvm.internal.Intrinsics;

import java.io.Closeable;

/**
 * Owns the journal file; closing this releases the journal lease and channel.
 */
public final class CallMailboxJournalOwner implements Closeable {
    public final CallMailbox2 store;
    public final CallMailboxJournalFile journal;

    public CallMailboxJournalOwner(CallMailboxContext callMailboxContext, CallMailboxJournalFile callJournalFile,
                                   JournalHook firstHook, JournalHook secondHook) {
        Intrinsics.checkNotNullParameter(callMailboxContext, "context");
        this.journal = callJournalFile;
        // The inner layer reads and writes the journal file through these method references and
        // receives both hooks.
        AcceptAnswerContinuation mailbox2 = new AcceptAnswerContinuation(
                callMailboxContext,
                new TrustHasher(0, callJournalFile, CallMailboxJournalFile.class,
                        "read", "read()Ljava/lang/String;", 0, 7),
                new DeferredAction(1, callJournalFile, CallMailboxJournalFile.class,
                        "write", "write(Ljava/lang/String;)V", 0, 5),
                firstHook,
                secondHook);
        // The outer store loads and persists through the inner layer, not straight through the
        // file.
        this.store = new CallMailbox2(
                callMailboxContext,
                new TrustHasher(0, mailbox2, AcceptAnswerContinuation.class,
                        "load", "load()Ljava/lang/String;", 0, 6),
                new DeferredAction(1, mailbox2, AcceptAnswerContinuation.class,
                        "persist", "persist(Ljava/lang/String;)V", 0, 4));
    }

    @Override
    public final void close() {
        this.journal.close();
    }

    @Override
    public final String toString() {
        return "CallMailboxJournalOwner(<redacted>)";
    }
}
