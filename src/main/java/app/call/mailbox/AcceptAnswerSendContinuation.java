/*
 * Provides two zero-argument callbacks, chosen by kind: kind 0 opens a journal lock file, and any
 * other kind runs an action against an exchange. CallMailboxJournalFile's constructor passes kind
 * 0, with the lock path as target and itself as context, into LockedDirectory.withKeyLease. The
 * capacity check and the open therefore happen while the directory's master lock is held. Checked
 * exceptions from either branch leave invoke unchanged through sneakyThrow.
 */
package app.call.mailbox;

import kotlin.jvm.functions.Function0;

import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.stream.Stream;

public final class AcceptAnswerSendContinuation implements Function0 {

    public final int kind;
    public final Object target;
    public final Object context;

    public AcceptAnswerSendContinuation(int kind, Object target, Object context) {
        this.kind = kind;
        this.target = target;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        try {
            switch (kind) {
                case 0: {
                    Path journal = (Path) target;
                    CallMailboxJournalFile self = (CallMailboxJournalFile) context;

                    LinkOption noFollow = LinkOption.NOFOLLOW_LINKS;
                    // Capacity is checked only when the lock file does not exist yet, so an
                    // existing journal can still be reopened when the directory is full.
                    if (!Files.exists(journal, noFollow)) {
                        Stream<Path> files = Files.list(self.directory);
                        long after;
                        try {
                            // Only names of exactly 64 lowercase hex digits plus .lock are
                            // counted. The limit stops the scan at 256, which is all the check
                            // needs: 300 matching files yield 256.
                            after = files
                                    .filter(path -> path.getFileName().toString().matches("[0-9a-f]{64}\\.lock")).limit(256L)
                                    .count();
                        } catch (Throwable failure) {
                            kotlin.jdk7.AutoCloseableKt.closeFinally(files, failure);
                            throw failure;
                        }
                        // The listing stream holds an open directory handle, so it is closed on
                        // both the success path and the failure path.
                        kotlin.jdk7.AutoCloseableKt.closeFinally(files, null);

                        if (after >= 256L) {
                            throw new IllegalStateException("call journal capacity reached");
                        }
                    }
                    // CREATE opens an existing file as it is, and NOFOLLOW_LINKS refuses a
                    // symbolic link at the final path. The caller owns the returned channel and
                    // takes its lock.
                    return FileChannel.open(
                            journal,
                            StandardOpenOption.CREATE,
                            StandardOpenOption.WRITE,
                            noFollow);
                }
                default: {
                    CallMailboxExchange self2 = (CallMailboxExchange) target;
                    Function0 action = (Function0) context;
                    boolean result = false;
                    // The action runs only when the exchange reports itself available; otherwise
                    // the result is false and the action is never invoked.
                    if (self2.isAvailable()) {
                        Object outcome;
                        try {
                            // Any throwable from the action is caught here instead of reaching the
                            // caller.
                            outcome = action.invoke();
                        } catch (Throwable failure) {
                            outcome = P5.E7_2.a(failure);
                        }
                        // A failed action counts as false.
                        if ((Boolean) (outcome instanceof s6.j_2 ? Boolean.FALSE : outcome)) {
                            result = true;
                        }
                    }
                    return result;
                }
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
