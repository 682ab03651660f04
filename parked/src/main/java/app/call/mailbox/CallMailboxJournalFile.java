package app.call.mailbox;

import app.browser.OperationDispatcher;
import app.renbero.delivery2.ByteToStringMapper;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import java.io.Closeable;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.security.MessageDigest;

import javax.crypto.SecretKey;

public final class CallMailboxJournalFile implements Closeable {

    public static final LockedDirectory lockHelper = new LockedDirectory();
    public final Path directory;
    public final SecretKey key;
    public final FileChannel channel;
    public final FileLock lease;
    public final String fileName;
    public final Function2 committer;
    public final Path journalFile;
    public final byte[] header;
    public boolean closed;

    public CallMailboxJournalFile(Path root,
                                  CallMailboxContext context,
                                  SecretKey key) {
        try {
            LockedDirectory helper = lockHelper;
            OperationDispatcher commit
                    = new OperationDispatcher(2, helper, LockedDirectory.class,
                    "commitPosix", "commitPosix(Ljava/nio/file/Path;Ljava/nio/file/Path;)V", 0, 17);

            Intrinsics.checkNotNullParameter(root, "root");
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(key, "key");
            this.key = key;
            this.committer = commit;

            byte[] raw = context.getContext();
            String before = t6.l_2.x(t6.l_2.l(16, 80, raw), new ByteToStringMapper(14));
            String after = t6.l_2.x(t6.l_2.l(80, 144, raw), new ByteToStringMapper(14));
            String prefix = t6.l_2.x(t6.l_2.l(0, 16, raw), new ByteToStringMapper(14));
            Comparable low = v6.a_2.d(before, after);
            Comparable high = v6.a_2.c(before, after);
            StringBuilder encoded = new StringBuilder(prefix);
            encoded.append(low);
            encoded.append(high);
            String acceptAnswer = encoded.toString();
            String manifest = "Parlora call journal file v1\u0000" + acceptAnswer;
            this.header = Q6.s_2.h(manifest);
            this.directory = root.toAbsolutePath().normalize();

            // The file name is derived from the SHA-256 of the header.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(this.header);
            Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
            String fileName = t6.l_2.x(digest, new ByteToStringMapper(15));
            this.fileName = fileName;

            LinkOption noFollow = LinkOption.NOFOLLOW_LINKS;
            Files.createDirectories(this.directory);

            if (!Files.isDirectory(this.directory, noFollow) || Files.isSymbolicLink(this.directory)) {
                throw new IllegalArgumentException("Failed requirement.");
            }

            Path journalFile = this.directory.resolve(fileName + ".cmj");
            Intrinsics.checkNotNullExpressionValue(journalFile, "resolve(...)");
            this.journalFile = journalFile;

            Path lockFile = this.directory.resolve(fileName + ".lock");
            if (Files.isSymbolicLink(lockFile)) {
                throw new IllegalArgumentException("Failed requirement.");
            }

            Object lockedChannel
                    = LockedDirectory.withKeyLease(this.directory, new AcceptAnswerSendContinuation(0, lockFile, this));
            Intrinsics.checkNotNullExpressionValue(lockedChannel, "withKeyLease(...)");
            FileChannel channel = (FileChannel) lockedChannel;
            this.channel = channel;

            FileLock lease;
            try {
                lease = channel.tryLock();
                if (lease == null) {
                    throw new IllegalArgumentException("call journal already owned");
                }
            } catch (Exception failure) {
                channel.close();
                throw failure;
            }
            this.lease = lease;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public synchronized void close() {
        try {
            if (!this.closed) {
                this.closed = true;

                try {
                    this.lease.release();
                } finally {
                    this.channel.close();
                }
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public String toString() {
        return "CallMailboxJournalFile(<redacted>)";
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
