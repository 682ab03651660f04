/*
 * Immutable count of files and their total bytes, with value equality over both fields.
 */
package app.renbero.sync;

public final class AttachmentSyncVolume {
    public final int files;
    public final long bytes;

    public AttachmentSyncVolume(int files, long bytes) {
        this.files = files;
        this.bytes = bytes;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AttachmentSyncVolume)) return false;
        AttachmentSyncVolume that = (AttachmentSyncVolume) other;
        if (this.files != that.files) return false;
        return this.bytes == that.bytes;
    }

    @Override
    public final int hashCode() {
        // Example: files 2 and bytes 10 give 2*31 + 10 = 72, since Integer.hashCode and
        // Long.hashCode of small non-negative values equal the values themselves.
        int h = Integer.hashCode(files) * 31;
        h += Long.hashCode(bytes);
        return h;
    }

    @Override
    public final String toString() {
        return "AttachmentSyncVolume(files=" + files + ", bytes=" + bytes + ")";
    }
}
