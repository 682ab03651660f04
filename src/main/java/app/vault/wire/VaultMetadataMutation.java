/*
 * Describes one change to vault metadata: a required key and the bytes for it, which may be null.
 * equals and hashCode compare the bytes by content.
 */
package app.vault.wire;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class VaultMetadataMutation {
    public final String key;

    public final byte[] value;

    public VaultMetadataMutation(String key, byte[] value) {
        Intrinsics.checkNotNullParameter(key, "key");
        this.key = key;
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof VaultMetadataMutation)) return false;
        VaultMetadataMutation that = (VaultMetadataMutation) obj;
        // Arrays.equals treats two null values as equal, so mutations with the same key and no
        // value match.
        return Intrinsics.areEqual(key, that.key) && Arrays.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        int result = key.hashCode();
        // A null value adds 0, so a null value and an empty array hash differently: the empty
        // array hashes to 1.
        result = 31 * result + (value == null ? 0 : Arrays.hashCode(value));
        return result;
    }

    @Override
    public String toString() {
        return "VaultMetadataMutation(key=" + key + ", value=" + Arrays.toString(value) + ")";
    }
}
