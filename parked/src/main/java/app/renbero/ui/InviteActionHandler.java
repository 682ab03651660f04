/*
 * Applies a user action to a circle invite and then raises a shared counter by one. Mode 0 flips
 * the invite's mute flag by passing the negated value to the store's updateInvite while holding
 * the store's monitor. Any other mode looks up the matching active invite in a store snapshot and
 * asks the service to rotate the epoch of its circle key; only if that returns true is the invite
 * marked REVOKED. Both paths end with ChatLoader.setCount, even when nothing was found or changed.
 */
package app.renbero.ui;

import app.renbero.RenbeRoApp;
import app.renbero.circle.ActiveCircleInviteStatus;
import app.renbero.trust.CounterState;
import app.chat.DeliveryFunctions;
import app.circle.envelope.CircleInvite;
import app.circle.envelope.CircleInviteService;
import app.circle.envelope.CircleInviteStore;

import checks.Checks;
import core.Unit;
import functions.Function1;

import java.util.Iterator;

public final class InviteActionHandler implements Function1 {
    public final int mode;
    public final RenbeRoApp Ping;
    public final CounterState counter;

    public InviteActionHandler(RenbeRoApp renbeRoApp, CounterState counterState, int i) {
        this.mode = i;
        this.Ping = renbeRoApp;
        this.counter = counterState;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                {
                    RenbeRoApp renbeRoApp = Ping;
                    CounterState counterState = this.counter;
                    CircleInvite invite = (CircleInvite) obj;
                    CircleInviteService circleInviteService = renbeRoApp.inviteService();
                    String id = invite.id;
                    // Negates the current state, so a muted invite is stored unmuted and vice
                    // versa; for example, muted true yields false.
                    boolean z = !invite.muted;
                    CircleInviteStore circleInviteStore = circleInviteService.inviteStore;
                    // The update runs while holding the store's monitor, so it is serialized with
                    // other code that synchronizes on the same store.
                    synchronized (circleInviteStore) {
                        circleInviteStore.updateInvite(id, new DeliveryFunctions(z, 4));
                    }
                    // Reads the counter and writes it back plus one through setCount; for example,
                    // 3 becomes 4.
                    ChatLoader.setCount(counterState, counterState.get() + 1);
                    return Unit.INSTANCE;
                }
            default:
                {
                    CircleInvite invite2 = (CircleInvite) obj;
                    CircleInviteService circleInviteService2 = Ping.inviteService();
                    byte[] deviceSerialDomain = CircleInviteService.deviceSerialDomain;
                    long currentTimeMillis = System.currentTimeMillis();
                    String id2 = invite2.id;
                    CircleInviteStore circleInviteStore2 = circleInviteService2.inviteStore;
                    // Iterates a snapshot rather than the live store. An id match whose status is
                    // not ACTIVE does not end the search, so a later active entry with the same id
                    // can still be found.
                    Iterator it = circleInviteStore2.snapshot().iterator();
                    Object next;
                    // Find the still active invite with the same id
                    while (true) {
                        if (!it.hasNext()) {
                            next = null;
                            break;
                        }
                        next = it.next();
                        CircleInvite circleInvite = (CircleInvite) next;
                        if (!Checks.areEqual(circleInvite.id, id2)) {
                            continue;
                        }
                        ActiveCircleInviteStatus status = ActiveCircleInviteStatus.ACTIVE;
                        if (circleInvite.status == status) {
                            break;
                        }
                    }
                    CircleInvite circleInvite2 = (CircleInvite) next;
                    // Revocation depends on rotateEpoch returning true; with no active match, or a
                    // false result, the status stays as it was.
                    if (circleInvite2 != null && circleInviteService2.rotateEpoch(circleInvite2.circleKey, currentTimeMillis)) {
                        circleInviteStore2.updateStatus(id2, ActiveCircleInviteStatus.REVOKED);
                    }
                    CounterState counterState2 = this.counter;
                    ChatLoader.setCount(counterState2, counterState2.get() + 1);
                    return Unit.INSTANCE;
                }
        }
    }
}
