/*
 * Describes which chunk ranges of one file are still wanted, as a list of at most 1024 ranges that
 * must be sorted by start and must not overlap. The constructor enforces both rules after storing
 * the fields, and equality and hashing combine fileId with the range list.
 */
package filetransfer;

import java.util.Arrays;
import java.util.List;

public final class FileWant implements FileRef {

    @Override
    public final boolean equals(java.lang.Object o) {
        if (this != o) {
            if (o instanceof FileWant) {
                FileWant other = (FileWant) o;
                FileId otherFileId = other.fileId;
                // Ranges are compared with List equals, so the order of the ranges matters.
                if (this.fileId.equals(otherFileId) && missingRanges.equals(other.missingRanges)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int fileIdHash = Arrays.hashCode(fileId.bytes) * 31;
        return missingRanges.hashCode() + fileIdHash;
    }

    @Override
    public final java.lang.String toString() {
        return "FileWant(fileId=" + fileId + ", missingRanges=" + missingRanges + ")";
    }

    public final FileId fileId;

    public final java.lang.Object missingRanges;

    public FileWant(FileId fileId, java.util.List<ChunkRange> missingRanges) {
        super();
        this.fileId = fileId;
        this.missingRanges = missingRanges;
        if (missingRanges.size() > 1024) {
            throw new IllegalArgumentException("too many ranges");
        }
        // Each range must start after the last index of the previous one.
        long lastIndex = -1L;
        // Example: a range starting at 0 with count 5 sets lastIndex to 4, so a following range
        // starting at 5 passes while one starting at 4 throws. An empty list passes.
        for (ChunkRange range : missingRanges) {
            long start = range.start;
            if (start <= lastIndex) {
                throw new IllegalArgumentException("ranges overlap or are unsorted");
            }
            lastIndex = start + range.count - 1L;
        }
    }

    @Override
    public final FileId getFileId() {
        return fileId;
    }
}
