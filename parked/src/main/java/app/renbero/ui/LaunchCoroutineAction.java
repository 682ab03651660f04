/*
 * Builds one of two coroutine objects from the stored app and contact entry and hands it, together
 * with the scope, a7.d_2.q and 2, to T6.A_2.t. LanConfirmationCoroutine is built for kind 0 and
 * ContactIoCoroutine otherwise.
 */
package app.renbero.ui;

import app.renbero.RenbeRoApp;

public final class LaunchCoroutineAction implements H6.a_2 {
    public final int kind;
    public final T6.y_2 scope;
    public final RenbeRoApp app;
    public final app.renbero.lan2.ContactEntry repository;

    public LaunchCoroutineAction(T6.y_2 coroutineScope, RenbeRoApp renbeRoApp, app.renbero.lan2.ContactEntry contactEntry, int i) {
        this.kind = i;
        this.scope = coroutineScope;
        this.app = renbeRoApp;
        this.repository = contactEntry;
    }

    @Override
    public final Object invoke() {
        s6.x_2 unit = s6.x_2.a;
        switch (this.kind) {
            case 0:
                a7.e_2 dispatcher = T6.H_2.a;
                T6.A_2.t(this.scope, a7.d_2.q, new LanConfirmationCoroutine(this.app, this.repository, null), 2);
                return unit;
            // Every kind other than 0, negatives included, takes this branch.
            default:
                a7.e_2 dispatcher2 = T6.H_2.a;
                T6.A_2.t(this.scope, a7.d_2.q, new ContactIoCoroutine(this.app, this.repository, null), 2);
                return unit;
        }
    }
}
