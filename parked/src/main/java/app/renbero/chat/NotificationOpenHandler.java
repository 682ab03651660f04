/*
 * Collects notification-open tokens and turns each one into a navigation route. For every token, b
 * reads the mesh's current peers, resolves the token through the app's NotificationOpenRegistry,
 * and maps the resolved kind and payload to a Route, falling back to NearbyRoute. The route goes
 * to a RouteResultHandler built from this handler's back stack, scope, states, connector and self
 * id, which rewrites navigation. The token is then consumed through the registry, but only if it
 * resolved. The registry must be set on the app before any token arrives.
 */
package app.renbero.chat;

import app.renbero.RenbeRoApp;
import app.renbero.dedup.FunctionReferenceAdapter;
import app.renbero.shared.notification.NotificationOpenKind;
import app.galrabex.GalraBex;
import filters.FilterPredicate;
import notification.ChatListRoute;
import notification.NearbyRoute;
import notification.NotificationOpenKindMap;
import notification.PrivateChat;
import notification.Route;
import notification.TrustRequest;
import notificationopen.NotificationOpenRegistry;
import notificationopen.NotificationOpenTarget;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class NotificationOpenHandler implements W6.f_2 {
    public final RenbeRoApp $app;
    public final B0.C3_2 $identity;
    public final O0.s_2 $notificationOpenTarget;
    public final E0.Z_2 $pendingPrivateChatPeerHex;
    public final T6.y_2 $scope;
    public final String $selfFullHex;
    public final E0.Z_2 $shouldReturnToRoot;

    public NotificationOpenHandler(RenbeRoApp renbeRoApp, O0.s_2 snapshotStateList, T6.y_2 coroutineScope, E0.Z_2 mutableState, E0.Z_2 mutableState2, B0.C3_2 peerConnector, String str) {
        this.$app = renbeRoApp;
        this.$notificationOpenTarget = snapshotStateList;
        this.$scope = coroutineScope;
        this.$pendingPrivateChatPeerHex = mutableState;
        this.$shouldReturnToRoot = mutableState2;
        this.$identity = peerConnector;
        this.$selfFullHex = str;
    }

    @Override
    public final Object b(Object obj, x6.c_2 continuation) {
        String str = (String) obj;
        RenbeRoApp renbeRoApp = this.$app;
        // Builds the set of known peer ids from the mesh peer state: the list is passed through
        // FilterPredicate 1 and then 2 and collected into a Set. Only the case 3 branch reads this
        // set.
        Set meaningfulPeers = P6.l_2.i(P6.l_2.d(P6.l_2.b(t6.m_2.t((Iterable) ((W6.G_2) renbeRoApp.mesh().peers.state).getValue()), new FilterPredicate(1)),
                new FilterPredicate(2)));
        NotificationOpenRegistry registry = renbeRoApp.notificationOpenRegistry;
        String str2 = null;
        // A missing registry is reported by name and the call ends by throwing, so nothing is
        // navigated or consumed.
        if (registry == null) {
            I6.m_2.i("notificationOpenRegistry");
            throw null;
        }
        // This only wraps resolve as a one-argument function; the lookup runs later, after the
        // token has been null-checked.
        FunctionReferenceAdapter functionReference = new FunctionReferenceAdapter(1, registry, NotificationOpenRegistry.class, "resolve", "resolve(Ljava/lang/String;)Lapp/renbero/shared/notification/NotificationOpenTarget;", 0, 6);
        RouteResultHandler homeReturnCallback = new RouteResultHandler(this.$notificationOpenTarget, this.$scope, this.$pendingPrivateChatPeerHex, this.$shouldReturnToRoot, this.$identity, this.$selfFullHex);
        NotificationOpenRegistry registry2 = renbeRoApp.notificationOpenRegistry;
        if (registry2 == null) {
            I6.m_2.i("notificationOpenRegistry");
            throw null;
        }
        // The registry is read a second time for consume, with the same missing-registry failure.
        FunctionReferenceAdapter functionReference2 = new FunctionReferenceAdapter(1, registry2, NotificationOpenRegistry.class, "consume", "consume(Ljava/lang/String;)Z", 0, 7);
        I6.m_2.e(str, "token");
        // A null result means the token is unknown: the kind is null, the switch takes -1, and the
        // route stays NearbyRoute.
        NotificationOpenTarget entryStatus = (NotificationOpenTarget) functionReference.c(str);
        NotificationOpenKind notificationOpenKind = entryStatus != null ? entryStatus.kind : null;
        Route notificationOpenTarget = NearbyRoute.INSTANCE;
        // Mapped case 1 yields PrivateChat, case 2 ChatListRoute, and case 3 TrustRequest; a kind
        // that maps to any other number throws H2.n_2.
        switch (notificationOpenKind == null ? -1 : NotificationOpenKindMap.$SwitchMap$app$renbero$shared$notification$NotificationOpenKind[notificationOpenKind.ordinal()]) {
            case -1:
                break;
            case 1:
                // The payload must pass GalraBex.isValid. A null or invalid payload keeps the
                // Nearby default rather than opening a chat.
                String str3 = entryStatus.payload;
                if (str3 != null) {
                    if (GalraBex.isValid(str3)) {
                        str2 = str3;
                    }
                    if (str2 != null) {
                        notificationOpenTarget = new PrivateChat(str2);
                    }
                }
                break;
            case 2:
                // Only a payload-free entry opens the chat list; an entry with any payload falls
                // back to Nearby.
                if (entryStatus.payload == null) {
                    notificationOpenTarget = ChatListRoute.INSTANCE;
                }
                break;
            case 3:
                String str4 = entryStatus.payload;
                if (str4 != null) {
                    if (!GalraBex.isValid(str4)) {
                        str4 = null;
                    }
                    if (str4 != null) {
                        // Only peers that are currently known may be opened.
                        Iterable peers = (Iterable) meaningfulPeers;
                        // An empty peer set skips the scan, leaving str2 null, so the route stays
                        // Nearby.
                        if (!(peers instanceof Collection) || !((Collection) peers).isEmpty()) {
                            Iterator it = peers.iterator();
                            while (it.hasNext()) {
                                // The first match stops the scan, and str2 takes the payload
                                // value. For example, if the payload is absent from
                                // meaningfulPeers, the result is Nearby.
                                if (Q6.s_2.j((String) it.next(), str4)) {
                                    str2 = str4;
                                    break;
                                }
                            }
                        }
                        if (str2 != null) {
                            notificationOpenTarget = new TrustRequest(str2);
                        }
                    }
                }
                break;
            default:
                throw new H2.n_2(0);
        }
        // The handler runs for every token, so an unknown token still resets to Nearby and starts
        // a peer connect.
        homeReturnCallback.c(notificationOpenTarget);
        // Consume runs after navigation and only when resolve returned an entry. An entry whose
        // payload was rejected is still consumed, while an unresolved token never is.
        if (entryStatus != null) {
            functionReference2.c(str);
        }
        return s6.x_2.a;
    }
}
