/*
 * Immutable row describing one LAN contact for display: its id, name, address, pairing SAS code,
 * and connected and authenticated flags. equals, hashCode and toString cover all six fields, so
 * two entries are equal only when every field matches.
 */
package app.renbero.lan2;

import P5.x0_2;

public final class ContactEntry {
    public final String address;
    public final boolean authenticated;
    public final boolean connected;
    public final String displayName;
    public final String pairingSas;
    public final String peerIdHex;

    /**
     * The parameter order differs from the field order: pairingSas comes before the two flags, so
     * positional callers must pass it fourth. displayName must not be null, because Kotlin's
     * checkNotNullParameter throws NullPointerException for a null.
     */
    public ContactEntry(String peerIdHex, String displayName, String address, String pairingSas, boolean connected, boolean authenticated) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(displayName, "displayName");
        this.peerIdHex = peerIdHex;
        this.displayName = displayName;
        this.address = address;
        this.connected = connected;
        this.authenticated = authenticated;
        this.pairingSas = pairingSas;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ContactEntry)) {
            return false;
        }
        ContactEntry contactEntry = (ContactEntry) obj;
        String str = contactEntry.peerIdHex;
        // areEqual treats two nulls as equal, so null address or pairingSas values compare without
        // failing.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.peerIdHex, str)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.displayName, contactEntry.displayName)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.address, contactEntry.address)) {
            return false;
        }
        if (this.connected != contactEntry.connected) {
            return false;
        }
        if (this.authenticated != contactEntry.authenticated) {
            return false;
        }
        return kotlin.jvm.internal.Intrinsics.areEqual(this.pairingSas, contactEntry.pairingSas);
    }

    @Override
    public final int hashCode() {
        // peerIdHex is dereferenced here, so it must be non-null when the entry is hashed. Only
        // pairingSas is null-checked, and it adds 0 when absent.
        int hash = com.google.crypto.tink.shaded.protobuf.a_2.d(com.google.crypto.tink.shaded.protobuf.a_2.d(org.bouncycastle.jcajce.provider.digest.a_2.a(org.bouncycastle.jcajce.provider.digest.a_2.a(this.peerIdHex.hashCode() * 31, 31, this.displayName), 31, this.address), 31, this.connected), 31, this.authenticated);
        String str = this.pairingSas;
        return hash + (str == null ? 0 : str.hashCode());
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("AndroidLanPeerView(peerIdHex=");
        sb.append(this.peerIdHex);
        sb.append(", displayName=");
        sb.append(this.displayName);
        sb.append(", address=");
        sb.append(this.address);
        sb.append(", connected=");
        sb.append(this.connected);
        sb.append(", authenticated=");
        sb.append(this.authenticated);
        sb.append(", pairingSas=");
        return x0_2.m(sb, this.pairingSas, ")");
    }
}
