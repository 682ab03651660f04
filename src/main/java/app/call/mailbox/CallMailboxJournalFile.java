package app.call.mailbox;

import app.renbero.internal.ByteToStringMapper;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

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
            Function2 commit = (from, to) -> {
                LockedDirectory.commitPosix((Path) from, (Path) to);
                return Unit.INSTANCE;
            };

            Intrinsics.checkNotNullParameter(root, "root");
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(key, "key");
            this.key = key;
            this.committer = commit;

            byte[] raw = context.getContext();
            String before = t6.l_2.x(t6.l_2.l(16, 80, raw), new ByteToStringMapper(14));
            String after = t6.l_2.x(t6.l_2.l(80, 144, raw), new ByteToStringMapper(14));
            String prefix = t6.l_2.x(t6.l_2.l(0, 16, raw), new ByteToStringMapper(14));
            Comparable low = kotlin.comparisons.ComparisonsKt.minOf(before, after);
            Comparable high = kotlin.comparisons.ComparisonsKt.maxOf(before, after);
            StringBuilder encoded = new StringBuilder(prefix);
            encoded.append(low);
            encoded.append(high);
            String acceptAnswer = encoded.toString();
            String manifest = "Parlora call journal file v1\u0000" + acceptAnswer;
            this.header = kotlin.text.StringsKt.encodeToByteArray(manifest);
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

    /** The last record written, or null when none was; a record that does not open throws. */
    public synchronized String read() {
        try {
            if (this.closed) {
                throw new IllegalStateException("Check failed.");
            }
            if (Files.isSymbolicLink(this.journalFile) || !Files.exists(this.journalFile, LinkOption.NOFOLLOW_LINKS)) {
                return null;
            }
            byte[] record = Files.readAllBytes(this.journalFile);
            // record = version byte, 12-byte IV, ciphertext with its 16-byte tag
            if (record.length < 29 || record.length > 526336 || record[0] != 1) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, this.key, new GCMParameterSpec(128, record, 1, 12));
            cipher.updateAAD(this.header);
            byte[] plaintext = cipher.doFinal(record, 13, record.length - 13);
            try {
                return new String(plaintext, StandardCharsets.UTF_8);
            } finally {
                t6.l_2.o(plaintext);
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /** Replaces the record: sealed under key with the header as associated data, written beside and moved over. */
    public synchronized void write(String text) {
        try {
            // Locking serializes writers, which all share the same pending path.
            if (this.closed) {
                throw new IllegalStateException("Check failed.");
            }
            if (text.length() > 131372) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            byte[] plaintext = kotlin.text.StringsKt.encodeToByteArray(text);
            if (plaintext.length > 526307) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Mode 1 is ENCRYPT_MODE. No IV is supplied, so the provider generates one, and it
            // must be 12 bytes.
            cipher.init(1, this.key);
            cipher.updateAAD(this.header);
            byte[] ciphertext;
            try {
                ciphertext = cipher.doFinal(plaintext);
            } finally {
                t6.l_2.o(plaintext);
            }
            if (cipher.getIV().length != 12) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            // record = version byte, 12-byte IV, ciphertext
            byte[] record = t6.l_2.y(t6.l_2.y(new byte[]{1}, cipher.getIV()), ciphertext);
            Path pendingPath = this.directory.resolve(this.fileName + ".pending");
            // Refuses to write through a symbolic link at either path.
            if (Files.isSymbolicLink(pendingPath) || Files.isSymbolicLink(this.journalFile)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            try {
                // A leftover pending file is removed first. CREATE_NEW then fails if one appears
                // again before the open.
                Files.deleteIfExists(pendingPath);
                try (FileChannel fileChannel = FileChannel.open(pendingPath, StandardOpenOption.CREATE_NEW,
                        StandardOpenOption.WRITE, LinkOption.NOFOLLOW_LINKS)) {
                    ByteBuffer buffer = ByteBuffer.wrap(record);
                    while (buffer.hasRemaining()) {
                        fileChannel.write(buffer);
                    }
                    // The data is forced to storage before the move, so the target is touched
                    // only after the whole record is on disk.
                    fileChannel.force(true);
                }
                this.committer.invoke(pendingPath, this.journalFile);
            } finally {
                t6.l_2.o(record);
                Files.deleteIfExists(pendingPath);
            }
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
