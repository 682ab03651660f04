/*
 * An immutable value holding a peer name, its binding and its connection, with equality over all
 * three fields.
 */
package app.call.mailbox;

import kotlin.jvm.internal.Intrinsics;

public final class PeerEntry {
    public final String peer;
    public final InboundMessage binding;
    public final TurnResource connection;

    /**
     * All three arguments are checked for null at entry, so hashCode can dereference every field
     * without its own checks.
     */
    public PeerEntry(String peer, InboundMessage callController, TurnResource connection) {
        Intrinsics.checkNotNullParameter(peer, "peer");
        Intrinsics.checkNotNullParameter(callController, "binding");
        Intrinsics.checkNotNullParameter(connection, "connection");
        this.peer = peer;
        this.binding = callController;
        this.connection = connection;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof PeerEntry)) {
            return false;
        }

        PeerEntry otherEntry = (PeerEntry) other;

        if (!Intrinsics.areEqual(this.peer, otherEntry.peer)) {
            return false;
        }

        if (!Intrinsics.areEqual(this.binding, otherEntry.binding)) {
            return false;
        }

        return Intrinsics.areEqual(this.connection, otherEntry.connection);
    }

    @Override
    public final int hashCode() {
        // Combines the field hashes as (peer * 31 + binding) * 31 + connection, wrapping on int
        // overflow. Hashes 1, 2 and 3 give (31 + 2) * 31 + 3 = 1026. It uses the same fields as
        // equals, so equal entries hash alike.
        int result = this.peer.hashCode();
        result = ((result * 31) + this.binding.hashCode());
        return ((result * 31) + this.connection.hashCode());
    }

    @Override
    public final String toString() {
        String peer = this.peer;
        InboundMessage binding = this.binding;
        TurnResource connection = this.connection;
        // Unlike the redacted toString methods of the other classes, this one prints the binding
        // and the connection through their own toString.
        String accept = "Entry(peer=" + peer + ", binding=" + binding + ", connection=" + connection + ")";
        return accept;
    }
}
