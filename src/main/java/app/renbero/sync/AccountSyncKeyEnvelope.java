/*
 * Immutable value for an account sync key envelope: an epoch and a version, a device key held in
 * two string parts, a ciphertext, a signature and a creation time. equals compares all seven
 * fields, and hashCode is built from the same seven fields so it stays consistent with equals.
 */
package app.renbero.sync;

import kotlin.jvm.internal.Intrinsics;

public final class AccountSyncKeyEnvelope {
    public final long epoch;
    public final long version;
    public final String deviceKey;
    public final String deviceKeyTail;
    public final String ciphertext;
    public final String signature;
    public final long createdAt;

    /**
     * The parameter order differs from the field order: createdAt is the third parameter but the
     * last field, so positional callers must follow this signature.
     */
    public AccountSyncKeyEnvelope(long epoch, long version, long createdAt, String deviceKey, String deviceKeyTail, String ciphertext, String signature) {
        this.epoch = epoch;
        this.version = version;
        this.deviceKey = deviceKey;
        this.deviceKeyTail = deviceKeyTail;
        this.ciphertext = ciphertext;
        this.signature = signature;
        this.createdAt = createdAt;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AccountSyncKeyEnvelope)) {
            return false;
        }
        AccountSyncKeyEnvelope accountSyncKeyEnvelope = (AccountSyncKeyEnvelope) other;
        // Longs are compared with ==, and strings with Intrinsics.areEqual, which treats two nulls
        // as equal and a single null as different.
        return this.epoch == accountSyncKeyEnvelope.epoch && this.version == accountSyncKeyEnvelope.version && Intrinsics.areEqual(this.deviceKey, accountSyncKeyEnvelope.deviceKey) && Intrinsics.areEqual(this.deviceKeyTail, accountSyncKeyEnvelope.deviceKeyTail) && Intrinsics.areEqual(this.ciphertext, accountSyncKeyEnvelope.ciphertext) && Intrinsics.areEqual(this.signature, accountSyncKeyEnvelope.signature) && this.createdAt == accountSyncKeyEnvelope.createdAt;
    }

    @Override
    public final int hashCode() {
        // Starts from the epoch hash times 31, folds in version and then the four strings in field
        // order through DigestMixer, and adds createdAt's hash last. Reordering these steps
        // changes every hash value.
        return Long.hashCode(this.createdAt) + app.renbero.internal.DigestMixer.mix(app.renbero.internal.DigestMixer.mix(app.renbero.internal.DigestMixer.mix(app.renbero.internal.DigestMixer.mix(app.renbero.internal.DigestMixer.mixLong(this.version, Long.hashCode(this.epoch) * 31, 31), 31, this.deviceKey), 31, this.deviceKeyTail), 31, this.ciphertext), 31, this.signature);
    }

    @Override
    public final String toString() {
        // The output includes every field, among them ciphertext and signature, so printing an
        // envelope also prints those values.
        StringBuilder sRec = new StringBuilder("AndroidAccountSyncKeyEnvelope(epoch=");
        sRec.append(this.epoch);
        sRec.append(", version=");
        sRec.append(this.version);
        sRec.append(", deviceKey=");
        sRec.append(this.deviceKey);
        sRec.append("");
        sRec.append(this.deviceKeyTail);
        sRec.append(", ciphertext=");
        sRec.append(this.ciphertext);
        sRec.append(", signature=");
        sRec.append(this.signature);
        sRec.append(", createdAt=");
        return sRec.append(this.createdAt).append(")").toString();
    }
}
