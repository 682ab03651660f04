/*
 * Records the route chosen for content sent to one peer, pairing the peer with a ContentClass and
 * a RouteDecision as a ChatEvent. peerHex and decision are required, while contentClass may be
 * null; equals, hashCode and toString all cover the three fields.
 */
package app.renbero.delivery2;

import app.renbero.shared.routing.ContentClass;

import kotlin.jvm.internal.Intrinsics;

import app.renbero.shared.routing.RouteDecision;

public final class RoutePlanned extends ChatEvent {
    public final String peerHex;
    public final ContentClass contentClass;
    public final RouteDecision decision;

    /**
     * peerHex and decision throw when null; contentClass is not checked, so a route can be
     * recorded without a content class.
     */
    public RoutePlanned(String peerHex, ContentClass contentClass, RouteDecision decision) {
        Intrinsics.checkNotNullParameter(peerHex, "peerHex");
        Intrinsics.checkNotNullParameter(decision, "decision");
        this.peerHex = peerHex;
        this.contentClass = contentClass;
        this.decision = decision;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof RoutePlanned)) return false;
        RoutePlanned o = (RoutePlanned) other;
        if (!Intrinsics.areEqual(this.peerHex, o.peerHex)) return false;
        // contentClass is compared by reference with != rather than by equals, and a null matches
        // only another null.
        if (this.contentClass != o.contentClass) return false;
        return Intrinsics.areEqual(this.decision, o.decision);
    }

    @Override
    public int hashCode() {
        int result = peerHex.hashCode();
        // A null contentClass hashes to 0, consistent with equals, which accepts
        // it.
        result = result * 31 + (contentClass == null ? 0 : contentClass.hashCode());
        // decision is non-null from the constructor, so its hashCode can be called directly.
        result = result * 31 + decision.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "RoutePlanned(peerHex=" + peerHex + ", contentClass=" + contentClass + ", decision=" + decision + ')';
    }
}
