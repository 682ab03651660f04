/*
 * Carries a peer identifier and an encoded message byte array as a ChatEvent, with value-style
 * hashing and a readable dump of the bytes.
 */
package app.renbero.delivery2;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class CircleControlReceived extends ChatEvent {
    public final String peerHex;
    public final byte[] encodedMessage;

    /**
     * Only peerHex is checked for null, and the call throws when it is; the byte array may be null
     * and is kept as passed, not copied, so later writes to it change this event's hash and text.
     */
    public CircleControlReceived(String peerHex, byte[] encodedMessage) {
        Intrinsics.checkNotNullParameter(peerHex, "peerHex");
        this.peerHex = peerHex;
        this.encodedMessage = encodedMessage;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof CircleControlReceived)) return false;
        CircleControlReceived o = (CircleControlReceived) other;
        if (!Intrinsics.areEqual(peerHex, o.peerHex)) return false;
        return Intrinsics.areEqual(encodedMessage, o.encodedMessage);
    }

    @Override
    public int hashCode() {
        int result = peerHex.hashCode();
        // Arrays.hashCode hashes the array's contents and gives 0 for a null array, so the result
        // is peerHex.hashCode() * 31 in that case.
        return result * 31 + Arrays.hashCode(encodedMessage);
    }

    @Override
    public String toString() {
        // Arrays.toString prints the bytes as a list such as [1, 2], or "null" for a null array.
        return "CircleControlReceived(peerHex=" + peerHex + ", encodedMessage=" + Arrays.toString(encodedMessage) + ')';
    }
}
