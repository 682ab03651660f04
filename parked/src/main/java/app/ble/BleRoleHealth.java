/*
 * Immutable snapshot of link, queue, throughput, failure and MTU figures for one BLE role, with
 * value equality over all fourteen fields. Two snapshots are equal only when every count matches
 * and the nullable fields (minMtu, maxMtu, lastError) are both null or equal. hashCode uses the
 * same fields in the same order, so equal snapshots always hash alike, and toString prints every
 * field by name.
 */
package app.ble;

import java.util.Objects;

/**
 * Health snapshot for a single BLE role.
 */
public final class BleRoleHealth {
    public final int activeLinks;

    public final int readyLinks;

    public final int queuedFrames;

    public final long queuedBytes;

    public final long completedOperations;

    public final long completedBytes;

    public final long averageBytesPerSecond;

    public final long failedOperations;

    public final long rejectedFull;

    public final long preemptedFrames;

    public final long reconnects;

    /**
     * Nullable, as is maxMtu; null compares equal only to null and contributes 0 to the hash.
     */
    public final Integer minMtu;

    public final Integer maxMtu;

    /**
     * Nullable; compared with Objects.equals like the MTU bounds.
     */
    public final String lastError;

    public BleRoleHealth(
            int activeLinks,
            int readyLinks,
            int queuedFrames,
            long queuedBytes,
            long completedOperations,
            long completedBytes,
            long averageBytesPerSecond,
            long failedOperations,
            long rejectedFull,
            long preemptedFrames,
            long reconnects,
            Integer minMtu,
            Integer maxMtu,
            String lastError) {
        this.activeLinks = activeLinks;
        this.readyLinks = readyLinks;
        this.queuedFrames = queuedFrames;
        this.queuedBytes = queuedBytes;
        this.completedOperations = completedOperations;
        this.completedBytes = completedBytes;
        this.averageBytesPerSecond = averageBytesPerSecond;
        this.failedOperations = failedOperations;
        this.rejectedFull = rejectedFull;
        this.preemptedFrames = preemptedFrames;
        this.reconnects = reconnects;
        this.minMtu = minMtu;
        this.maxMtu = maxMtu;
        this.lastError = lastError;
    }

    /**
     * Primitive fields are compared with != first, then the three nullable fields with
     * Objects.equals, returning false at the first mismatch.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof BleRoleHealth)) return false;
        BleRoleHealth that = (BleRoleHealth) other;
        if (this.activeLinks != that.activeLinks) return false;
        if (this.readyLinks != that.readyLinks) return false;
        if (this.queuedFrames != that.queuedFrames) return false;
        if (this.queuedBytes != that.queuedBytes) return false;
        if (this.completedOperations != that.completedOperations) return false;
        if (this.completedBytes != that.completedBytes) return false;
        if (this.averageBytesPerSecond != that.averageBytesPerSecond) return false;
        if (this.failedOperations != that.failedOperations) return false;
        if (this.rejectedFull != that.rejectedFull) return false;
        if (this.preemptedFrames != that.preemptedFrames) return false;
        if (this.reconnects != that.reconnects) return false;
        if (!Objects.equals(this.minMtu, that.minMtu)) return false;
        if (!Objects.equals(this.maxMtu, that.maxMtu)) return false;
        return Objects.equals(this.lastError, that.lastError);
    }

    /**
     * Folds each field in declaration order with the factor 31. Example: a snapshot with every
     * number 0 and all three nullable fields null hashes to 0, since Integer.hashCode(0) and
     * Long.hashCode(0) are both 0.
     */
    @Override
    public int hashCode() {
        int result = Integer.hashCode(this.activeLinks);
        result = 31 * result + Integer.hashCode(this.readyLinks);
        result = 31 * result + Integer.hashCode(this.queuedFrames);
        result = 31 * result + Long.hashCode(this.queuedBytes);
        result = 31 * result + Long.hashCode(this.completedOperations);
        result = 31 * result + Long.hashCode(this.completedBytes);
        result = 31 * result + Long.hashCode(this.averageBytesPerSecond);
        result = 31 * result + Long.hashCode(this.failedOperations);
        result = 31 * result + Long.hashCode(this.rejectedFull);
        result = 31 * result + Long.hashCode(this.preemptedFrames);
        result = 31 * result + Long.hashCode(this.reconnects);
        result = 31 * result + (this.minMtu == null ? 0 : this.minMtu.hashCode());
        result = 31 * result + (this.maxMtu == null ? 0 : this.maxMtu.hashCode());
        result = 31 * result + (this.lastError == null ? 0 : this.lastError.hashCode());
        return result;
    }

    /**
     * Prints null fields as the text null rather than omitting them.
     */
    @Override
    public String toString() {
        return "BleRoleHealth(activeLinks=" + activeLinks + ", readyLinks=" + readyLinks
                + ", queuedFrames=" + queuedFrames + ", queuedBytes=" + queuedBytes
                + ", completedOperations=" + completedOperations + ", completedBytes=" + completedBytes
                + ", averageBytesPerSecond=" + averageBytesPerSecond + ", failedOperations="
                + failedOperations + ", rejectedFull=" + rejectedFull + ", preemptedFrames="
                + preemptedFrames + ", reconnects=" + reconnects + ", minMtu=" + minMtu
                + ", maxMtu=" + maxMtu + ", lastError=" + lastError + ")";
    }
}
