package app.call.mailbox;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import java.io.Closeable;

/**
 * Owns the journal file; closing this releases the journal lease and channel.
 */
public final class CallMailboxJournalOwner implements Closeable {
    public final CallMailbox2 store;
    public final CallMailboxJournalFile journal;

    public CallMailboxJournalOwner(CallMailboxContext callMailboxContext, CallMailboxJournalFile callJournalFile) {
        Intrinsics.checkNotNullParameter(callMailboxContext, "context");
        this.journal = callJournalFile;
        // The store loads and persists straight through the journal file. (The later version put
        // a layer with two ready-marker hooks between them; that layer and its hooks exist nowhere.)
        this.store = new CallMailbox2(
                callMailboxContext,
                callJournalFile::read,
                text -> {
                    callJournalFile.write((String) text);
                    return Unit.INSTANCE;
                });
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
