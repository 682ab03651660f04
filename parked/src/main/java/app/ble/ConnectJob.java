/*
 * Coroutine body for one outbound connection attempt: it opens an L2CAP channel to device on the
 * PSM from the remote's ChannelInfo and hands the socket to BleTransport.acceptPeer. pendingResult
 * always receives true or false, and only a failed connect also calls onDisconnected with
 * connect_failed. The finally block removes the address from pendingConnections on every path, so
 * another attempt for that peer can start. create copies the captured values into a fresh instance
 * holding the scope, and invoke runs it.
 */
package app.ble;

import channel.ChannelInfo;

import app.renbero.ui.ActionHandler2;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ConnectJob extends SuspendLambda implements Function2 {
    public final BluetoothDevice device;
    public final ActionHandler2 pendingResult;
    public final ChannelInfo remote;
    public final String address;
    public Object coroutineScope;
    public final BleTransport transport;

    public ConnectJob(BleTransport transport, ActionHandler2 pendingResult, String address, BluetoothDevice device, ChannelInfo remote, Continuation continuation) {
        super(2, continuation);
        this.transport = transport;
        this.pendingResult = pendingResult;
        this.address = address;
        this.device = device;
        this.remote = remote;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        ConnectJob job = new ConnectJob(this.transport, this.pendingResult, this.address, this.device, this.remote, continuation);
        job.coroutineScope = obj;
        return job;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ConnectJob job = (ConnectJob) create((T6.y_2) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        job.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        BluetoothDevice bluetoothDevice = this.device;
        String address = this.address;
        BleTransport bleTransport = this.transport;
        P5.E7_2.b(obj);
        try {
            Object outcome;
            BluetoothSocket createInsecureL2capChannel = null;
            try {
                createInsecureL2capChannel = bluetoothDevice.createInsecureL2capChannel(this.remote.psm);
                // outcome holds the socket on success, or the value built from the caught
                // Throwable if creating or connecting fails.
                outcome = createInsecureL2capChannel;
                createInsecureL2capChannel.connect();
            } catch (Throwable th) {
                outcome = P5.E7_2.a(th);
                // A socket that was created but failed to connect is closed here; a close error is
                // caught and not rethrown.
                if (createInsecureL2capChannel != null) {
                    try {
                        createInsecureL2capChannel.close();
                    } catch (Throwable th3) {
                        P5.E7_2.a(th3);
                    }
                }
            }
            Throwable exceptionOrNull = s6.k_2.a(outcome);
            Unit unit = Unit.INSTANCE;
            ActionHandler2 actionHandler2 = this.pendingResult;
            if (exceptionOrNull == null) {
                BluetoothSocket bluetoothSocket = (BluetoothSocket) outcome;
                boolean accepted = bleTransport.acceptPeer(bluetoothSocket);
                actionHandler2.invoke(Boolean.valueOf(accepted));
                // acceptPeer refuses when closed, full or already connected to this address, and
                // the socket is not handed over then, so it is closed here; onDisconnected is not
                // called in this case.
                if (!accepted) {
                    try {
                        bluetoothSocket.close();
                    } catch (Throwable th2) {
                        P5.E7_2.a(th2);
                    }
                }
            } else {
                actionHandler2.invoke(Boolean.FALSE);
                bleTransport.onDisconnected.invoke(bluetoothDevice, "connect_failed");
            }
            return unit;
        } finally {
            bleTransport.pendingConnections.remove(address);
        }
    }
}
