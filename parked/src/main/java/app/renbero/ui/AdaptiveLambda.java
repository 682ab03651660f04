/*
 * Packs three two-argument callbacks into one class, chosen by the type field, all sharing the
 * long key and the target object. Type 1 checks a DirectRoute against the key, type 0 renders a
 * retention notice for a Context, and every other type resolves the LinkEvents value for a
 * signaling session.
 */
package app.renbero.ui;

import app.renbero.R;
import app.signaling.LinkEvents;
import app.signaling.NativeSignalSession;
import app.renbero.transfer.DirectRoute;
import app.renbero.ui.screens.PeerScreenKt;

import android.content.Context;

public final class AdaptiveLambda implements H6.e_2 {
    public final int type;
    public final long longValue;
    public final Object target;

    /**
     * Always selects type 1; the target is the holder whose c field is set when a route token
     * matches.
     */
    public AdaptiveLambda(long routeKey, I6.t_2 target) {
        this.type = 1;
        this.longValue = routeKey;
        this.target = target;
    }

    /**
     * Any type other than 0 or 1 falls through to the default branch.
     */
    public AdaptiveLambda(Object target, long routeKey, int type) {
        this.type = type;
        this.target = target;
        this.longValue = routeKey;
    }

    @Override
    public final Object f(Object first, Object second) {
        switch (this.type) {
            default: {
                Long unusedId = (Long) first;
                LinkEvents events = (LinkEvents) second;
                I6.m_2.e(unusedId, "<unused var>");
                NativeSignalSession session = (NativeSignalSession) this.target;
                // Closed sessions and closed ids drop their events entry.
                if (session.closed || session.closedIds.contains(this.longValue)) {
                    events = null;
                } else if (events == null) {
                    events = new LinkEvents();
                }
                return events;
            }
            case 1: {
                String key = (String) first;
                DirectRoute route = (DirectRoute) second;
                I6.m_2.e(key, "<unused var>");
                I6.m_2.e(route, "route");
                // Example: with key 42, a route whose token is 42 sets the flag and yields null,
                // while a route with token 7 is returned unchanged.
                if (route.token == this.longValue) {
                    ((I6.t_2) this.target).c = true;
                    route = null;
                }
                return route;
            }
            case 0: {
                E0.o_2 composer = (E0.o_2) first;
                int flags = (Integer) second;
                // With flags 2 the second argument is false, and with flags 0 or 3 it is true.
                if (composer.P(flags & 1, (flags & 3) != 2)) {
                    String retentionLabel = PeerScreenKt.formatRetention((Context) this.target, this.longValue);
                    String string = P5.j8_2.b(R.string.chat_retention_template, new Object[]{retentionLabel}, composer);
                    B0.b4_2.b(string, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.S();
                }
                return s6.x_2.a;
            }
        }
    }
}
