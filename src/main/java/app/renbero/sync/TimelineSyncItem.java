/*
 * Value for one timeline item: a key, a signature, an operation code and two byte arrays, compared
 * and hashed by array contents rather than array identity.
 */
package app.renbero.sync;

import app.renbero.internal.DigestMixer;

import java.util.Arrays;

public final class TimelineSyncItem {
    public final String key;
    public final String signature;
    public final int operation;
    public final byte[] objectId;
    public final byte[] payload;

    /**
     * Only key is null-checked. The arrays are stored without copying, so changing their bytes
     * later changes equals and hashCode for this item.
     */
    public TimelineSyncItem(String key, String signature, int operation, byte[] objectId, byte[] payload) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(key, "key");
        this.key = key;
        this.signature = signature;
        this.operation = operation;
        this.objectId = objectId;
        this.payload = payload;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (!(obj instanceof TimelineSyncItem)) {
            return false;
        }
        TimelineSyncItem timelineSyncItem = (TimelineSyncItem) obj;
        // Arrays.equals compares byte contents and treats two null arrays as equal.
        return kotlin.jvm.internal.Intrinsics.areEqual(this.key, timelineSyncItem.key) && kotlin.jvm.internal.Intrinsics.areEqual(this.signature, timelineSyncItem.signature) && this.operation == timelineSyncItem.operation && Arrays.equals(this.objectId, timelineSyncItem.objectId) && Arrays.equals(this.payload, timelineSyncItem.payload);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // key's hash times 31 is mixed with signature, operation is added and the sum is
        // multiplied by 31, and objectId's bytes are mixed in with DigestMixer.mixBytes.
        // Arrays.hashCode(payload), which is 0 for null, is added last.
        return Arrays.hashCode(this.payload) + DigestMixer.mixBytes((app.renbero.internal.DigestMixer.mix(this.key.hashCode() * 31, 31, this.signature) + this.operation) * 31, 31, this.objectId);
    }

    @Override // java.lang.Object
    public final String toString() {
        // Arrays.toString renders each array as a bracketed list of signed byte values, or as
        // null.
        String objectIdText = Arrays.toString(this.objectId);
        String payloadText = Arrays.toString(this.payload);
        StringBuilder sb = new StringBuilder("TimelineSyncItem(key=");
        sb.append(this.key);
        sb.append(", signature=");
        sb.append(this.signature);
        sb.append(", operation=");
        sb.append(this.operation);
        sb.append(", objectId=");
        sb.append(objectIdText);
        sb.append(", payload=");
        return DigestMixer.finish(sb, payloadText, ")");
    }
}
