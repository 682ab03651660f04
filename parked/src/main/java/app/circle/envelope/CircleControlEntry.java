/*
 * Holds one control message a peer sent, with its id, the sending peer's hex text and the receive
 * time in milliseconds, as an immutable value with field-by-field equality, hashing and a readable
 * dump. Only the two strings are null-checked, and the message array is stored as given rather
 * than copied, so the caller's array and this object share it.
 */
package app.circle.envelope;

import app.renbero.internal.DigestMixer;
import runtime.Preconditions;

import java.util.Arrays;

/** Circle control message received from a peer and held as pending. */
public final class CircleControlEntry {
    public final String controlId;

    public final String peerHex;

    public final long receivedAtMs;

    public final byte[] encodedMessage;

    public CircleControlEntry(String str, String str2, long j, byte[] bArr) {
        Preconditions.checkNotNullParameter(str, "id");
        Preconditions.checkNotNullParameter(str2, "peerHex");
        this.controlId = str;
        this.peerHex = str2;
        this.receivedAtMs = j;
        this.encodedMessage = bArr;
    }

    /**
     * Compares the four fields in declaration order and stops at the first difference; the message
     * bytes go through Preconditions.areEqual just like the strings.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CircleControlEntry checked)) {
            return false;
        }
        if (!Preconditions.areEqual(this.controlId, checked.controlId)) {
            return false;
        }
        if (!Preconditions.areEqual(this.peerHex, checked.peerHex)) {
            return false;
        }
        if (this.receivedAtMs != checked.receivedAtMs) {
            return false;
        }
        if (!Preconditions.areEqual(this.encodedMessage, checked.encodedMessage)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Starts from controlId's hash times 31, hands that value, peerHex and receivedAtMs to the
        // a_2 helpers, and adds Arrays.hashCode of the message bytes.
        return Arrays.hashCode(this.encodedMessage) + com.google.crypto.tink.shaded.protobuf.a_2.e(this.receivedAtMs, org.bouncycastle.jcajce.provider.digest.a_2.a(this.controlId.hashCode() * 31, 31, this.peerHex), 31);
    }

    public final String toString() {
        // Arrays.toString prints the message as a bracketed list of signed decimal byte values,
        // under the label PendingCircleControl rather than the class name.
        String string = Arrays.toString(this.encodedMessage);
        StringBuilder sb = new StringBuilder();
        sb.append("PendingCircleControl(id=");
        sb.append(this.controlId);
        sb.append(", peerHex=");
        sb.append(this.peerHex);
        sb.append(", receivedAtMs=");
        sb.append(this.receivedAtMs);
        sb.append(", encodedMessage=");
        return DigestMixer.appendAndToString(sb, string, ")");
    }
}
