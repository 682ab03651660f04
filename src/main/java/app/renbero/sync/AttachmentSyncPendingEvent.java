/*
 * Immutable value record that holds nine fields of one pending attachment sync event, from
 * identity and ordering numbers to encrypted content and its blob link. Equality compares every
 * field, strings through the null-safe Intrinsics.areEqual. hashCode folds the same fields in
 * declaration order with multiplier 31 through DigestMixer, so equal events hash alike. toString
 * renders the fields in that same order.
 */
package app.renbero.sync;

import app.renbero.internal.DigestMixer;

import kotlin.jvm.internal.Intrinsics;

public final class AttachmentSyncPendingEvent {
    public final String eventId;
    public final long epoch;
    public final long authorSequence;
    public final String cipherHash;
    public final String ciphertext;
    public final String signature;
    public final long createdAt;
    public final String blobId;
    public final String payload;

    public AttachmentSyncPendingEvent(String eventId, long epoch, long authorSequence,
                                      String cipherHash, String ciphertext, String signature,
                                      long createdAt, String blobId, String payload) {
        this.eventId = eventId;
        this.epoch = epoch;
        this.authorSequence = authorSequence;
        this.cipherHash = cipherHash;
        this.ciphertext = ciphertext;
        this.signature = signature;
        this.createdAt = createdAt;
        this.blobId = blobId;
        this.payload = payload;
    }

    @Override
    public final boolean equals(Object other) {
        // Identity short-circuits to true. Any object of another type, null included, is unequal,
        // and the first differing field, long or string, ends the check with false.
        if (this == other) return true;
        if (!(other instanceof AttachmentSyncPendingEvent)) return false;
        AttachmentSyncPendingEvent that = (AttachmentSyncPendingEvent) other;
        if (!Intrinsics.areEqual(this.eventId, that.eventId)) return false;
        if (this.epoch != that.epoch) return false;
        if (this.authorSequence != that.authorSequence) return false;
        if (!Intrinsics.areEqual(this.cipherHash, that.cipherHash)) return false;
        if (!Intrinsics.areEqual(this.ciphertext, that.ciphertext)) return false;
        if (!Intrinsics.areEqual(this.signature, that.signature)) return false;
        if (this.createdAt != that.createdAt) return false;
        if (!Intrinsics.areEqual(this.blobId, that.blobId)) return false;
        if (!Intrinsics.areEqual(this.payload, that.payload)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Starts from eventId times 31 and mixes each following field with multiplier 31, adding
        // payload's hash last. eventId and payload are dereferenced directly, so both must be
        // non-null here even though equals accepts null for them.
        int h = eventId.hashCode() * 31;
        h = app.renbero.internal.DigestMixer.mixLong(epoch, h, 31);
        h = app.renbero.internal.DigestMixer.mixLong(authorSequence, h, 31);
        h = app.renbero.internal.DigestMixer.mix(h, 31, cipherHash);
        h = app.renbero.internal.DigestMixer.mix(h, 31, ciphertext);
        h = app.renbero.internal.DigestMixer.mix(h, 31, signature);
        h = app.renbero.internal.DigestMixer.mixLong(createdAt, h, 31);
        h = app.renbero.internal.DigestMixer.mix(h, 31, blobId);
        return payload.hashCode() + h;
    }

    @Override
    public final String toString() {
        // Every field before payload is appended as is, ciphertext and signature included. payload
        // is added last through DigestMixer.appendFinal with the closing parenthesis.
        StringBuilder sb = new StringBuilder("AttachmentSyncPendingEvent(eventId=");
        sb.append(eventId).append(", epoch=").append(epoch)
                .append(", authorSequence=").append(authorSequence).append(", cipherHash=").append(cipherHash)
                .append(", ciphertext=").append(ciphertext).append(", signature=").append(signature)
                .append(", createdAt=").append(createdAt).append(", blobId=").append(blobId)
                .append(", payload=");
        return DigestMixer.appendFinal(sb, payload, ")");
    }
}
