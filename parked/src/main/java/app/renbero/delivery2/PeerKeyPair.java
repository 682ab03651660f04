/*
 * Value object for one peer address on one fanout transport together with its logical key, plus a
 * compact string key built from the transport and address only.
 */
package app.renbero.delivery2;

import app.renbero.mesh.FanoutTransport;

import java.util.Locale;
import java.util.Objects;

public final class PeerKeyPair {
    public final String address;
    public final String logicalPeerKey;
    public final FanoutTransport transport;

    public PeerKeyPair(String address, String logicalPeerKey, FanoutTransport transport) {
        this.address = address;
        this.logicalPeerKey = logicalPeerKey;
        this.transport = transport;
    }

    /**
     * Builds the transport name, a colon and the address uppercased in the root locale, so a
     * transport named T with address ab:01 gives T:AB:01. logicalPeerKey is left out, so pairs
     * that differ only in that key, or in address case, share one key while equals tells them
     * apart.
     */
    public final String toKey() {
        String string = this.transport.name();
        Locale locale = Locale.ROOT;
        String upperCase = this.address.toUpperCase(locale);
        return string + ":" + upperCase;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PeerKeyPair)) return false;
        PeerKeyPair that = (PeerKeyPair) other;
        if (!Objects.equals(this.address, that.address)) return false;
        if (!Objects.equals(this.logicalPeerKey, that.logicalPeerKey)) return false;
        if (this.transport != that.transport) return false;
        return true;
    }

    public int hashCode() {
        int result = this.address.hashCode();
        result = result * 31 + this.logicalPeerKey.hashCode();
        result = result * 31 + this.transport.hashCode();
        return result;
    }

    public String toString() {
        return "FanoutLink(address=" + this.address
                + ", logicalPeerKey=" + this.logicalPeerKey
                + ", transport=" + this.transport
                + ")";
    }
}
