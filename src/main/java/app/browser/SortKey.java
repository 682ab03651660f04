/*
 * Two-string key for the snapshot maps, holding identity and message id in hex. equals and
 * hashCode compare both strings by value, so keys built from equal strings find the same map
 * entry.
 */
package app.browser;

import app.renbero.internal.DigestMixer;

public final class SortKey {
    public final String identityHex;
    public final String messageIdHex;

    public SortKey(String identityHex, String messageIdHex) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(messageIdHex, "messageIdHex");
        this.identityHex = identityHex;
        this.messageIdHex = messageIdHex;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SortKey)) {
            return false;
        }
        SortKey sortKey = (SortKey) obj;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.identityHex, sortKey.identityHex)) {
            return false;
        }
        return kotlin.jvm.internal.Intrinsics.areEqual(this.messageIdHex, sortKey.messageIdHex);
    }

    @Override
    public final int hashCode() {
        // identityHex's hash times 31 plus messageIdHex's hash, matching equals, which also
        // compares both strings.
        return this.messageIdHex.hashCode() + (this.identityHex.hashCode() * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Key(identityHex=");
        sb.append(this.identityHex);
        sb.append(", messageIdHex=");
        return DigestMixer.appendAndBuild(sb, this.messageIdHex, ")");
    }
}
