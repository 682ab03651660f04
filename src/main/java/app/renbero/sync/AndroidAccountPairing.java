/*
 * Record of one pairing request: its id, the device's two keys, label, platform, sas, creation
 * time and request signature, all held in final fields. equals, hashCode and toString cover all
 * eight fields in declaration order, so two pairings that differ only in createdAt or
 * requestSignature are different values.
 */
package app.renbero.sync;

import app.renbero.internal.DigestMixer;

public final class AndroidAccountPairing {
    public final String pairingId;
    public final String deviceKey;
    public final String exchangeKey;

    public final String label;

    public final String platform;

    public final String sas;
    public final long createdAt;
    public final String requestSignature;

    /**
     * No argument is null-checked. Any field may be null for equals and toString, but hashCode
     * dereferences pairingId and requestSignature.
     */
    public AndroidAccountPairing(String pairingId, String deviceKey, String exchangeKey, String label, String platform, String sas, long createdAt, String requestSignature) {
        this.pairingId = pairingId;
        this.deviceKey = deviceKey;
        this.exchangeKey = exchangeKey;
        this.label = label;
        this.platform = platform;
        this.sas = sas;
        this.createdAt = createdAt;
        this.requestSignature = requestSignature;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getPlatform() {
        return this.platform;
    }

    public final String getSas() {
        return this.sas;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AndroidAccountPairing)) {
            return false;
        }
        AndroidAccountPairing androidAccountPairing = (AndroidAccountPairing) obj;
        // createdAt is compared as a primitive with ==, and the seven strings go through
        // Intrinsics.areEqual, which treats two nulls as equal.
        return kotlin.jvm.internal.Intrinsics.areEqual(this.pairingId, androidAccountPairing.pairingId) && kotlin.jvm.internal.Intrinsics.areEqual(this.deviceKey, androidAccountPairing.deviceKey) && kotlin.jvm.internal.Intrinsics.areEqual(this.exchangeKey, androidAccountPairing.exchangeKey) && kotlin.jvm.internal.Intrinsics.areEqual(this.label, androidAccountPairing.label) && kotlin.jvm.internal.Intrinsics.areEqual(this.platform, androidAccountPairing.platform) && kotlin.jvm.internal.Intrinsics.areEqual(this.sas, androidAccountPairing.sas) && this.createdAt == androidAccountPairing.createdAt && kotlin.jvm.internal.Intrinsics.areEqual(this.requestSignature, androidAccountPairing.requestSignature);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Seeds with pairingId's hash times 31, mixes in deviceKey, exchangeKey, label, platform
        // and sas with DigestMixer.mix, then createdAt with DigestMixer.mixLong, and finally adds
        // requestSignature's hash. Reordering these calls changes the resulting hashes.
        return this.requestSignature.hashCode() + app.renbero.internal.DigestMixer.mixLong(this.createdAt,
                app.renbero.internal.DigestMixer.mix(
                        app.renbero.internal.DigestMixer.mix(
                                app.renbero.internal.DigestMixer.mix(
                                        app.renbero.internal.DigestMixer.mix(
                                                app.renbero.internal.DigestMixer.mix(this.pairingId.hashCode() * 31, 31, this.deviceKey),
                                                31, this.exchangeKey),
                                        31, this.label),
                                31, this.platform),
                        31, this.sas),
                31);
    }

    @Override // java.lang.Object
    public final String toString() {
        // The text includes both keys, the sas and the request signature verbatim.
        // DigestMixer.finish takes the builder, the request signature and the closing parenthesis
        // and returns the string.
        StringBuilder sb = new StringBuilder("AndroidAccountPairing(pairingId=");
        sb.append(this.pairingId);
        sb.append(", deviceKey=");
        sb.append(this.deviceKey);
        sb.append(", exchangeKey=");
        sb.append(this.exchangeKey);
        sb.append(", label=");
        sb.append(this.label);
        sb.append(", platform=");
        sb.append(this.platform);
        sb.append(", sas=");
        sb.append(this.sas);
        sb.append(", createdAt=");
        sb.append(this.createdAt);
        sb.append(", requestSignature=");
        return DigestMixer.finish(sb, this.requestSignature, ")");
    }
}
