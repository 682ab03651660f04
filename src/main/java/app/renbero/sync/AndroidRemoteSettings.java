/*
 * Immutable value for a settings record with two long counters, a nullable device key, signature
 * and creation time, a ciphertext string and a legacy flag. equals and hashCode cover all seven
 * fields, and toString lists them in constructor order.
 */
package app.renbero.sync;

import kotlin.jvm.internal.Intrinsics;

public final class AndroidRemoteSettings {
    public final String ciphertext;
    public final Long createdAt;
    public final String deviceKey;
    public final long epoch;
    public final boolean legacy;
    public final String signature;
    public final long version;

    /**
     * The constructor takes version, epoch, deviceKey, ciphertext, signature, createdAt, legacy,
     * which differs from the field declaration order, so callers must follow this order.
     */
    public AndroidRemoteSettings(long version, long epoch, String deviceKey, String ciphertext, String signature, Long createdAt, boolean legacy) {
        this.version = version;
        this.epoch = epoch;
        this.deviceKey = deviceKey;
        this.ciphertext = ciphertext;
        this.signature = signature;
        this.createdAt = createdAt;
        this.legacy = legacy;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AndroidRemoteSettings)) {
            return false;
        }
        AndroidRemoteSettings androidRemoteSettings = (AndroidRemoteSettings) obj;
        // version, epoch and legacy are primitives compared with !=, while the four reference
        // fields go through null-tolerant Intrinsics.areEqual.
        if (this.version != androidRemoteSettings.version || this.epoch != androidRemoteSettings.epoch || !Intrinsics.areEqual(this.deviceKey, androidRemoteSettings.deviceKey) || !Intrinsics.areEqual(this.ciphertext, androidRemoteSettings.ciphertext) || !Intrinsics.areEqual(this.signature, androidRemoteSettings.signature) || !Intrinsics.areEqual(this.createdAt, androidRemoteSettings.createdAt) || this.legacy != androidRemoteSettings.legacy) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Hashing starts from Long.hashCode(version) times 31 and folds in epoch through
        // DigestMixer.mixLong.
        int epochHash = app.renbero.internal.DigestMixer.mixLong(this.epoch, Long.hashCode(this.version) * 31, 31);
        String deviceKey = this.deviceKey;
        // i stays 0 when createdAt is null, matching the zero used for a null deviceKey or
        // signature.
        int i = 0;
        int ciphertextHash = app.renbero.internal.DigestMixer.mix((epochHash + (deviceKey == null ? 0 : deviceKey.hashCode())) * 31, 31, this.ciphertext);
        String signature = this.signature;
        int hashCode = (ciphertextHash + (signature == null ? 0 : signature.hashCode())) * 31;
        Long createdAt = this.createdAt;
        if (createdAt != null) {
            i = createdAt.hashCode();
        }
        // Boolean.hashCode gives 1231 for true and 1237 for false, so two records that differ only
        // in legacy hash six apart.
        return Boolean.hashCode(this.legacy) + ((hashCode + i) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("AndroidRemoteSettings(version=");
        sb.append(this.version);
        sb.append(", epoch=");
        sb.append(this.epoch);
        sb.append(", deviceKey=");
        sb.append(this.deviceKey);
        sb.append(", ciphertext=");
        sb.append(this.ciphertext);
        sb.append(", signature=");
        sb.append(this.signature);
        sb.append(", createdAt=");
        sb.append(this.createdAt);
        sb.append(", legacy=");
        return app.renbero.internal.DigestMixer.appendTail(sb, this.legacy, ")");
    }
}
