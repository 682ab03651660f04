/*
 * Serializes journal setup on a directory-wide master.lock, and commits finished files by atomic
 * rename. withKeyLease holds the master lock only while its callback runs. It releases the lock
 * before closing the channel, then returns the callback's result. commitPosix is the rename step
 * that CallMailboxJournalFile.write uses after forcing its pending file to disk.
 */
package app.call.mailbox;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public final class LockedDirectory {

    public static Object withKeyLease(Path root, Function0 then) {
        try {
            Intrinsics.checkNotNullParameter(root, "root");
            // Creating the directory first lets a fresh root work. The check that follows rejects
            // a path that exists but is not a real directory, including a symbolic link to one.
            Files.createDirectories(root);

            LinkOption noFollow = LinkOption.NOFOLLOW_LINKS;
            if (!Files.isDirectory(root, noFollow) || Files.isSymbolicLink(root)) {
                throw new IllegalArgumentException("Failed requirement.");
            }

            FileChannel channel = FileChannel.open(
                    root.resolve("master.lock"),
                    StandardOpenOption.CREATE,
                    StandardOpenOption.WRITE,
                    noFollow);
            Object result;
            try {
                // tryLock does not wait. If master.lock is already held, setup fails at once with
                // busy instead of blocking.
                FileLock lock = channel.tryLock();
                if (lock == null) {
                    throw new IllegalArgumentException("call journal initialization busy");
                }
                try {
                    result = then.invoke();
                } catch (Throwable th) {
                    kotlin.jdk7.AutoCloseableKt.closeFinally(lock, th);
                    throw th;
                }
                // The lock is released before the channel is closed below. On failure, the lock
                // and then the channel are closed, and the original throwable is rethrown.
                kotlin.jdk7.AutoCloseableKt.closeFinally(lock, null);
            } catch (Throwable th) {
                kotlin.io.CloseableKt.closeFinally(channel, th);
                throw th;
            }
            channel.close();
            return result;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /** Puts the finished file in place of the target in one step. */
    public static void commitPosix(Path from, Path to) {
        try {
            // With ATOMIC_MOVE a reader sees either the old target or the complete new file. If
            // the file system cannot rename atomically, Files.move throws instead of copying.
            Files.move(from, to, java.nio.file.StandardCopyOption.ATOMIC_MOVE, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
