/*
 * Captures one native browser session at a point in time: its generation, the sas string, the peer
 * identity public key, and whether the application is ready and reconnect was negotiated. It is a
 * value holder with field-wise equals, hashCode and toString and no behaviour of its own.
 */
package app.signaling;

import java.util.Arrays;
import kotlin.jvm.internal.Intrinsics;

public final class NativeSessionSnapshot {
    public final long generation;

    /**
     * May be null, in which case hashCode uses 0 for it.
     */
    public final String sas;

    /**
     * Nullable. The constructor keeps the caller's array itself rather than a copy.
     */
    public final byte[] peerIdentityPublicKey;

    public final boolean applicationReady;

    public final boolean reconnectNegotiated;

    public NativeSessionSnapshot(long generation, String sas, byte[] peerIdentityPublicKey, boolean applicationReady, boolean reconnectNegotiated) {
        this.generation = generation;
        this.sas = sas;
        this.peerIdentityPublicKey = peerIdentityPublicKey;
        this.applicationReady = applicationReady;
        this.reconnectNegotiated = reconnectNegotiated;
    }

    @Override
    public boolean equals(Object other) {
        if(this == other) {
            return true;
        }
        if(!(other instanceof NativeSessionSnapshot)) {
            return false;
        }
        if(this.generation != ((NativeSessionSnapshot)other).generation) {
            return false;
        }
        if(!Intrinsics.areEqual(this.sas, ((NativeSessionSnapshot)other).sas)) {
            return false;
        }
        // Intrinsics.areEqual falls back to the array's own equals, which is identity, so
        // snapshots holding equal bytes in separate arrays are not equal. hashCode hashes the
        // contents, which still gives equal snapshots equal hashes.
        if(!Intrinsics.areEqual(this.peerIdentityPublicKey, ((NativeSessionSnapshot)other).peerIdentityPublicKey)) {
            return false;
        }
        if(this.applicationReady != ((NativeSessionSnapshot)other).applicationReady) {
            return false;
        }
        return this.reconnectNegotiated == ((NativeSessionSnapshot)other).reconnectNegotiated;
    }

    @Override
    public int hashCode() {
        int hash = Long.hashCode(this.generation) * 0x1F;
        int sasHash = this.sas == null ? 0 : this.sas.hashCode();
        int keyHash = this.peerIdentityPublicKey == null ? 0 : Arrays.hashCode(this.peerIdentityPublicKey);
        // Each step multiplies by 31 before the next field is added, and reconnectNegotiated is
        // added last with no further multiply. Boolean.hashCode gives 1231 for true and 1237 for
        // false.
        int combined = (((hash + sasHash) * 0x1F + keyHash) * 0x1F + Boolean.hashCode(this.applicationReady)) * 0x1F;
        return Boolean.hashCode(this.reconnectNegotiated) + combined;
    }

    @Override
    public String toString() {
        // Arrays.toString lists the key bytes as signed decimals, or gives null for a null key.
        String s = Arrays.toString(this.peerIdentityPublicKey);
        StringBuilder builder = new StringBuilder("AndroidBrowserNativeSessionSnapshot(generation=");
        builder.append(this.generation);
        builder.append(", sas=");
        builder.append(this.sas);
        builder.append(", peerIdentityPublicKey=");
        builder.append(s);
        builder.append(", applicationReady=");
        builder.append(this.applicationReady);
        builder.append(", reconnectNegotiated=");
        builder.append(this.reconnectNegotiated);
        builder.append(")");
        return builder.toString();
    }
}
