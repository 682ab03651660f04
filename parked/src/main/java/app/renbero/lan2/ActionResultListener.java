/*
 * Adapts a WifiP2pManager action result. Success runs the stored callback, and failure publishes
 * "<description> failed (<reason>)" with flags 6, so supported comes from the manager and the
 * current discovering state is kept.
 */
package app.renbero.lan2;

import android.net.wifi.p2p.WifiP2pManager;

import kotlin.jvm.functions.Function0;

public final class ActionResultListener implements WifiP2pManager.ActionListener {
    public final Function0 callback;
    public final WifiDirectController owner;
    public final String description;

    public ActionResultListener(Function0 callback, WifiDirectController owner, String str) {
        this.callback = callback;
        this.owner = owner;
        this.description = str;
    }

    @Override
    public final void onSuccess() {
        this.callback.invoke();
    }

    @Override
    public final void onFailure(int reason) {
        WifiDirectController.publishStatus(this.owner, this.description + " failed (" + reason + ")", false, false, 6);
    }
}
