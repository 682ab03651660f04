/*
 * Adapts mesh link callbacks to MeshNode using kind. Kind 0 passes a received packet to
 * handleIncomingPacket as CENTRAL traffic. Any other kind handles a link going up or down,
 * updating peer state before refreshing the link state and logging.
 */
package app.renbero.delivery2;

import app.renbero.mesh.FanoutTransport;
import app.renbero.mesh.MeshNode;

import H6.Function3;

import I6.Intrinsics;

import s6.Unit;

public final class LinkStateHandler implements Function3 {

    public final int kind;
    public final MeshNode mesh;

    public LinkStateHandler(MeshNode meshNode, int n) {
        this.kind = n;
        this.mesh = meshNode;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        switch (this.kind) {
            case 0:
                String str = (String) obj;
                byte[] bArr = (byte[]) obj2;
                byte[] bArr2 = (byte[]) obj3;
                Intrinsics.checkNotNullParameter(str, "address");
                Intrinsics.checkNotNullParameter(bArr2, "data");
                // The second array may be null because only the address and data are checked.
                this.mesh.handleIncomingPacket(str, bArr, bArr2, FanoutTransport.CENTRAL);
                return Unit.INSTANCE;
            default:
                String str2 = (String) obj;
                byte[] bArr3 = (byte[]) obj2;
                boolean booleanValue = ((Boolean) obj3).booleanValue();
                Intrinsics.checkNotNullParameter(str2, "address");
                MeshNode meshNode = this.mesh;
                // On link down, the normalised address is dropped from linkedAddresses before any
                // peer update.
                if (!booleanValue) {
                    meshNode.linkedAddresses.remove(MeshNode.normalizeAddress(str2));
                }
                // Peer bookkeeping runs only when a peer id is known. On link up it runs in order:
                // linked callback, queue drain for that peer, then a sync request.
                if (bArr3 != null) {
                    PeerRegistry.updateFavorite(meshNode.peerRegistry, bArr3, booleanValue, str2, 8);
                    meshNode.refreshPeers();
                    if (booleanValue) {
                        meshNode.onPeerLinked(bArr3);
                        meshNode.drainQueueFor(bArr3);
                        meshNode.requestSyncFrom(bArr3);
                    }
                }
                // Link state refresh and logging happen for every event, even without a peer id.
                meshNode.refreshLinkState();
                String obj4 = booleanValue ? "Link up " : "Link down ";
                meshNode.log(obj4.concat(str2));
                return Unit.INSTANCE;
        }
    }
}
