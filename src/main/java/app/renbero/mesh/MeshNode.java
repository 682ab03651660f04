package app.renbero.mesh;

import app.renbero.crypto.IdentityKeys;
import app.renbero.shared.trust.TrustCapability;

/**
 * The built {@link MeshEngine} under the name the later version's code uses for it; only the
 * members that code calls, each handing on to the engine (and the identity it runs on).
 */
public final class MeshNode {
    /** The engine this node hands on to. */
    public final MeshEngine engine;
    /** The local identity the engine signs and pairs with. */
    public final IdentityKeys identity;
    /** events: the later node's event flow, handed into the engine's events as built kinds. */
    public final MeshNodeEvents events;

    public MeshNode(MeshEngine engine, IdentityKeys identity) {
        this.engine = engine;
        this.identity = identity;
        this.events = new MeshNodeEvents(engine);
    }

    /** isPeerBlocked: whether the user blocked this peer. */
    public boolean isPeerBlocked(String peerHex) {
        return engine.isPeerBlocked(peerHex);
    }

    /** hasCapability: whether the peer holds an active trust grant for this capability now. */
    public static boolean hasCapability(MeshNode node, String peerHex, TrustCapability capability) {
        return node.engine.hasActiveTrust(peerHex, capability, System.currentTimeMillis());
    }
}
