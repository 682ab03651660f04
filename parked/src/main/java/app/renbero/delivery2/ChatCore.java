/*
 * Immutable record of an invite received from a peer: the invite id, the peer's hex string, the
 * enrollment offer and the receive time in milliseconds, with value equality over all four.
 */
package app.renbero.delivery2;

import app.circle.ScanEnrollment;

import java.util.Objects;

public final class ChatCore {
    public final String inviteId;
    public final String peerHex;
    public final ScanEnrollment offer;
    public final long receivedAtMs;

    public ChatCore(String inviteId, String peerHex, ScanEnrollment offer, long receivedAtMs) {
        this.inviteId = inviteId;
        this.peerHex = peerHex;
        this.offer = offer;
        this.receivedAtMs = receivedAtMs;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ChatCore)) return false;
        ChatCore that = (ChatCore) other;
        if (!Objects.equals(this.inviteId, that.inviteId)) return false;
        if (!Objects.equals(this.peerHex, that.peerHex)) return false;
        if (!Objects.equals(this.offer, that.offer)) return false;
        if (this.receivedAtMs != that.receivedAtMs) return false;
        return true;
    }

    /**
     * Combines the four field hashes as ((inviteId*31 + peerHex)*31 + offer)*31 +
     * Long.hashCode(receivedAtMs); the three references are dereferenced directly, so they must be
     * non-null before an instance is hashed, even though equals accepts nulls.
     */
    public int hashCode() {
        int result = this.inviteId.hashCode() * 31;
        result = (result + this.peerHex.hashCode()) * 31;
        result += this.offer.hashCode();
        result = result * 31 + Long.hashCode(this.receivedAtMs);
        return result;
    }

    public String toString() {
        return "DiscoveredCircleInvite(id=" + this.inviteId
                + ", peerHex=" + this.peerHex
                + ", offer=" + this.offer
                + ", receivedAtMs=" + this.receivedAtMs
                + ")";
    }
}
