/*
 * Records that a message id from a given origin was seen at a time in milliseconds. equals covers
 * all three fields, and hashCode mixes the array contents with the time.
 */
package app.renbero.dedup;

import app.renbero.internal.DigestMixer;
import app.renbero.text.TextBuilders;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class SeenEntry {

    public final byte[] origin;

    public final byte[] messageId;
    public final long seenAtMs;

    /**
     * The parameter order differs from the field order: seenAtMs comes first, then origin, then
     * messageId.
     */
    public SeenEntry(long seenAtMs, byte[] origin, byte[] messageId) {
        this.origin = origin;
        this.messageId = messageId;
        this.seenAtMs = seenAtMs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SeenEntry)) {
            return false;
        }
        SeenEntry seenEntry = (SeenEntry) obj;
        // Byte arrays are compared by reference here.
        return Intrinsics.areEqual(this.origin, seenEntry.origin) && Intrinsics.areEqual(this.messageId, seenEntry.messageId) && this.seenAtMs == seenEntry.seenAtMs;
    }

    /**
     * Hashes the origin and messageId contents, then adds Long.hashCode(seenAtMs), so the same
     * message seen at two different times usually hashes differently.
     */
    public final int hashCode() {
        return Long.hashCode(this.seenAtMs) + DigestMixer.mixArrayHash(Arrays.hashCode(this.origin) * 31, 31, this.messageId);
    }

    public final String toString() {
        // The text is labelled "Entry" rather than with the class name.
        StringBuilder sb = TextBuilders.start("Entry(origin=", Arrays.toString(this.origin), ", messageId=", Arrays.toString(this.messageId), ", seenAtMs=");
        sb.append(this.seenAtMs);
        sb.append(")");
        return sb.toString();
    }
}
