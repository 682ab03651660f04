/*
 * Value describing one account device by six final strings, with equality, hashing and text built
 * from all six fields in declaration order. Two instances are equal only when every field matches,
 * nulls included.
 */
package app.renbero.sync;

import app.renbero.internal.DigestMixer;

public final class AndroidAccountDevice {
    public final String deviceKey;

    public final String exchangeKey;

    public final String label;

    public final String platform;

    public final String role;

    public final String status;

    /**
     * Arguments are stored as given with no null checks, while hashCode later needs deviceKey and
     * status to be non-null.
     */
    public AndroidAccountDevice(String deviceKey, String exchangeKey, String label, String platform, String role, String status) {
        this.deviceKey = deviceKey;
        this.exchangeKey = exchangeKey;
        this.label = label;
        this.platform = platform;
        this.role = role;
        this.status = status;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getPlatform() {
        return this.platform;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AndroidAccountDevice)) {
            return false;
        }
        AndroidAccountDevice androidAccountDevice = (AndroidAccountDevice) obj;
        // Intrinsics.areEqual treats two nulls as equal, so equals accepts null in any of the six
        // fields.
        return kotlin.jvm.internal.Intrinsics.areEqual(this.deviceKey, androidAccountDevice.deviceKey) && kotlin.jvm.internal.Intrinsics.areEqual(this.exchangeKey, androidAccountDevice.exchangeKey) && kotlin.jvm.internal.Intrinsics.areEqual(this.label, androidAccountDevice.label) && kotlin.jvm.internal.Intrinsics.areEqual(this.platform, androidAccountDevice.platform) && kotlin.jvm.internal.Intrinsics.areEqual(this.role, androidAccountDevice.role) && kotlin.jvm.internal.Intrinsics.areEqual(this.status, androidAccountDevice.status);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Folds fields in order: deviceKey's hash times 31 seeds DigestMixer.mix, which takes in
        // exchangeKey, label, platform and role in turn, and status's hash is added last.
        // deviceKey and status are dereferenced directly and throw NullPointerException if null.
        return this.status.hashCode() + app.renbero.internal.DigestMixer.mix(
                app.renbero.internal.DigestMixer.mix(
                        app.renbero.internal.DigestMixer.mix(
                                app.renbero.internal.DigestMixer.mix(this.deviceKey.hashCode() * 31, 31, this.exchangeKey),
                                31, this.label),
                        31, this.platform),
                31, this.role);
    }

    @Override // java.lang.Object
    public final String toString() {
        // Prints every field, exchangeKey included, and hands the builder, status and closing
        // parenthesis to DigestMixer.finish, which returns the string.
        StringBuilder sb = new StringBuilder("AndroidAccountDevice(deviceKey=");
        sb.append(this.deviceKey);
        sb.append(", exchangeKey=");
        sb.append(this.exchangeKey);
        sb.append(", label=");
        sb.append(this.label);
        sb.append(", platform=");
        sb.append(this.platform);
        sb.append(", role=");
        sb.append(this.role);
        sb.append(", status=");
        return DigestMixer.finish(sb, this.status, ")");
    }
}
