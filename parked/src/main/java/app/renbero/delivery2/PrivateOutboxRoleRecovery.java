/*
 * Coroutine body that runs only when MeshNode recovery is enabled, for a due private outbox as its
 * log message states. It resets peripheral skip and central retry state for all peers and restarts
 * both BLE roles. invoke calls create to build a fresh copy bound to the same node and runs
 * invokeSuspend once; the body has no suspension points. After restarting advertising and
 * scanning, it refreshes connections, restarts scanning and logs whether each role started.
 */
package app.renbero.delivery2;

import app.ble.BleCentral;
import app.ble.BlePeripheral;
import app.renbero.internal.ResultUtils;
import app.renbero.mesh.MeshNode;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class PrivateOutboxRoleRecovery extends SuspendLambda implements Function2 {
    public final MeshNode this$0;

    public PrivateOutboxRoleRecovery(MeshNode meshNode, Continuation continuation) {
        super(2, continuation);
        this.this$0 = meshNode;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object coroutineScope, Object continuation) {
        PrivateOutboxRoleRecovery recovery = (PrivateOutboxRoleRecovery) create((CoroutineScope) coroutineScope, (Continuation) continuation);
        recovery.invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        return new PrivateOutboxRoleRecovery(this.this$0, continuation);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        ResultUtils.throwOnFailure(obj);
        // When the recovery flag is off, the whole body does nothing.
        if (!((Boolean) this.this$0.recoveryEnabled.getValue()).booleanValue()) {
            return Unit.INSTANCE;
        }
        this.this$0.peripheralSkipPeers.clear();
        // Every central retry timer is cleared, whereas the authenticated-peer recovery removes
        // timers only for the given peers. Peripheral retry timers are not touched here.
        this.this$0.centralRetryTimers.clear();
        PeerRegistry peerRegistry = this.this$0.peerRegistry;
        Iterator it = peerRegistry.snapshot().iterator();
        while (it.hasNext()) {
            // Calls updateFavorite with false for every peer in the registry snapshot.
            PeerRegistry.updateFavorite$default(peerRegistry, ((PeerInfo) it.next()).peerId, false, null, 12);
        }
        boolean lowPower = this.this$0.powerPolicy.isLowPower();
        BlePeripheral blePeripheral = this.this$0.blePeripheral;
        // Each role's flag stays false when its object is null. Otherwise it holds the result of
        // the start call, made in the current power mode.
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
        this.this$0.refreshConnections();
        this.this$0.restartScanning();
        this.this$0.log("BLE roles recovered for due private outbox peripheral=" + peripheralStarted + " central=" + centralStarted);
        return Unit.INSTANCE;
    }
}
