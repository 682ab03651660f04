/*
 * Message accepting a file, with its id, a non-negative storage budget in bytes and the chunk
 * ranges wanted. The constructor allows at most 1024 ranges and requires them sorted by start and
 * not overlapping. An empty list passes.
 */
package filetransfer;

import java.util.ArrayList;
import java.util.Arrays;

public final class FileAccept implements FileRef {
    public final FileId fileId;
    public final long storageBudgetBytes;
    public final ArrayList wantedRanges;

    public FileAccept(FileId fileId, long storageBudgetBytes, ArrayList wantedRanges) {
        this.fileId = fileId;
        this.storageBudgetBytes = storageBudgetBytes;
        // The list is stored as passed in, without a copy.
        this.wantedRanges = wantedRanges;
        if (storageBudgetBytes < 0) {
            throw new IllegalArgumentException("storage budget must be non-negative");
        }
        if (wantedRanges.size() > 1024) {
            throw new IllegalArgumentException("too many ranges");
        }
        int size = wantedRanges.size();
        int position = 0;
        // Starting at -1 lets a first range that begins at index 0 pass.
        long previousEnd = -1L;
        while (position < size) {
            Object obj = wantedRanges.get(position);
            position++;
            // An element that is not a ChunkRange fails this cast with ClassCastException.
            ChunkRange chunkRange = (ChunkRange) obj;
            long start = chunkRange.startIndex;
            // Each start must lie past the previous range's last index. For ranges (0,3) then
            // (3,2), previousEnd is 2 after the first range and 3 > 2 passes, so touching ranges
            // are allowed; a second range starting at 2 would throw.
            if (start <= previousEnd) {
                throw new IllegalArgumentException("ranges overlap or are unsorted");
            }
            previousEnd = start + chunkRange.count - 1L;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof FileAccept) {
                FileAccept fileAccept = (FileAccept) obj;
                if (this.fileId.equals(fileAccept.fileId) && this.storageBudgetBytes == fileAccept.storageBudgetBytes && this.wantedRanges.equals(fileAccept.wantedRanges)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override // filetransfer.FileRef
    public final FileId getFileId() {
        return this.fileId;
    }

    @Override
    public final int hashCode() {
        return this.wantedRanges.hashCode() + com.google.crypto.tink.shaded.protobuf.a_2.e(this.storageBudgetBytes, Arrays.hashCode(this.fileId.bytes) * 31, 31);
    }

    @Override
    public final String toString() {
        return "FileAccept(fileId=" + this.fileId + ", storageBudgetBytes=" + this.storageBudgetBytes + ", wantedRanges=" + this.wantedRanges + ")";
    }
}
