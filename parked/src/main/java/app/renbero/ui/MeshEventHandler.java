/*
 * Single Function1 whose behaviour is chosen by kind, with all work going through the captured
 * MeshNode. One kind checks FILES trust for a peer hex, and two count handled and ignored
 * Bluetooth devices. Another resolves a LocalIdQuery against the local peer id, two pass a string
 * to handlePeer, and one stores a scan result in the node's peer table. The default kind decides
 * whether the local id sorts below a connected, trusted peer's id. The handler itself keeps no
 * state beyond kind and node.
 */
package app.renbero.ui;

import android.bluetooth.BluetoothDevice;

import app.renbero.mesh.MeshNode;
import app.renbero.protocol.HexKt;
import app.renbero.shared.core.ProductFeature;
import app.renbero.shared.trust.TrustCapability;

import features.PeerCapabilities;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import app.renbero.delivery2.PeerInfo;
import peers.PeerTable;
import scan.ScannedDevice;
import sealing.LocalIdQuery;

import java.util.Arrays;
import java.util.Set;

public final class MeshEventHandler implements Function1 {
    /**
     * Selects the branch in invoke: 0 to 6 each have a case, and every other value falls to
     * default.
     */
    public final int kind;
    public final MeshNode node;

    public MeshEventHandler(MeshNode node, int kind) {
        this.kind = kind;
        this.node = node;
    }

    @Override
    public final Object invoke(Object o) {
        // Each case casts o to the type its branch expects. A value of another type throws
        // ClassCastException, and a null one fails the not-null check.
        switch (this.kind) {
            case 0:
                {
                    String s = (String) o;
                    Intrinsics.checkNotNullParameter(s, "targetPeerHex");
                    TrustCapability capability = TrustCapability.FILES;
                    return MeshNode.isTrusted(node, s, capability);
                }
            case 1:
                {
                    MeshNode meshNode = node;
                    BluetoothDevice device = (BluetoothDevice) o;
                    Intrinsics.checkNotNullParameter(device, "device");
                    // The counter is bumped before the address is read, so the device is counted
                    // even if the address check then fails.
                    meshNode.stats.handledCount += 1L;
                    String address = device.getAddress();
                    Intrinsics.checkNotNullExpressionValue(address, "getAddress(...)");
                    meshNode.onDeviceAddress(address);
                    meshNode.refreshState();
                    return Unit.INSTANCE;
                }
            case 2:
                {
                    MeshNode meshNode = node;
                    Intrinsics.checkNotNullParameter((BluetoothDevice) o, "it");
                    // Ignored devices only raise the counter; nothing else is done with them.
                    meshNode.stats.ignoredCount += 1L;
                    return Unit.INSTANCE;
                }
            case 3:
                {
                    LocalIdQuery query = (LocalIdQuery) o;
                    Intrinsics.checkNotNullParameter(query, "it");
                    return query.resolve(node.localPeerId);
                }
            case 4:
                {
                    String s = (String) o;
                    Intrinsics.checkNotNullParameter(s, "it");
                    node.handlePeer(s);
                    return Unit.INSTANCE;
                }
            case 5:
                {
                    MeshNode meshNode = node;
                    ScannedDevice scanned = (ScannedDevice) o;
                    Intrinsics.checkNotNullParameter(scanned, "scanned");
                    PeerTable table = meshNode.peers;
                    byte[] peerId = scanned.peerId;
                    int rssi = scanned.rssi;
                    String address = scanned.address;
                    // The timestamp comes from the table's own clock and is read before the lock
                    // is taken.
                    long now = ((Number) table.clock.invoke()).longValue();
                    // Locking the table keeps the copy and the put together. The id is copied, so
                    // later changes to scanned.peerId do not reach the stored entry.
                    synchronized (table) {
                        byte[] bs = Arrays.copyOf(peerId, peerId.length);
                        Intrinsics.checkNotNullExpressionValue(bs, "copyOf(...)");
                        Integer boxedRssi = rssi;
                        // Only id, rssi, time and address carry values; the other slots get null
                        // or false.
                        table.put(new PeerInfo(bs, null, null, null, boxedRssi, now, address, false, null, false, null, null,
                                false, null, 130590));
                    }
                    // onPeersChanged runs after the synchronized block ends, so it is never called
                    // while holding the table lock.
                    meshNode.onPeersChanged();
                    return Unit.INSTANCE;
                }
            case 6:
                {
                    String s = (String) o;
                    Intrinsics.checkNotNullParameter(s, "it");
                    node.handlePeer(s);
                    return Unit.INSTANCE;
                }
            default:
                {
                    PeerInfo peer = (PeerInfo) o;
                    Intrinsics.checkNotNullParameter(peer, "peer");
                    // The result stays false unless every condition holds: connected, handshake
                    // complete, capabilities present, L2CAP_COC_V1 in the feature set, and the
                    // peer trusted for FILES.
                    boolean connected = peer.connected;
                    boolean localIsLower = false;
                    if (connected && peer.handshakeComplete) {
                        PeerCapabilities capabilities = peer.capabilities;
                        if (capabilities != null) {
                            Set featureSet = capabilities.features;
                            if (featureSet != null && featureSet.contains(ProductFeature.L2CAP_COC_V1)) {
                                byte[] remote = peer.peerId;
                                String s = HexKt.toHex(remote);
                                TrustCapability capability = TrustCapability.FILES;
                                MeshNode meshNode = node;
                                if (MeshNode.isTrusted(meshNode, s, capability)) {
                                    byte[] local = meshNode.localPeerId;
                                    Intrinsics.checkNotNullParameter(local, "localPeerId");
                                    Intrinsics.checkNotNullParameter(remote, "remotePeerId");
                                    // Both ids must be exactly 8 bytes and different. Otherwise
                                    // IllegalArgumentException is thrown instead of returning a
                                    // value.
                                    if (local.length != 8 || remote.length != 8 || Arrays.equals(local, remote)) {
                                        throw new IllegalArgumentException("Failed requirement.");
                                    }
                                    // True only when the local id sorts before the remote id (unsigned bytes).
                                    int length = local.length;
                                    for (int i = 0; i < length; i++) {
                                        // Masking with 0xff makes the comparison unsigned. For
                                        // example, local 0x7f against remote 0x80 compares 127 <
                                        // 128 and gives true, whereas signed bytes would compare
                                        // 127 > -128.
                                        int localByte = local[i] & 0xff;
                                        int remoteByte = remote[i] & 0xff;
                                        if (localByte != remoteByte) {
                                            if (localByte < remoteByte) {
                                                localIsLower = true;
                                            }
                                            // Returns at the first differing byte; later bytes
                                            // play no part.
                                            return localIsLower;
                                        }
                                    }
                                    // Reached only if no byte differs, which the earlier
                                    // Arrays.equals check already rules out.
                                    throw new IllegalStateException("equal peer ids");
                                }
                            }
                        }
                    }
                    return localIsLower;
                }
        }
    }
}
