/*
 * Record of one sync event for upload: scope, epoch, id, author sequence, cipher hash, ciphertext,
 * signature and creation time, held in final fields. Every field takes part in equals, hashCode
 * and toString, and hashing follows declaration order.
 */
package app.renbero.sync;


public final class AndroidSyncEventUpload {
    public final int scope;
    public final long epoch;
    public final String eventId;
    public final long authorSequence;
    public final String cipherHash;
    public final String ciphertext;
    public final String signature;
    public final long createdAt;

    /**
     * Argument order differs from field order: the longs epoch, authorSequence and createdAt come
     * before the four strings. Swapping two long or two string arguments therefore compiles but
     * builds a different event.
     */
    public AndroidSyncEventUpload(int scope, long epoch, long authorSequence, long createdAt, String eventId, String cipherHash, String ciphertext, String signature) {
        this.scope = scope;
        this.epoch = epoch;
        this.eventId = eventId;
        this.authorSequence = authorSequence;
        this.cipherHash = cipherHash;
        this.ciphertext = ciphertext;
        this.signature = signature;
        this.createdAt = createdAt;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AndroidSyncEventUpload)) {
            return false;
        }
        AndroidSyncEventUpload androidSyncEventUpload = (AndroidSyncEventUpload) obj;
        // Strings are compared with String.equals on this object's fields, so equals throws
        // NullPointerException if this instance has a null eventId, cipherHash, ciphertext or
        // signature. A null in the other object only yields false.
        return this.scope == androidSyncEventUpload.scope && this.epoch == androidSyncEventUpload.epoch && this.eventId.equals(androidSyncEventUpload.eventId) && this.authorSequence == androidSyncEventUpload.authorSequence && this.cipherHash.equals(androidSyncEventUpload.cipherHash) && this.ciphertext.equals(androidSyncEventUpload.ciphertext) && this.signature.equals(androidSyncEventUpload.signature) && this.createdAt == androidSyncEventUpload.createdAt;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Seeds with scope's hash times 31, mixes in epoch, eventId, authorSequence, cipherHash,
        // ciphertext and signature in that order, then adds createdAt's Long.hashCode.
        return Long.hashCode(this.createdAt) + app.renbero.internal.DigestMixer.mix(
                app.renbero.internal.DigestMixer.mix(
                        app.renbero.internal.DigestMixer.mix(
                                app.renbero.internal.DigestMixer.mixLong(this.authorSequence,
                                        app.renbero.internal.DigestMixer.mix(
                                                app.renbero.internal.DigestMixer.mixLong(this.epoch, Integer.hashCode(this.scope) * 31, 31),
                                                31, this.eventId),
                                        31),
                                31, this.cipherHash),
                        31, this.ciphertext),
                31, this.signature);
    }

    @Override // java.lang.Object
    public final String toString() {
        // The full ciphertext and signature go into the text, so its length grows with the
        // payload.
        StringBuilder sb = new StringBuilder("AndroidSyncEventUpload(scope=");
        sb.append(this.scope);
        sb.append(", epoch=");
        sb.append(this.epoch);
        sb.append(", eventId=");
        sb.append(this.eventId);
        sb.append(", authorSequence=");
        sb.append(this.authorSequence);
        sb.append(", cipherHash=");
        sb.append(this.cipherHash);
        sb.append(", ciphertext=");
        sb.append(this.ciphertext);
        sb.append(", signature=");
        sb.append(this.signature);
        sb.append(", createdAt=");
        return sb.append(this.createdAt).append(")").toString();
    }
}
