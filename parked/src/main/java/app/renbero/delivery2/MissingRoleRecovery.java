/*
 * Coroutine body that restarts BLE roles for one peer with a due file chunk. It skips a role when
 * that peer is listed in the matching skip set passed in. invoke calls create to build a fresh
 * copy with the same captured values, then runs invokeSuspend once; that body has no suspension
 * points. The shared BooleanRef lets the launching code see afterwards whether the body got past
 * the enabled check.
 */
package app.renbero.delivery2;

import app.ble.BleCentral;
import app.ble.BlePeripheral;
import app.renbero.internal.ResultUtils;
import app.renbero.mesh.MeshNode;

import java.util.Set;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;

public final class MissingRoleRecovery extends SuspendLambda implements Function2 {
    public final Set<String> $centralSkipPeers;
    public final Set<String> $peripheralSkipPeers;
    /**
     * Set to true whenever the body gets past the enabled check, even if both roles were skipped
     * or their objects are null.
     */
    public final Ref.BooleanRef $recovered;
    /**
     * The peer whose membership in the two skip sets decides which roles restart.
     */
    public final String $recoveryPeerId;
    public final MeshNode this$0;

    public MissingRoleRecovery(MeshNode meshNode, Set<String> peripheralSkipPeers, String recoveryPeerId, Set<String> centralSkipPeers, Ref.BooleanRef recovered, Continuation continuation) {
        super(2, continuation);
        this.this$0 = meshNode;
        this.$peripheralSkipPeers = peripheralSkipPeers;
        this.$recoveryPeerId = recoveryPeerId;
        this.$centralSkipPeers = centralSkipPeers;
        this.$recovered = recovered;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object coroutineScope, Object continuation) {
        MissingRoleRecovery recovery = (MissingRoleRecovery) create((CoroutineScope) coroutineScope, (Continuation) continuation);
        recovery.invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        return new MissingRoleRecovery(this.this$0, this.$peripheralSkipPeers, this.$recoveryPeerId, this.$centralSkipPeers, this.$recovered, continuation);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        // Boxed so the log can tell three cases apart. It is null when the role was skipped, false
        // when the role object is null or fails to start, and true when the role started.
        Boolean centralStarted;
        Boolean peripheralStarted = null;
        ResultUtils.throwOnFailure(obj);
        if (!((Boolean) this.this$0.recoveryEnabled.getValue()).booleanValue()) {
            return Unit.INSTANCE;
        }
        boolean lowPower = this.this$0.powerPolicy.isLowPower();
        // The central role is restarted unless the peer is in the peripheral skip set. The
        // peripheral role below is restarted unless the peer is in the central skip set.
        if (!this.$peripheralSkipPeers.contains(this.$recoveryPeerId)) {
            BleCentral bleCentral = this.this$0.bleCentral;
            boolean scanStarted = false;
            if (bleCentral != null) {
                bleCentral.stop();
                scanStarted = bleCentral.startScan(lowPower);
            }
            centralStarted = scanStarted;
        } else {
            centralStarted = null;
        }
        if (!this.$centralSkipPeers.contains(this.$recoveryPeerId)) {
            BlePeripheral blePeripheral = this.this$0.blePeripheral;
            boolean advertisingStarted = false;
            if (blePeripheral != null) {
                blePeripheral.stopAdvertising();
                advertisingStarted = blePeripheral.startAdvertising(lowPower);
            }
            peripheralStarted = advertisingStarted;
        }
        this.$recovered.element = true;
        // Unlike the other recovery bodies, it refreshes connections without calling
        // restartScanning. It also leaves the skip sets and retry timers untouched.
        this.this$0.refreshConnections();
        this.this$0.log("BLE missing role recovered for due file chunk peripheral=" + peripheralStarted + " central=" + centralStarted);
        return Unit.INSTANCE;
    }
}
