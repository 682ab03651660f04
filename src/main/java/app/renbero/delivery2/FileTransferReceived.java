/*
 * Carries a peer identifier and an encoded file-transfer byte array as a ChatEvent, hashing and
 * printing the array by content.
 */
package app.renbero.delivery2;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class FileTransferReceived extends ChatEvent {
    public final String peerHex;
    public final byte[] encodedMessage;

    /**
     * peerHex must be non-null or the check throws; encodedMessage is not checked and the same
     * array object is stored, so the caller still shares it.
     */
    public FileTransferReceived(String peerHex, byte[] encodedMessage) {
        Intrinsics.checkNotNullParameter(peerHex, "peerHex");
        this.peerHex = peerHex;
        this.encodedMessage = encodedMessage;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof FileTransferReceived)) return false;
        FileTransferReceived o = (FileTransferReceived) other;
        if (!Intrinsics.areEqual(peerHex, o.peerHex)) return false;
        return Intrinsics.areEqual(encodedMessage, o.encodedMessage);
    }

    @Override
    public int hashCode() {
        int result = peerHex.hashCode();
        // Content hash of the array folded in with the 31 multiplier; a null array adds 0.
        return result * 31 + Arrays.hashCode(encodedMessage);
    }

    @Override
    public String toString() {
        // The array is printed element by element, e.g. [3, 4], rather than as an object
        // reference.
        return "FileTransferReceived(peerHex=" + peerHex + ", encodedMessage=" + Arrays.toString(encodedMessage) + ')';
    }
}
