/*
 * A one-argument callback whose two uses are fixed by the constructor. Variant 0 receives a
 * notification Route, rewrites the back stack for it, updates a pending peer state and, for
 * Nearby, launches a peer-connect coroutine; it returns true unless the route type is unknown.
 * Variant 1 receives a picked file Uri, takes and clears the pending circle target, and launches
 * CircleFileResultCoroutine only when both are present.
 */
package app.renbero.chat;

import android.content.Context;
import android.net.Uri;

import app.renbero.RenbeRoApp;
import app.renbero.ui.MainSection;
import app.circle.CircleId2;
import app.renbero.ui.CircleFileResultCoroutine;
import notification.ChatListRoute;
import notification.NearbyRoute;
import notification.PrivateChat;
import notification.Route;
import notification.TrustRequest;

public final class RouteResultHandler implements H6.c_2 {
    public final int variant;
    public final Object owner;
    public final T6.y_2 scope;
    public final E0.Z_2 valueState;
    public final E0.Z_2 flagState;
    public final Object extra;
    public final Object payload;

    /**
     * Field roles depend on the variant: here owner is the back stack, extra the connector and
     * payload the self id.
     */
    public RouteResultHandler(O0.s_2 list, T6.y_2 coroutineScope, E0.Z_2 mutableState, E0.Z_2 mutableState2, B0.C3_2 peerConnector, String str) {
        this.variant = 0;
        this.owner = list;
        this.scope = coroutineScope;
        this.valueState = mutableState;
        this.flagState = mutableState2;
        this.extra = peerConnector;
        this.payload = str;
    }

    /**
     * Here owner is the app, extra the Context and payload a counter state passed into the file
     * coroutine.
     */
    public RouteResultHandler(T6.y_2 coroutineScope, E0.Z_2 mutableState, RenbeRoApp renbeRoApp, Context context, E0.Z_2 mutableState2, E0.f0_2 counterState) {
        this.variant = 1;
        this.scope = coroutineScope;
        this.valueState = mutableState;
        this.owner = renbeRoApp;
        this.extra = context;
        this.flagState = mutableState2;
        this.payload = counterState;
    }

    @Override
    public final Object c(Object obj) {
        switch (this.variant) {
            case 0:
                Route route = (Route) obj;
                I6.m_2.e(route, "route");
                boolean z = route instanceof PrivateChat;
                HomeDestination home = HomeDestination.INSTANCE;
                O0.s_2 backStack = (O0.s_2) this.owner;
                E0.Z_2 state = this.valueState;
                // The stack becomes exactly [HomeDestination, DmChat(peer)], so going back from
                // the chat lands on home.
                if (z) {
                    state.setValue(null);
                    backStack.clear();
                    backStack.add(home);
                    backStack.add(new DmChat(((PrivateChat) route).peerIdHex));
                } else if (route.equals(ChatListRoute.INSTANCE)) {
                    state.setValue(null);
                    backStack.clear();
                    backStack.add(home);
                    backStack.add(PublicChat.INSTANCE);
                } else if (route instanceof TrustRequest) {
                    String peerHex = ((TrustRequest) route).peerIdHex;
                    state.setValue(peerHex);
                    AppScreensKt.setRootSection(backStack, MainSection.Nearby);
                } else if (route.equals(NearbyRoute.INSTANCE)) {
                    state.setValue(null);
                    AppScreensKt.resetNavigation(backStack, this.flagState);
                    // The connect coroutine is launched in the scope rather than awaited, so this
                    // callback returns before any connection attempt finishes.
                    T6.A_2.t(this.scope, null, new PeerConnectCoroutine((B0.C3_2) this.extra, (String) this.payload, null), 3);
                } else {
                    // Any other Route subtype throws, so a new route kind needs its own branch
                    // here.
                    throw new H2.n_2(0);
                }
                return true;
            default:
                Uri uri = (Uri) obj;
                E0.Z_2 fileTargetState = this.valueState;
                CircleId2 circleId2 = (CircleId2) fileTargetState.getValue();
                // The pending target is cleared before the null checks, so a cancelled pick (a
                // null uri) also drops it.
                fileTargetState.setValue(null);
                if (uri != null && circleId2 != null) {
                    T6.A_2.t(this.scope, null, new CircleFileResultCoroutine((RenbeRoApp) this.owner, circleId2, uri, (Context) this.extra, this.flagState, (E0.f0_2) this.payload, null), 3);
                }
                return s6.x_2.a;
        }
    }
}
