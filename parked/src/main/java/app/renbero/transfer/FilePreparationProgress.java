/*
 * Immutable value for how far a file preparation has got: bytes processed so far, the total byte
 * count and the current stage, with equality, hashing and a readable form built from all three
 * fields.
 */
package app.renbero.transfer;

import app.renbero.file.FilePreparationStage;

public final class FilePreparationProgress {

    public final long processedBytes;

    public final long totalBytes;

    public final FilePreparationStage stage;

    public FilePreparationProgress(long processedBytes, long totalBytes, FilePreparationStage stage) {
        this.processedBytes = processedBytes;
        this.totalBytes = totalBytes;
        this.stage = stage;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FilePreparationProgress)) {
            return false;
        }
        FilePreparationProgress other = (FilePreparationProgress) obj;
        // Stage is compared by reference, so two values are equal only when both byte counts match
        // and they hold the same stage instance.
        return this.processedBytes == other.processedBytes && this.totalBytes == other.totalBytes && this.stage == other.stage;
    }

    public final int hashCode() {
        // All three fields feed the hash, so equal values produce equal hash codes.
        return this.stage.hashCode() + com.google.crypto.tink.shaded.protobuf.a_2.e(this.totalBytes, Long.hashCode(this.processedBytes) * 31, 31);
    }

    public final String toString() {
        return "FilePreparationProgress(processedBytes=" + this.processedBytes + ", totalBytes=" + this.totalBytes + ", stage=" + this.stage + ")";
    }
}
