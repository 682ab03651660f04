/*
 * A single callback type whose kind selects the action. Kind 0 asks the controller to clear its
 * service requests. Any other kind publishes a snapshot saying discovery is active, with both
 * supported and discovering set to true.
 */
package app.renbero.lan2;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class DiscoveryCallback implements Function0 {
    public final int kind;
    public final WifiDirectController owner;

    public DiscoveryCallback(WifiDirectController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.owner.clearDiscovery();
                return Unit.INSTANCE;
            default:
                this.owner.emitSnapshot("Wi-Fi Direct discovery active", true, true);
                return Unit.INSTANCE;
        }
    }
}
