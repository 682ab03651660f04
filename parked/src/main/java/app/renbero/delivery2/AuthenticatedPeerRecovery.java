/*
 * Coroutine body that runs only when MeshNode recovery is enabled. It clears skip and retry state
 * for a given set of peers and restarts both BLE roles so connections can be rebuilt. invoke calls
 * create to build a fresh instance with the same node and peer set, then runs invokeSuspend once.
 * That body has no suspension points, so all its work finishes inside that one call. Along the way
 * it changes MeshNode's peripheralSkipPeers, both retry timer maps and the favorite flags in the
 * peer registry.
 */
package app.renbero.delivery2;

import app.ble.BleCentral;
import app.ble.BlePeripheral;
import app.renbero.internal.ResultUtils;
import app.renbero.mesh.MeshNode;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class AuthenticatedPeerRecovery extends SuspendLambda implements Function2 {
    /**
     * Peer ids whose retry timers are removed from both the peripheral and central maps; only its
     * size is logged.
     */
    public final java.util.Set<java.lang.String> $peerIds;
    public final MeshNode this$0;

    public AuthenticatedPeerRecovery(MeshNode meshNode, java.util.Set<java.lang.String> peerIds, Continuation continuation) {
        super(2, continuation);
        this.this$0 = meshNode;
        this.$peerIds = peerIds;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object coroutineScope, Object continuation) {
        AuthenticatedPeerRecovery recovery = (AuthenticatedPeerRecovery) create((CoroutineScope) coroutineScope, (Continuation) continuation);
        recovery.invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        return new AuthenticatedPeerRecovery(this.this$0, this.$peerIds, continuation);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        ResultUtils.throwOnFailure(obj);
        // When recovery is disabled it returns before touching any state, so nothing is cleared or
        // restarted.
        if (!((Boolean) this.this$0.recoveryEnabled.getValue()).booleanValue()) {
            return Unit.INSTANCE;
        }
        // The peripheral skip set is emptied for every peer, while the retry timers below are
        // removed only for the given peers.
        this.this$0.peripheralSkipPeers.clear();
        // Both timer fields are cast to AbstractMap and only their key sets are edited, so peers
        // outside the given set keep their timers.
        Collection peerIds = this.$peerIds;
        ((AbstractMap) this.this$0.peripheralRetryTimers).keySet().removeAll(peerIds);
        ((AbstractMap) this.this$0.centralRetryTimers).keySet().removeAll(peerIds);
        PeerRegistry peerRegistry = this.this$0.peerRegistry;
        Iterator it = peerRegistry.snapshot().iterator();
        while (it.hasNext()) {
            // Calls updateFavorite with false for every peer in the registry snapshot, not only
            // the peers in the given set.
            PeerRegistry.updateFavorite$default(peerRegistry, ((PeerInfo) it.next()).peerId, false, null, 12);
        }
        // A single power reading is used for both restarts, so advertising and scanning start in
        // the same mode.
        boolean lowPower = this.this$0.powerPolicy.isLowPower();
        // restart both BLE roles so half-open links are re-established
        BlePeripheral blePeripheral = this.this$0.blePeripheral;
        // Stays false when the role object is null; the log line reports it as such.
        boolean peripheralStarted = false;
        if (blePeripheral != null) {
            blePeripheral.stopAdvertising();
            peripheralStarted = blePeripheral.startAdvertising(lowPower);
        }
        BleCentral bleCentral = this.this$0.bleCentral;
        boolean centralStarted = false;
        if (bleCentral != null) {
            bleCentral.stop();
            centralStarted = bleCentral.startScan(lowPower);
        }
        // Connections are refreshed and scanning restarted only after both roles have been stopped
        // and started again.
        this.this$0.refreshConnections();
        this.this$0.restartScanning();
        this.this$0.log("BLE authenticated half-open recovery peers=" + this.$peerIds.size() + " peripheral=" + peripheralStarted + " central=" + centralStarted);
        return Unit.INSTANCE;
    }
}
