/*
 * Immutable record linking a piece of content to its logical file. It holds the content hash, the
 * sending peer, a creation time and a flag for whether the local side sent it. Equality and
 * hashing compare all six fields.
 */
package app.circle.envelope;

import java.util.Objects;

public final class CircleFileReferenceLink {

    public final String contentIdHex;
    public final String logicalFileIdHex;
    public final String contentSha256Hex;
    public final String senderPeerHex;
    public final long createdAtMs;
    public final boolean localSender;

    public CircleFileReferenceLink(
            String contentIdHex,
            String logicalFileIdHex,
            String contentSha256Hex,
            String senderPeerHex,
            long createdAtMs,
            boolean localSender
    ) {
        this.contentIdHex = contentIdHex;
        this.logicalFileIdHex = logicalFileIdHex;
        this.contentSha256Hex = contentSha256Hex;
        this.senderPeerHex = senderPeerHex;
        this.createdAtMs = createdAtMs;
        this.localSender = localSender;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CircleFileReferenceLink)) {
            return false;
        }
        CircleFileReferenceLink other = (CircleFileReferenceLink) o;
        // The string fields are compared with Objects.equals, so two links whose fields are both
        // null still count as equal.
        if (!Objects.equals(contentIdHex, other.contentIdHex)) {
            return false;
        }
        if (!Objects.equals(logicalFileIdHex, other.logicalFileIdHex)) {
            return false;
        }
        if (!Objects.equals(contentSha256Hex, other.contentSha256Hex)) {
            return false;
        }
        if (!Objects.equals(senderPeerHex, other.senderPeerHex)) {
            return false;
        }
        if (createdAtMs != other.createdAtMs) {
            return false;
        }
        return localSender == other.localSender;
    }

    @Override
    public final int hashCode() {
        // Unlike equals, hashCode dereferences each of the four strings, so hashing throws if any
        // of them is null. The fields are folded in declaration order with multiplier 31, ending
        // with localSender.
        int result = contentIdHex.hashCode() * 31;
        result = (result + logicalFileIdHex.hashCode()) * 31;
        result = (result + contentSha256Hex.hashCode()) * 31;
        result = (result + senderPeerHex.hashCode()) * 31;
        result = (result + Long.hashCode(createdAtMs)) * 31;
        return Boolean.hashCode(localSender) + result;
    }

    @Override
    public final String toString() {
        return "CircleFileReferenceLink(contentIdHex=" + contentIdHex + ", logicalFileIdHex=" + logicalFileIdHex
                + ", contentSha256Hex=" + contentSha256Hex + ", senderPeerHex=" + senderPeerHex
                + ", createdAtMs=" + createdAtMs + ", localSender=" + localSender + ")";
    }
}
