/*
 * An immutable value describing the Wi-Fi Direct state: whether the controller is started, whether
 * the platform is supported, whether discovery is active, a status text, and the sorted peer list.
 */
package app.renbero.lan2;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class WifiDirectSnapshot {
    public final boolean enabled;
    public final boolean supported;
    public final boolean discovering;
    public final String status;
    public final List peers;

    public WifiDirectSnapshot(boolean enabled, boolean supported, boolean discovering, String status, List peers) {
        this.enabled = enabled;
        this.supported = supported;
        this.discovering = discovering;
        this.status = status;
        this.peers = peers;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WifiDirectSnapshot)) {
            return false;
        }
        WifiDirectSnapshot wifiDirectSnapshot = (WifiDirectSnapshot) o;
        // Two snapshots are equal only when all five fields match; status and peers are compared
        // with null-tolerant equality.
        return this.enabled == wifiDirectSnapshot.enabled && this.supported == wifiDirectSnapshot.supported && this.discovering == wifiDirectSnapshot.discovering && Intrinsics.areEqual(this.status, wifiDirectSnapshot.status) && Intrinsics.areEqual(this.peers, wifiDirectSnapshot.peers);
    }

    @Override
    public final int hashCode() {
        // Combines the fields with the multiplier 31 through helper calls. peers is dereferenced
        // directly here, so a null peer list makes hashCode throw even though equals tolerates it.
        return this.peers.hashCode() + org.bouncycastle.jcajce.provider.digest.a_2.a(com.google.crypto.tink.shaded.protobuf.a_2.d(com.google.crypto.tink.shaded.protobuf.a_2.d(Boolean.hashCode(this.enabled) * 31, 31, this.supported), 31, this.discovering), 31, this.status);
    }

    @Override
    public final String toString() {
        // The label printed here differs from the class name.
        return "AndroidWifiDirectSnapshot(enabled=" + this.enabled + ", supported=" + this.supported + ", discovering=" + this.discovering + ", status=" + this.status + ", peers=" + this.peers + ")";
    }
}
