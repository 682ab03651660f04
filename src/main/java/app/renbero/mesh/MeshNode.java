package app.renbero.mesh;

import app.renbero.crypto.IdentityKeys;
import app.renbero.protocol.HexKt;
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

    /** The monitor the engine takes around its discovery state: the engine itself. */
    public final Object lock;

    /** The peer that sendText writes to, chosen with selectPeer; null when none is chosen. */
    private String selectedPeerHex;

    public MeshNode(MeshEngine engine, IdentityKeys identity) {
        this.engine = engine;
        this.identity = identity;
        this.lock = engine;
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

    /** selectPeer: the peer the following sendText calls go to (null: none). */
    public void selectPeer(String peerHex) {
        this.selectedPeerHex = peerHex;
    }

    /** sendText: a private message to the selected peer; false when no peer is selected or the engine refuses it. */
    public boolean sendText(String text) {
        String peerHex = selectedPeerHex;
        return peerHex != null && engine.sendPrivateMessage(HexKt.hexToBytes(peerHex), text);
    }

    /**
     * submitPairCode with Kotlin's default mask (bit 2: no entered code, 4: no scanned code, 8: now):
     * the requester's trust proof for a request, checked and acknowledged by the engine.
     */
    public static boolean submitPairCode$default(MeshNode node, String requestHex, String enteredCode, String scannedCode, long nowMs, int mask) {
        return node.engine.confirmTrustProof(requestHex, (mask & 2) != 0 ? null : enteredCode,
                (mask & 4) != 0 ? null : scannedCode, (mask & 8) != 0 ? System.currentTimeMillis() : nowMs);
    }

    /**
     * sendTrustRequest with Kotlin's default mask (bit 2: no code, 4: now): the recipient's grant of
     * a proven request, sent to the requester by the engine.
     */
    public static boolean sendTrustRequest$default(MeshNode node, String requestHex, String code, long nowMs, int mask) {
        return node.engine.grantTrust(requestHex, (mask & 2) != 0 ? null : code, (mask & 4) != 0 ? System.currentTimeMillis() : nowMs);
    }

    /** containsPeer: whether the peer (hex id, any case) is among the given mesh peers. */
    public static boolean containsPeer(java.util.List<PeerInfo> peers, String peerHex) {
        for (PeerInfo peer : peers) {
            if (peer.idHex().equalsIgnoreCase(peerHex)) {
                return true;
            }
        }
        return false;
    }

    /** trustRequests: the engine's trust requests (both directions, every status), as a state flow. */
    public kotlinx.coroutines.flow.StateFlow<java.util.List<app.renbero.store.TrustRequestRecord>> getTrustRequests() {
        return engine.getTrustRequests();
    }
}
