/*
 * Flat record combining the upload fields (event id, epoch, author sequence, cipher hash,
 * ciphertext, signature, creation time, but no scope) with the item fields (key, item signature,
 * operation, object id, payload). Object id and payload are held as strings rather than byte
 * arrays. TimelineSyncEngineState keeps a list of these, and equals, hashCode and toString cover
 * all twelve fields in declaration order.
 */
package app.renbero.sync;

import app.renbero.internal.DigestMixer;

public final class TimelineSyncPendingEvent {
    public final String eventId;
    public final long epoch;
    public final long authorSequence;
    public final String cipherHash;
    public final String ciphertext;
    public final String signature;
    public final long createdAt;

    public final String key;

    public final String itemSignature;
    public final int operation;

    /**
     * Because objectId and payload are strings here, equality compares their text, unlike the
     * byte-content comparison in TimelineSyncItem.
     */
    public final String objectId;

    public final String payload;

    /**
     * Parameters follow field order, but only key is null-checked. eventId and payload must also
     * be non-null before hashing, because hashCode dereferences them.
     */
    public TimelineSyncPendingEvent(String eventId, long epoch, long authorSequence, String cipherHash, String ciphertext, String signature, long createdAt, String key, String itemSignature, int operation, String objectId, String payload) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(key, "key");
        this.eventId = eventId;
        this.epoch = epoch;
        this.authorSequence = authorSequence;
        this.cipherHash = cipherHash;
        this.ciphertext = ciphertext;
        this.signature = signature;
        this.createdAt = createdAt;
        this.key = key;
        this.itemSignature = itemSignature;
        this.operation = operation;
        this.objectId = objectId;
        this.payload = payload;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TimelineSyncPendingEvent)) {
            return false;
        }
        TimelineSyncPendingEvent timelineSyncPendingEvent = (TimelineSyncPendingEvent) obj;
        // The three longs and operation compare as primitives, and the eight strings go through
        // Intrinsics.areEqual, so two null fields count as equal.
        return kotlin.jvm.internal.Intrinsics.areEqual(this.eventId, timelineSyncPendingEvent.eventId) && this.epoch == timelineSyncPendingEvent.epoch && this.authorSequence == timelineSyncPendingEvent.authorSequence && kotlin.jvm.internal.Intrinsics.areEqual(this.cipherHash, timelineSyncPendingEvent.cipherHash) && kotlin.jvm.internal.Intrinsics.areEqual(this.ciphertext, timelineSyncPendingEvent.ciphertext) && kotlin.jvm.internal.Intrinsics.areEqual(this.signature, timelineSyncPendingEvent.signature) && this.createdAt == timelineSyncPendingEvent.createdAt && kotlin.jvm.internal.Intrinsics.areEqual(this.key, timelineSyncPendingEvent.key) && kotlin.jvm.internal.Intrinsics.areEqual(this.itemSignature, timelineSyncPendingEvent.itemSignature) && this.operation == timelineSyncPendingEvent.operation && kotlin.jvm.internal.Intrinsics.areEqual(this.objectId, timelineSyncPendingEvent.objectId) && kotlin.jvm.internal.Intrinsics.areEqual(this.payload, timelineSyncPendingEvent.payload);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Folding runs in declaration order: eventId's hash times 31 seeds the chain, epoch and
        // authorSequence go through mixLong, cipherHash, ciphertext and signature through mix,
        // createdAt through mixLong, key and itemSignature through mix, operation through mixInt,
        // and objectId through mix, with payload's hash added at the end. A new field needs
        // matching steps here and in equals to keep the two consistent.
        return this.payload.hashCode() + app.renbero.internal.DigestMixer.mix(
                app.renbero.internal.DigestMixer.mixInt(this.operation,
                        app.renbero.internal.DigestMixer.mix(
                                app.renbero.internal.DigestMixer.mix(
                                        app.renbero.internal.DigestMixer.mixLong(this.createdAt,
                                                app.renbero.internal.DigestMixer.mix(
                                                        app.renbero.internal.DigestMixer.mix(
                                                                app.renbero.internal.DigestMixer.mix(
                                                                        app.renbero.internal.DigestMixer.mixLong(this.authorSequence,
                                                                                app.renbero.internal.DigestMixer.mixLong(this.epoch, this.eventId.hashCode() * 31, 31),
                                                                                31),
                                                                        31, this.cipherHash),
                                                                31, this.ciphertext),
                                                        31, this.signature),
                                                31),
                                        31, this.key),
                                31, this.itemSignature),
                        31),
                31, this.objectId);
    }

    @Override // java.lang.Object
    public final String toString() {
        // The full ciphertext, both signatures and the payload are written out, so the text can be
        // long.
        StringBuilder sb = new StringBuilder("TimelineSyncPendingEvent(eventId=");
        sb.append(this.eventId);
        sb.append(", epoch=");
        sb.append(this.epoch);
        sb.append(", authorSequence=");
        sb.append(this.authorSequence);
        sb.append(", cipherHash=");
        sb.append(this.cipherHash);
        sb.append(", ciphertext=");
        sb.append(this.ciphertext);
        sb.append(", signature=");
        sb.append(this.signature);
        sb.append(", createdAt=");
        sb.append(this.createdAt);
        sb.append(", key=");
        sb.append(this.key);
        sb.append(", itemSignature=");
        sb.append(this.itemSignature);
        sb.append(", operation=");
        sb.append(this.operation);
        sb.append(", objectId=");
        sb.append(this.objectId);
        sb.append(", payload=");
        return DigestMixer.finish(sb, this.payload, ")");
    }
}
