/*
 * Records that a packet of some type was relayed, with the TTL left after relaying, a link count
 * and the address it came from, as a ChatEvent with value equality.
 */
package app.renbero.delivery2;

import kotlin.jvm.internal.Intrinsics;

public final class Relayed extends ChatEvent {
    public final String type;
    public final int ttlAfter;
    public final int links;
    public final String fromAddress;

    /**
     * The constructor takes ttlAfter and links first, then type and fromAddress, which is not the
     * field order; callers must follow the parameter order. type and fromAddress are required and
     * throw when null.
     */
    public Relayed(int ttlAfter, int links, String type, String fromAddress) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(fromAddress, "fromAddress");
        this.type = type;
        this.ttlAfter = ttlAfter;
        this.links = links;
        this.fromAddress = fromAddress;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof Relayed)) return false;
        Relayed o = (Relayed) other;
        if (!Intrinsics.areEqual(this.type, o.type)) return false;
        if (this.ttlAfter != o.ttlAfter) return false;
        if (this.links != o.links) return false;
        return Intrinsics.areEqual(this.fromAddress, o.fromAddress);
    }

    @Override
    public int hashCode() {
        // Hashing starts from type and then follows the same order that equals compares, so equal
        // events always get equal hashes.
        int result = type.hashCode();
        result = result * 31 + Integer.hashCode(ttlAfter);
        result = result * 31 + Integer.hashCode(links);
        result = result * 31 + fromAddress.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Relayed(type=" + type + ", ttlAfter=" + ttlAfter + ", links=" + links + ", fromAddress=" + fromAddress + ')';
    }
}
