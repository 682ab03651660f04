/*
 * Immutable key naming one RTP stream by peer connection, media kind, direction and SSRC, meant
 * for use in hash-based lookups.
 */
package app.call.mailbox;

import app.renbero.shared.call.CallRtpDirection;
import app.renbero.shared.call.CallRtpKind;
import kotlin.jvm.internal.Intrinsics;

public final /* data */ class CallRtpStreamKey {

    public final String peerConnectionId;

    public final CallRtpKind kind;
    public final CallRtpDirection direction;

    /**
     * Held as a long, so an SSRC counts as equal only when the full 64-bit value matches.
     */
    public final long ssrc;

    public CallRtpStreamKey(String peerConnectionId, CallRtpKind kind, CallRtpDirection direction, long ssrc) {
        this.peerConnectionId = peerConnectionId;
        this.kind = kind;
        this.direction = direction;
        this.ssrc = ssrc;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CallRtpStreamKey)) {
            return false;
        }
        CallRtpStreamKey key = (CallRtpStreamKey) other;
        // The kind and direction fields are compared by identity, which is enough for enum
        // constants. peerConnectionId is compared null-safely.
        if (!Intrinsics.areEqual(this.peerConnectionId, key.peerConnectionId) || this.kind != key.kind || this.direction != key.direction || this.ssrc != key.ssrc) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields with 31 in declaration order. peerConnectionId, kind and direction must
        // be non-null, or hashing throws.
        return Long.hashCode(this.ssrc) + ((this.direction.hashCode() + ((this.kind.hashCode() + (this.peerConnectionId.hashCode() * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        // Prints the connection id under the shorter label id.
        return "Key(id=" + this.peerConnectionId + ", kind=" + this.kind + ", direction=" + this.direction + ", ssrc=" + this.ssrc + ")";
    }
}
