/*
 * A one-argument callback that pushes a destination built from a peer hex onto a navigation list.
 * Variants 0, 1, 3, 4 and 6 push DmChat, variant 2 pushes TrustConsent, and variant 5 pushes
 * CirclesDestination. Any other variant receives a LazyColumn scope instead and declares one item
 * per entry in the list.
 */
package app.renbero.chat;

import rows.ItemRowContent;

public final class PeerHexAdder implements H6.c_2 {
    public final int variant;
    public final O0.s_2 list;

    public PeerHexAdder(O0.s_2 list, int i) {
        this.variant = i;
        this.list = list;
    }

    @Override
    public final Object c(Object obj) {
        switch (this.variant) {
            case 0:
                String hex = (String) obj;
                // The cases differ only in the parameter name ("peerHex" or "hex") used by the
                // null check's message; the pushed entry is the same.
                I6.m_2.e(hex, "peerHex");
                this.list.add(new DmChat(hex));
                return s6.x_2.a;
            case 1:
                String hex2 = (String) obj;
                I6.m_2.e(hex2, "hex");
                this.list.add(new DmChat(hex2));
                return s6.x_2.a;
            case 2:
                String hex3 = (String) obj;
                I6.m_2.e(hex3, "hex");
                this.list.add(new TrustConsent(hex3));
                return s6.x_2.a;
            case 3:
                String hex4 = (String) obj;
                I6.m_2.e(hex4, "hex");
                this.list.add(new DmChat(hex4));
                return s6.x_2.a;
            case 4:
                String hex5 = (String) obj;
                I6.m_2.e(hex5, "peerHex");
                this.list.add(new DmChat(hex5));
                return s6.x_2.a;
            case 5:
                String peerHex = (String) obj;
                I6.m_2.e(peerHex, "hex");
                this.list.add(new CirclesDestination(peerHex));
                return s6.x_2.a;
            case 6:
                String hex6 = (String) obj;
                I6.m_2.e(hex6, "peerHex");
                this.list.add(new DmChat(hex6));
                return s6.x_2.a;
            default:
                // The default branch expects the LazyColumn receiver rather than a string, so this
                // instance must not be used as a hex callback.
                o0.e_2 lazyColumn = (o0.e_2) obj;
                I6.m_2.e(lazyColumn, "$this$LazyColumn");
                O0.s_2 list = this.list;
                // The item count is list.size() at this call, and IndexedLookup and ItemRowContent
                // are built over the same list, so items and rows stay tied to its indices.
                lazyColumn.b(list.size(), null, new IndexedLookup(0, list, false), new M0.f_2(-632812321, new ItemRowContent(list, 2), true));
                return s6.x_2.a;
        }
    }
}
