/*
 * Holds what PrepareOutgoingFileCoroutine learns about a chosen file before hashing it: display
 * name, MIME type and reported size. A null reportedSize means the size is unknown; negative sizes
 * from the provider are also turned into null. In that case the progress callback uses the bytes
 * read so far as the total.
 */
package app.renbero.transfer;

import runtime.Intrinsics;

public final class SelectedMetadata {

    public final String displayName;

    public final String mime;

    public final Long reportedSize;

    public SelectedMetadata(String displayName, String mime, Long reportedSize) {
        this.displayName = displayName;
        this.mime = mime;
        this.reportedSize = reportedSize;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SelectedMetadata)) {
            return false;
        }
        SelectedMetadata selectedMetadata = (SelectedMetadata) obj;
        if (!Intrinsics.areEqual(this.displayName, selectedMetadata.displayName) || !Intrinsics.areEqual(this.mime, selectedMetadata.mime) || !Intrinsics.areEqual(this.reportedSize, selectedMetadata.reportedSize)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // displayName has no null guard here, so a null name passes the constructor but throws in
        // hashCode. The coroutine always supplies a name, falling back to file.bin.
        int result = this.displayName.hashCode() * 31;
        String mime = this.mime;
        result = (result + (mime == null ? 0 : mime.hashCode())) * 31;
        Long reportedSize = this.reportedSize;
        return result + (reportedSize != null ? reportedSize.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "SelectedMetadata(displayName=" + this.displayName + ", mime=" + this.mime + ", reportedSize=" + this.reportedSize + ")";
    }
}
