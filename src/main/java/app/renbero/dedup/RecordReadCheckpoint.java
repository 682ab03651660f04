/*
 * Holds a byte count for a prefix, a digest of that prefix and the records read, and compares and
 * prints them as a value. The constructor stores the given list and array as they are, so later
 * changes made by the caller show up in equals, hashCode and toString.
 */
package app.renbero.dedup;

import app.renbero.internal.DigestMixer;

import java.util.ArrayList;
import java.util.Arrays;

public final class RecordReadCheckpoint {
    public final int prefixBytes;
    public final byte[] prefixDigest;
    public final ArrayList records;

    public RecordReadCheckpoint(int prefixBytes, ArrayList records, byte[] prefixDigest) {
        this.prefixBytes = prefixBytes;
        this.prefixDigest = prefixDigest;
        this.records = records;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RecordReadCheckpoint)) {
            return false;
        }
        RecordReadCheckpoint recordReadCheckpoint = (RecordReadCheckpoint) other;
        return this.prefixBytes == recordReadCheckpoint.prefixBytes && this.prefixDigest.equals(recordReadCheckpoint.prefixDigest) && this.records.equals(recordReadCheckpoint.records);
    }

    @Override
    public final int hashCode() {
        // The hash includes the records list's own hash. It changes whenever that list is
        // modified, so a checkpoint used as a map key must not have its list changed.
        return this.records.hashCode() + DigestMixer.mix(Integer.hashCode(this.prefixBytes) * 31, 31, this.prefixDigest);
    }

    @Override
    public final String toString() {
        // Arrays.toString prints the byte values, such as [1, -2], rather than the array's
        // identity.
        String digestText = Arrays.toString(this.prefixDigest);
        return "RecordReadCheckpoint(prefixBytes=" + this.prefixBytes + ", prefixDigest=" + digestText + ", records=" + this.records + ")";
    }
}
