/*
 * Keeps encrypted chunks under a root directory, with each file id mapped to its own subdirectory
 * and each chunk index to a padded file name inside it. writeChunk is the main path: it checks the
 * index, compares with any stored copy, authenticates by decrypting, checks the budget, then
 * writes through a synced temporary file and renames it into place. Two caches, the stored total
 * size and the per-directory index sets, let size queries and chunk lists avoid rescanning the
 * disk; remove keeps them in step or clears the size so it is recomputed.
 */
package app.renbero.transfer;

import app.renbero.internal.ChunkCipher;
import app.renbero.regex.MergeConfig;
import app.renbero.regex.StringUtils;
import app.circle.envelope.SwitchMapper;
import app.galrabex.Closeables;
import strings.BuilderAppends;
import fileio.FileUtil;
import fileio.FileWalk;
import fileio.FileWalkIterator;
import fileio.WalkDirection;
import filetransfer.FileId;
import lang.Preconditions;
import sequence.ArraySequence;
import sequence.EmptySequence;
import sequence.ItemSequence;
import sequence.SequenceIterator;
import sequence.Sequences;
import collect.BaseIterator;
import collect.ByteArrays;
import collect.ListUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// On-disk store for encrypted file chunks: one directory per file id, one file per chunk index,
// kept within a 4 GiB storage budget.
public final class FileVault {

    /**
     * 4 × 1024³ = 4,294,967,296 bytes; freeSpace and writeChunk both measure against it.
     */
    public static final long STORAGE_BUDGET_BYTES = 4L * 1024 * 1024 * 1024;
    public static final MergeConfig CHUNK_FILE_PATTERN = new MergeConfig("[0-9]{10}\\.cfc");
    public static final MergeConfig FILE_ID_PATTERN = new MergeConfig("[0-9a-f]{32}");

    public final File root;
    /**
     * Total bytes under root, or null when unknown; usedSize fills it by walking the tree.
     */
    public Long cachedSize;
    // Per-directory cache of stored chunk indices, filled by the first directory scan and kept in
    // step with writes and removals.
    public final HashMap fileNameSets;

    public FileVault(File directory) {
        this.root = directory;
        this.fileNameSets = new HashMap();
        // mkdirs returns false when the directory already exists, so isDirectory accepts an
        // existing one; a plain file at the path, or a failed create, throws.
        if (!(directory.mkdirs() || directory.isDirectory())) {
            throw new IllegalArgumentException("cannot create file vault");
        }
    }

    public synchronized long freeSpace() {
        long free = STORAGE_BUDGET_BYTES - usedSize();
        // Clamped so a stored total above the budget yields 0 rather than a negative number.
        return free < 0 ? 0 : free;
    }

    public File chunkFile(FileId fileId, int index) {
        // The index is padded to width 10, which fits every non-negative int since 2147483647 has
        // ten digits.
        return new File(fileDirectory(fileId), BuilderAppends.concat(StringUtils.padStart(10, String.valueOf(index)), ".cfc"));
    }

    public synchronized void remove(FileId fileId) {
        Preconditions.checkNotNullParameter(fileId, "fileId");
        File directory = fileDirectory(fileId);
        // The cached index set is dropped first, so it is cleared even when the directory is
        // already gone.
        fileNameSets.remove(directory.getName());
        if (!directory.exists()) return;

        // Measured before deleting, because the size is needed afterwards to lower the cached
        // total.
        long bytes = directorySize(directory);
        boolean deleted = true;
        // Bottom-up order removes children before their parents, so each subdirectory is empty
        // when its delete is tried; the first failed delete stops the walk.
        FileWalk walk = new FileWalk(directory, WalkDirection.BOTTOM_UP);
        BaseIterator files = new FileWalkIterator(walk);
        while (files.hasNext()) {
            File victim = (File) files.next();
            // The file's own directory is skipped here and deleted last, only after every entry
            // below it went.
            if (Preconditions.areEqual(victim, directory)) continue;
            if (!victim.delete()) { deleted = false; break; }
        }
        if (deleted && directory.delete()) {
            // On success the cached total drops by the measured size, floored at 0; an unknown
            // total stays unknown.
            cachedSize = cachedSize != null ? Math.max(cachedSize - bytes, 0L) : null;
        } else {
            // Failed delete: drop the cached total so the next reader recomputes.
            cachedSize = null;
        }
    }

    // Stored chunk indices for `fileId`, scanned from disk on first use and then served from the
    // cache. Only call while `synchronized`.
    public Set cachedChunkNames(FileId fileId) {
        // The cache key is the directory name, so all callers reaching the same directory share
        // one set.
        String key = fileDirectory(fileId).getName();
        Object cached = fileNameSets.get(key);
        if (cached != null) return (Set) cached;
        File directory = fileDirectory(fileId);
        File[] listed = directory.listFiles();
        // listFiles yields null when the directory is missing or unreadable; that counts as no
        // chunks, and the empty set is cached too.
        if (listed == null) listed = new File[0];
        ItemSequence chunkNames = Sequences.map(
                Sequences.filter(listed.length == 0 ? EmptySequence.INSTANCE : new ArraySequence(listed, 2), new SwitchMapper(9)),
                new SwitchMapper(10));
        HashSet names = new HashSet();
        Sequences.toCollection(chunkNames, names);
        fileNameSets.put(key, names);
        // The cached set itself is returned, so writeChunk's add and remove on it change the cache
        // directly.
        return names;
    }

