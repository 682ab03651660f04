/*
 * Immutable value object for a contacts-sync event whose eight fields are set once by the
 * constructor. equals, hashCode and toString each walk the fields in constructor order, so
 * instances built from the same eight values are equal and share a hash.
 */
package app.renbero.sync;

import kotlin.jvm.internal.Intrinsics;

public final class ContactsSyncPendingEvent {
    public final long authorSequence;
    public final String cipherHash;
    public final String ciphertext;
    public final long createdAt;
    public final String encodedEvent;
    public final String eventId;
    public final long epoch;
    public final String signature;

    /**
     * The arguments come in a different order from the field declarations. Three longs and five
     * strings sit in fixed positions, so swapping two strings such as cipherHash and ciphertext
     * still compiles and quietly builds a different event.
     */
    public ContactsSyncPendingEvent(String eventId, long epoch, long authorSequence, String cipherHash, String ciphertext, String signature, long createdAt, String encodedEvent) {
        this.eventId = eventId;
        this.epoch = epoch;
        this.authorSequence = authorSequence;
        this.cipherHash = cipherHash;
        this.ciphertext = ciphertext;
        this.signature = signature;
        this.createdAt = createdAt;
        this.encodedEvent = encodedEvent;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof ContactsSyncPendingEvent)) {
            return false;
        }
        ContactsSyncPendingEvent other = (ContactsSyncPendingEvent)object;
        // Strings go through Intrinsics.areEqual, which treats two nulls as equal, while the long
        // fields use plain ==.
        if (!Intrinsics.areEqual((Object)this.eventId, (Object)other.eventId)) {
            return false;
        }
        if (this.epoch != other.epoch) {
            return false;
        }
        if (this.authorSequence != other.authorSequence) {
            return false;
        }
        if (!Intrinsics.areEqual((Object)this.cipherHash, (Object)other.cipherHash)) {
            return false;
        }
        if (!Intrinsics.areEqual((Object)this.ciphertext, (Object)other.ciphertext)) {
            return false;
        }
        if (!Intrinsics.areEqual((Object)this.signature, (Object)other.signature)) {
            return false;
        }
        if (this.createdAt != other.createdAt) {
            return false;
        }
        return Intrinsics.areEqual((Object)this.encodedEvent, (Object)other.encodedEvent);
    }

    @Override
    public final int hashCode() {
        // Starts from eventId.hashCode() times 31, then folds in epoch, authorSequence,
        // cipherHash, ciphertext, signature and createdAt through DigestMixer in that order, and
        // adds encodedEvent's hash last. eventId and encodedEvent are dereferenced directly, so
        // either being null throws NullPointerException here, even though equals accepts null.
        int hash = this.eventId.hashCode() * 31;
        int withEpoch = app.renbero.internal.DigestMixer.mixLong(this.epoch, hash, 31);
        // mixLong takes the value first and the running hash second, while mix takes the running
        // hash first and the string last; keep these positions when adding a field.
        int withSignature = app.renbero.internal.DigestMixer.mix(app.renbero.internal.DigestMixer.mix(app.renbero.internal.DigestMixer.mix(app.renbero.internal.DigestMixer.mixLong(this.authorSequence,
                withEpoch, 31), 31, this.cipherHash), 31, this.ciphertext), 31, this.signature);
        int withCreatedAt = app.renbero.internal.DigestMixer.mixLong(this.createdAt, withSignature, 31);
        return this.encodedEvent.hashCode() + withCreatedAt;
    }

    @Override
    public final String toString() {
        // Prints every field, including ciphertext and signature, in constructor order.
        StringBuilder stringBuilder = new StringBuilder("ContactsSyncPendingEvent(eventId=");
        stringBuilder.append(this.eventId);
        stringBuilder.append(", epoch=");
        stringBuilder.append(this.epoch);
        stringBuilder.append(", authorSequence=");
        stringBuilder.append(this.authorSequence);
        stringBuilder.append(", cipherHash=");
        stringBuilder.append(this.cipherHash);
        stringBuilder.append(", ciphertext=");
        stringBuilder.append(this.ciphertext);
        stringBuilder.append(", signature=");
        stringBuilder.append(this.signature);
        stringBuilder.append(", createdAt=");
        stringBuilder.append(this.createdAt);
        stringBuilder.append(", encodedEvent=");
        stringBuilder.append(this.encodedEvent);
        stringBuilder.append(')');
        return stringBuilder.toString();
    }
}
