/*
 * Immutable value describing a discovered LAN peer by hex id, display name, address and port.
 * Equality and hashing cover all four fields, so it can serve as a map key or a set member.
 */
package app.renbero.lan2;

import java.net.InetAddress;

public final class LanPeer {
    public final InetAddress address;
    public final String displayName;
    public final String peerIdHex;
    public final int port;

    public LanPeer(String peerIdHex, String displayName, InetAddress address, int port) {
        I6.m_2.e(displayName, "displayName");
        this.peerIdHex = peerIdHex;
        this.displayName = displayName;
        this.address = address;
        this.port = port;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LanPeer)) {
            return false;
        }
        LanPeer lanPeer = (LanPeer) obj;
        String str = lanPeer.peerIdHex;
        // Each field is compared in turn with null-tolerant checks, and the first mismatch returns
        // false.
        if (!I6.m_2.a(this.peerIdHex, str)) {
            return false;
        }
        if (!I6.m_2.a(this.displayName, lanPeer.displayName)) {
            return false;
        }
        if (!I6.m_2.a(this.address, lanPeer.address)) {
            return false;
        }
        return this.port == lanPeer.port;
    }

    @Override
    public final int hashCode() {
        // Calls hashCode on peerIdHex and address directly, so both must be non-null whenever the
        // peer is hashed. Peers that are equal hash alike, because the same four fields feed both
        // methods.
        return Integer.hashCode(this.port) + ((this.address.hashCode() + org.bouncycastle.jcajce.provider.digest.a_2.a(this.peerIdHex.hashCode() * 31, 31, this.displayName)) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("AndroidLanPeer(peerIdHex=");
        sb.append(this.peerIdHex);
        sb.append(", displayName=");
        sb.append(this.displayName);
        sb.append(", address=");
        sb.append(this.address);
        sb.append(", port=");
        return org.bouncycastle.jcajce.provider.digest.a_2.f(sb, this.port, ")");
    }
}
