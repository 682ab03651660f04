/*
 * Immutable snapshot of attachment storage: total quota, bytes used and reserved, the largest
 * chunk size, and a list of remote uploads. equals compares the four numbers and then the list
 * element by element, and hashCode folds the same five values.
 */
package app.renbero.sync;

import java.util.ArrayList;

public final class AttachmentQuota {
    public final long quotaBytes;
    public final long usedBytes;
    public final long reservedBytes;
    public final int maxChunkBytes;
    /**
     * Must be non-null, since equals and hashCode call methods on it directly. ArrayList.equals
     * compares size and each element in order, so the same uploads in another order make two
     * quotas unequal.
     */
    public final ArrayList<AttachmentRemoteUpload> uploads;

    public AttachmentQuota(long quotaBytes, long usedBytes, long reservedBytes, int maxChunkBytes, ArrayList<AttachmentRemoteUpload> uploads) {
        this.quotaBytes = quotaBytes;
        this.usedBytes = usedBytes;
        this.reservedBytes = reservedBytes;
        this.maxChunkBytes = maxChunkBytes;
        this.uploads = uploads;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AttachmentQuota)) {
            return false;
        }
        AttachmentQuota attachmentQuota = (AttachmentQuota) obj;
        return this.quotaBytes == attachmentQuota.quotaBytes && this.usedBytes == attachmentQuota.usedBytes && this.reservedBytes == attachmentQuota.reservedBytes && this.maxChunkBytes == attachmentQuota.maxChunkBytes && this.uploads.equals(attachmentQuota.uploads);
    }

    public int hashCode() {
        // Folds quotaBytes, usedBytes, reservedBytes and maxChunkBytes in declaration order
        // through DigestMixer with multiplier 31, then adds the uploads list hash last.
        return this.uploads.hashCode() + app.renbero.internal.DigestMixer.mixInt(this.maxChunkBytes, app.renbero.internal.DigestMixer.mixLong(this.reservedBytes, app.renbero.internal.DigestMixer.mixLong(this.usedBytes, Long.hashCode(this.quotaBytes) * 31, 31), 31), 31);
    }

    public String toString() {
        return "AttachmentQuota(quotaBytes=" + this.quotaBytes + ", usedBytes=" + this.usedBytes + ", reservedBytes=" + this.reservedBytes + ", maxChunkBytes=" + this.maxChunkBytes + ", uploads=" + this.uploads + ")";
    }
}
