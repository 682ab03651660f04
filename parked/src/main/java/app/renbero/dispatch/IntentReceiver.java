/*
 * Serves two kinds of broadcast from one class, chosen by the register field that the constructor
 * fixes. Mode 0 reacts to Bluetooth adapter state changes for the app. Turning on calls
 * onBluetoothEnabled, while off or turning off stops the mesh service if startup is ready and BLE
 * is running. Mode 1 is built with a call history store and checks the scheme-specific part of the
 * intent's data.
 */
package app.renbero.dispatch;

import app.renbero.internal.MeshServiceController;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.renbero.AppStartupState;
import app.renbero.RenbeRoApp;

import history.CallHistoryStore;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.flow.StateFlow;

public final class IntentReceiver extends BroadcastReceiver {
    /**
     * 0 for the Bluetooth constructor, 1 for the history-store constructor; onReceive treats any
     * value other than 0 as the second mode.
     */
    public final int register;
    public Context context;
    public final Object owner;

    public IntentReceiver(CallHistoryStore callHistoryStore) {
        super();
        register = 1;
        owner = callHistoryStore;
    }

    public IntentReceiver(RenbeRoApp app, RenbeRoApp ownerApp) {
        super();
        register = 0;
        this.context = app;
        owner = ownerApp;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Object owner = this.owner;
        switch (register) {
            case 0:
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(intent, "intent");
                // A missing extra yields -1, which matches none of 10, 12 or 13, so the method
                // returns without action. 12 (on) returns right after onBluetoothEnabled, while 10
                // (off) and 13 (turning off) fall through below.
                int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1);
                RenbeRoApp app = (RenbeRoApp) this.context;
                if (state != 10) {
                    if (state == 12) {
                        app.onBluetoothEnabled();
                        return;
                    }
                    if (state != 13) {
                        return;
                    }
                }
                // Bluetooth is off or turning off: stop the running mesh service.
                if (app.startupState.getValue() == AppStartupState.READY && (Boolean) ((StateFlow) app.getMeshNode().bleState.running).getValue()) {
                    MeshServiceController.stopMeshService((RenbeRoApp) owner);
                }
                return;
            default:
                Uri data = intent.getData();
                if ("com.google.android.gms".equals(data != null ? data.getSchemeSpecificPart() : null)) {
                    Object historyState = ((CallHistoryStore) owner).state;
                    throw null;
                }
                return;
        }
    }
}
