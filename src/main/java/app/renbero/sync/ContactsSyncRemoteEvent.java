/*
 * Immutable value object for a remote contacts-sync event that carries a server cursor, a scope
 * and an author device key beside the cipher fields. Ten fields are set once by the constructor.
 * equals, hashCode and toString each walk all ten in constructor order, which keeps equal
 * instances hashing alike.
 */
package app.renbero.sync;

import kotlin.jvm.internal.Intrinsics;

public final class ContactsSyncRemoteEvent {
    public final String authorDeviceKey;
    public final long authorSequence;
    public final String cipherHash;
    public final String ciphertext;
    public final long createdAt;
    public final String eventId;
    public final long epoch;
    public final long serverCursor;
    public final String signature;
    public final int scope;

    /**
     * Parameter order is serverCursor, scope, epoch, eventId, authorDeviceKey, authorSequence,
     * cipherHash, ciphertext, signature, createdAt. Five strings stand side by side, so a swap
     * between them compiles and yields a different event.
     */
    public ContactsSyncRemoteEvent(long serverCursor, int scope, long epoch, String eventId, String authorDeviceKey, long authorSequence, String cipherHash, String ciphertext, String signature, long createdAt) {
        this.serverCursor = serverCursor;
        this.scope = scope;
        this.epoch = epoch;
        this.eventId = eventId;
        this.authorDeviceKey = authorDeviceKey;
        this.authorSequence = authorSequence;
        this.cipherHash = cipherHash;
        this.ciphertext = ciphertext;
        this.signature = signature;
        this.createdAt = createdAt;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof ContactsSyncRemoteEvent)) {
            return false;
        }
        ContactsSyncRemoteEvent other = (ContactsSyncRemoteEvent)object;
        // The cheap primitive comparisons on serverCursor, scope and epoch come first. Strings use
        // the null-safe Intrinsics.areEqual.
        if (this.serverCursor != other.serverCursor) {
            return false;
        }
        if (this.scope != other.scope) {
            return false;
        }
        if (this.epoch != other.epoch) {
            return false;
        }
        if (!Intrinsics.areEqual((Object)this.eventId, (Object)other.eventId)) {
            return false;
        }
        if (!Intrinsics.areEqual((Object)this.authorDeviceKey, (Object)other.authorDeviceKey)) {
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
        // createdAt is the final check, so the result is true only when all ten fields match.
        return this.createdAt == other.createdAt;
    }

    @Override
    public final int hashCode() {
        // Long.hashCode folds a long to an int as (int)(v ^ (v >>> 32)). For serverCursor 5 that
        // gives 5, so the seed is 155 before scope is mixed in.
        int hash = Long.hashCode(this.serverCursor) * 31;
        int withScope = app.renbero.internal.DigestMixer.mixInt(this.scope, hash, 31);
        // The running hash goes second to mixLong and mixInt but first to mix, with the string
        // last; new fields must keep these positions.
        int withAuthorDeviceKey = app.renbero.internal.DigestMixer.mix(app.renbero.internal.DigestMixer.mix(app.renbero.internal.DigestMixer.mixLong(this.epoch,
                withScope, 31), 31, this.eventId), 31, this.authorDeviceKey);
        int withSignature = app.renbero.internal.DigestMixer.mix(app.renbero.internal.DigestMixer.mix(app.renbero.internal.DigestMixer.mix(app.renbero.internal.DigestMixer.mixLong(this.authorSequence,
                withAuthorDeviceKey, 31), 31, this.cipherHash), 31, this.ciphertext), 31, this.signature);
        return Long.hashCode(this.createdAt) + withSignature;
    }

    @Override
    public final String toString() {
        // Prints all ten fields, ciphertext and signature included, in constructor order.
        StringBuilder stringBuilder = new StringBuilder("ContactsSyncRemoteEvent(serverCursor=");
        stringBuilder.append(this.serverCursor);
        // The label printed is "scope" although the field is scope.
        stringBuilder.append(", scope=");
        stringBuilder.append(this.scope);
        stringBuilder.append(", epoch=");
        stringBuilder.append(this.epoch);
        stringBuilder.append(", eventId=");
        stringBuilder.append(this.eventId);
        stringBuilder.append(", authorDeviceKey=");
        stringBuilder.append(this.authorDeviceKey);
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
        stringBuilder.append(')');
        return stringBuilder.toString();
    }
}