    public synchronized List listChunks(FileId fileId) {
        // A sorted list built from the cached set, giving callers index order.
        return ListUtils.sorted(cachedChunkNames(fileId));
    }

    public synchronized ChunkResult writeChunk(byte[] contentKey, FileId fileId, int index, int chunkCount, byte[] nonce, byte[] ciphertext) {
        Preconditions.checkNotNullParameter(contentKey, "contentKey");
        if (chunkCount <= 0) throw new IllegalArgumentException("chunk count must be positive");
        // Example: chunkCount 3 accepts indices 0, 1 and 2; 3 or -1 throws.
        if (index < 0 || index >= chunkCount) throw new IllegalArgumentException("chunk index out of range");
        File file = chunkFile(fileId, index);
        // An already-stored chunk is compared with the stored bytes instead of being decrypted
        // again; a mismatching copy never replaces it.
        Set names = cachedChunkNames(fileId);
        if (names.contains(index) || file.exists()) {
            // A path that exists but is not a regular file yields null and falls through to the
            // stale-index branch.
            byte[] existing = file.isFile() ? FileUtil.readBytes(file) : null;
            if (existing != null) {
                // A byte-identical resend gives RetryBudget.INSTANCE, differing bytes give
                // RemoteDescriptionObserver.INSTANCE; the stored file is untouched either way.
                return Arrays.equals(existing, ciphertext) ? RetryBudget.INSTANCE : RemoteDescriptionObserver.INSTANCE;
            }
            // A cached index with no backing file is stale; drop it and decrypt.
            names.remove(index);
        }
        // Decrypting authenticates the chunk; the plaintext is only needed for its length and is wiped.
        byte[] plaintext;
        // Either exception from decrypt maps to DecryptionFailed, and nothing is written for that
        // chunk.
        try {
            plaintext = ChunkCipher.decrypt(contentKey, fileId, index, nonce, ciphertext);
        } catch (SecurityException ignored) {
            return DecryptionFailed.INSTANCE;
        } catch (IllegalArgumentException ignored) {
            return DecryptionFailed.INSTANCE;
        }
        int plaintextBytes = plaintext.length;
        ByteArrays.clear(plaintext);

        // The budget counts ciphertext, the bytes actually stored: with 4 GiB minus 100 bytes
        // used, a 200-byte chunk gets PendingOffer.INSTANCE.
        if (usedSize() + ciphertext.length > STORAGE_BUDGET_BYTES) return PendingOffer.INSTANCE;
        File parent = file.getParentFile();
        // Failing to create the directory gives WebRtcGeneration.INSTANCE, the same result as any
        // later write failure.
        if (parent == null || !(parent.mkdirs() || parent.isDirectory())) return WebRtcGeneration.INSTANCE;

        // The temporary sits in the same directory under a dot-prefixed name, so the final chunk
        // name appears only through the rename and never holds a partial write.
        File temporary = new File(parent, "." + file.getName() + ".tmp");
        try {
            FileOutputStream sink = new FileOutputStream(temporary);
            try {
                sink.write(ciphertext);
                // Syncing forces the bytes to storage before the rename publishes the file.
                sink.getFD().sync();
            } catch (Throwable th) {
                try { throw th; }
                catch (Throwable th2) {
                    try { Closeables.closeFinally(sink, th); }
                    catch (Exception e) { temporary.delete(); return WebRtcGeneration.INSTANCE; }
                    throw th2;
                }
            }
            try {
                sink.close();
            } catch (Exception e) { temporary.delete(); return WebRtcGeneration.INSTANCE; }
            // A failed rename also deletes the temporary and reports a write failure, leaving the
            // chunk unrecorded.
            if (!temporary.renameTo(file)) { temporary.delete(); return WebRtcGeneration.INSTANCE; }
            cachedSize = usedSize() + ciphertext.length;
            // The index set is updated only after a successful rename, so later calls see the
            // chunk without rescanning.
            names.add(index);
            // Reports the plaintext length saved before wiping, not the stored ciphertext length.
            return new StoredChunkResult(plaintextBytes);
        } catch (Exception e) { temporary.delete(); return WebRtcGeneration.INSTANCE; }
    }

    public synchronized byte[] readChunk(FileId fileId, int index) {
        if (index < 0) throw new IllegalArgumentException("chunk index must be non-negative");
        File file = chunkFile(fileId, index);
        // Reads straight from disk without the index cache; a missing chunk, or a directory at its
        // path, gives null.
        return file.isFile() ? FileUtil.readBytes(file) : null;
    }

    public synchronized long usedSize() {
        Long cached = cachedSize;
        // The whole root is walked only while the total is unknown, and the result is then cached.
        if (cached != null) return cached.longValue();
        long size = directorySize(root);
        cachedSize = size;
        return size;
    }

    public static long directorySize(File file) {
        // Sums File.length() over each top-down walk entry the filter keeps; remove calls it on
        // one file's directory, usedSize on the root.
        ItemSequence walk = Sequences.filter(
                new FileWalk(file, WalkDirection.TOP_DOWN),
                new SwitchMapper(12));
        long total = 0;
        SequenceIterator it = new SequenceIterator(walk);
        while (it.hasNext()) total += ((File) it.next()).length();
        return total;
    }

    public File fileDirectory(FileId fileId) {
        // Each id maps to one directory directly under root, named from the id's bytes; remove and
        // cachedChunkNames both key on that name.
        String hex = ByteArrays.joinToString(fileId.getBytes(), new SwitchMapper(11));
        return new File(root, hex);
    }
}
