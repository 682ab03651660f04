/*
 * Serves as one two-argument callback into RenbeRoApp whose behaviour is fixed at construction by
 * kind: cases 0 to 13 each cast p0 and p1 to their own types, and every other kind falls into a
 * composable rendering branch. Most kinds take a peer id in hex plus a payload and act on shared
 * app state. They send bytes over the transport and count sends in FileSender, update Wi-Fi Direct
 * attach routes and then stamp and signal MeshNode transport changes, record acknowledgments in
 * the pending LAN text queue and chat repository, and commit private delivery acks. Other kinds
 * judge whether one peer may replace another, send framed payloads over an authenticated LAN
 * session, or schedule call mailbox entries under the mailbox lock. Side-effect kinds return Unit,
 * kind 2 returns the envelope router's result, and kinds 6, 7, 8, 9, 11 and 12 return a Boolean.
 */
package app.renbero.dispatch;

import E0.V0_2;
import E0.Z_2;

import P5.E7_2;
import P5.I5_2;

import T6.A_2;

import app.renbero.ui.StartupContent;

import app.renbero.AppStartupState;
import app.renbero.RenbeRoApp;
import app.renbero.MainActivity;
import app.renbero.mesh.MeshNode;
import app.renbero.mesh.PrivateDeliveryAckCommitResult;
import app.renbero.protocol.HexKt;
import app.renbero.shared.routing.RouteIoResult;
import app.renbero.shared.routing.TransportKind;
import app.renbero.shared.ui.AppearancePreference;
import app.renbero.help.TypographyPreferences;
import app.renbero.lan2.AttachTokenRegistry;
import app.renbero.lan2.EncryptedLanConnection;
import app.renbero.lan2.LanSession;
import app.renbero.lan2.NextTokenOperator;
import app.renbero.lan2.PendingDirectLanTextQueue;
import app.renbero.lan2.WifiDirectController;
import app.renbero.delivery2.InterfaceFilter;
import app.sorting.PeerInfo;
import app.circle.CircleCodec;
import app.call.mailbox.CallId;
import app.call.mailbox.CallMailbox;
import app.call.mailbox.CallProtocol;
import app.call.mailbox.CallSignal;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.Pair;
import kotlin.Result;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

import sending.FileSender;

import wire.MessageIds;

import chat.ChatQueries;
import chat.ChatRepository;

import routing.AuthenticatedRouteState;

import actions.PendingAction;

import theme.ThemeKt;

import errors.ExhaustiveBranchException;

// Two-argument callback whose behaviour is selected by kind.
public final class PeerEventHandler implements H6.e_2 {
    /**
     * Chooses the branch of f. Any value outside 0 to 13 reaches the default branch, which casts
     * p0 to a composer, so a wrong kind fails there with a ClassCastException.
     */
    public final int kind;
    public final RenbeRoApp app;

    public PeerEventHandler(RenbeRoApp renbeRoApp, int i) {
        this.kind = i;
        this.app = renbeRoApp;
    }

    /**
     * Casts p0 and p1 before any null checks, so arguments of the wrong type for the current kind
     * throw ClassCastException rather than the named null-parameter error.
     */
    @Override
    public final Object f(Object p0, Object p1) {
        // Shared locals: bl starts true and is the default Boolean answer for kinds 7 and 8,
        // delivered starts false for kind 9, and a non-null result marks success in kinds 5 and 9.
        LanSession lanSession = null;
        Object result = null;
        boolean isDarkTheme = false;
        boolean bl = true;
        boolean delivered = false;
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0: {
                String peerHex = (String)p0;
                byte[] bytes = (byte[])p1;
                int n = RenbeRoApp.STABILITY;
                Intrinsics.checkNotNullParameter(peerHex, "peer");
                Intrinsics.checkNotNullParameter(bytes, "bytes");
                RenbeRoApp app = this.app;
                FileSender sender = app.fileSender;
                // directSendCount is raised only after send returns, so a send that throws leaves
                // the counter unchanged.
                app.transport().send(peerHex, bytes);
                ((AtomicLong) sender.directSendCount).incrementAndGet();
                return unit;
            }
            case 1: {
                String peerHex = (String)p0;
                String id = (String)p1;
                int n = RenbeRoApp.STABILITY;
                Intrinsics.checkNotNullParameter(peerHex, "peerHex");
                RenbeRoApp app = this.app;
                // The raw field is checked before the getter is used, so when no Wi-Fi Direct
                // controller exists this kind does nothing and returns Unit.
                if (app.wifiDirectController != null) {
                    WifiDirectController controller = app.getWifiDirectController();
                    // The closed status is published only when detach reports true for this peer
                    // and id.
                    if (controller.attachTokens.detach(peerHex, id)) {
                        WifiDirectController.publishStatus(controller, "Wi-Fi Direct session closed", false, false, 6);
                    }
                    MeshNode node = app.getMeshNode();
                    // The timestamp is written before Unit is emitted on transportChanges, so
                    // anything reacting to the signal can read the new change time.
                    node.lastTransportChangeAt = System.currentTimeMillis();
                    node.transportChanges.k(unit);
                }
                return unit;
            }
            case 2: {
                String peerHex = (String)p0;
                byte[] envelopeBytes = (byte[])p1;
                int n = RenbeRoApp.STABILITY;
                Intrinsics.checkNotNullParameter(peerHex, "peerHex");
                Intrinsics.checkNotNullParameter(envelopeBytes, "encoded");
                RenbeRoApp app = this.app;
                // Passes the sender, this node's own peer id as hex and the raw envelope bytes,
                // and returns whatever the router yields.
                return app.getEnvelopeRouter().handleIncoming(peerHex, HexKt.toHex(app.getMeshNode().localPeerId), envelopeBytes);
            }
            case 3: {
                String peerHex = (String)p0;
                String messageHex = (String)p1;
                int n = RenbeRoApp.STABILITY;
                Intrinsics.checkNotNullParameter(peerHex, "peerHex");
                Intrinsics.checkNotNullParameter(messageHex, "messageIdHex");
                RenbeRoApp app = this.app;
                PendingDirectLanTextQueue queue = app.getPendingDirectLanTextQueue();
                byte[] transportId = HexKt.hexToBytes(messageHex);
                Intrinsics.checkNotNullParameter(transportId, "transportMessageId");
                // A null logical id skips the pending-queue step, but the chat ack below is still
                // recorded.
                byte[] logicalId = MessageIds.logicalIdFromTransportId(transportId);
                if (logicalId != null) {
                    // Lowercasing with Locale.ROOT makes mixed-case hex map to the same queue key,
                    // and onDelivered fires only when removePending answers true.
                    String normalizedPeer = peerHex.toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(normalizedPeer, "toLowerCase(...)");
                    if ((Boolean) queue.removePending.f(normalizedPeer, HexKt.toHex(logicalId))) {
                        // onDelivered receives a fresh copy of the logical id bytes instead of the
                        // array produced here.
                        byte[] copy = Arrays.copyOf(logicalId, logicalId.length);
                        Intrinsics.checkNotNullExpressionValue(copy, "copyOf(...)");
                        queue.onDelivered.f(normalizedPeer, copy);
                    }
                }
                // Peer and message hex are both lowercased before marking the transport ack, so
                // "AB" and "ab" address the same row.
                if (app.chatRepository != null) {
                    ChatRepository repository = app.getChatRepository();
                    Locale locale = Locale.ROOT;
                    String normalizedPeer = peerHex.toLowerCase(locale);
                    Intrinsics.checkNotNullExpressionValue(normalizedPeer, "toLowerCase(...)");
                    String normalizedMessage = messageHex.toLowerCase(locale);
                    Intrinsics.checkNotNullExpressionValue(normalizedMessage, "toLowerCase(...)");
                    ChatQueries.markTransportAck(repository.dao, normalizedPeer, normalizedMessage);
                }
                return unit;
            }
            case 4: {
                String peerHex = (String)p0;
                CallSignal signal = (CallSignal)p1;
                int n = RenbeRoApp.STABILITY;
                Intrinsics.checkNotNullParameter(peerHex, "peerHex");
                Intrinsics.checkNotNullParameter(signal, "signal");
                RenbeRoApp app = this.app;
                FileSender sender = app.fileSender;
                // Same path as kind 0, but the call signal is encoded first; the counter is raised
                // only when send returns normally.
                app.transport().send(peerHex, CallProtocol.encodeSignal(signal));
                ((AtomicLong) sender.directSendCount).incrementAndGet();
                return unit;
            }
            case 5: {
                RenbeRoApp app = this.app;
                String peerHex = (String)p0;
                String id = (String)p1;
                int n = RenbeRoApp.STABILITY;
                Intrinsics.checkNotNullParameter(peerHex, "peerHex");
                if (app.wifiDirectController != null) {
                    WifiDirectController controller = app.getWifiDirectController();
                    // Authentication applies only while a group is active and the reported
                    // interface id equals the group's interface name; otherwise only the transport
                    // change below is signalled.
                    if (controller.groupActive && Intrinsics.areEqual(id, controller.groupInterfaceName)) {
                        AttachTokenRegistry registry = controller.attachTokens;
                        String peerKey = AttachTokenRegistry.normalizePeer(peerHex);
                        // The peer must already be present in the registry's peers map, or no
                        // route is built and no status is published.
                        if (peerKey != null && registry.peers.containsKey(peerKey)) {
                            long attachToken;
                            // Draws tokens until a positive one appears, so the positive-token
                            // check below cannot fail on values produced by this loop.
                            do {
                                attachToken = registry.nextAttachToken.getAndUpdate(new NextTokenOperator());
                            } while (attachToken <= 0L);
                            Q6.k_2 pattern = InterfaceFilter.PATTERN;
                            boolean enabled = (Boolean) registry.enabledProvider.invoke();
                            long now = ((Number) registry.monotonicClock.invoke()).longValue();
                            RouteIoResult idle = RouteIoResult.IDLE;
                            if (attachToken <= 0L) {
                                throw new IllegalArgumentException("attachToken must be positive");
                            }
                            // A negative monotonic clock reading aborts with
                            // IllegalArgumentException before any registry state is changed.
                            if (now < 0L) {
                                throw new IllegalArgumentException("transitionMonotonicMs must be non-negative");
                            }
                            AuthenticatedRouteState route;
                            // A route is built only for Wi-Fi Direct interface names; the
                            // remaining constructor values are fixed here, and enabled comes from
                            // the registry's provider at this moment.
                            if (!InterfaceFilter.isWifiDirectInterface(id)) {
                                route = null;
                            } else {
                                route = new AuthenticatedRouteState(TransportKind.P2P_WIFI, attachToken, enabled, true, true, true,
                                        now, 0, 0L, idle, idle, 10000L, 10000L);
                            }
                            // The interface name and route are stored under the normalized peer
                            // key only when the route reports itself usable, and result is set to
                            // mark that success.
                            if (route != null && route.isUsable()) {
                                ConcurrentHashMap interfaces = registry.interfaceNames;
                                if (id == null) {
                                    throw new IllegalArgumentException("Required value was null.");
                                }
                                interfaces.put(peerKey, id);
                                registry.routes.put(peerKey, route);
                                result = route;
                            }
                        }
                        // The authenticated status is published only after a usable route has been
                        // stored.
                        if (result != null) {
                            WifiDirectController.publishStatus(controller, "Wi-Fi Direct authenticated", false, false, 6);
                        }
                    }
                    // The transport change is signalled whenever a controller exists, whether or
                    // not a route was authenticated.
                    MeshNode node = app.getMeshNode();
                    node.lastTransportChangeAt = System.currentTimeMillis();
                    node.transportChanges.k(unit);
                }
                return unit;
            }
            case 6: {
                String oldHex = (String)p0;
                String newHex = (String)p1;
                int n = RenbeRoApp.STABILITY;
                Intrinsics.checkNotNullParameter(oldHex, "oldPeerHex");
                Intrinsics.checkNotNullParameter(newHex, "newPeerHex");
                RenbeRoApp app = this.app;
                PeerInfo oldInfo = app.findPeer(oldHex);
                PeerInfo newInfo = app.findPeer(newHex);
                // An unknown old or new peer always yields false.
                if (oldInfo == null || newInfo == null) return Boolean.FALSE;
                // True only when both peers share an identity key, the new peer is verified and
                // the new peer is not connected. For example, equal keys, verified true and
                // connected false give TRUE, and a connected new peer gives FALSE.
                return (Intrinsics.areEqual(oldInfo.identityKey, newInfo.identityKey) && newInfo.trust.verified && !app.getMeshNode().isPeerConnected(newHex)) ? Boolean.TRUE : Boolean.FALSE;
            }
            case 7: {
                String peerHex = (String)p0;
                byte[] envelopeBytes = (byte[])p1;
                int n = RenbeRoApp.STABILITY;
                Intrinsics.checkNotNullParameter(peerHex, "peerHex");
                Intrinsics.checkNotNullParameter(envelopeBytes, "encoded");
                RenbeRoApp app = this.app;
                FileSender sender = app.fileSender;
                // Both senders are built up front, but the fallback is invoked only when the
                // primary returns false.
                SortOrder primary = new SortOrder(app, peerHex, envelopeBytes, 0);
                SortOrder fallback = new SortOrder(app, peerHex, envelopeBytes, 1);
                // Traces: primary true gives primarySendCount+1 and returns true. Primary false
                // with fallback true gives fallbackSendCount+1 and returns true. Both false return
                // false with no counter change.
                if ((Boolean) primary.invoke()) {
                    ((AtomicLong) sender.primarySendCount).incrementAndGet();
                } else {
                    Boolean sentByFallback = (Boolean) fallback.invoke();
                    if (sentByFallback) {
                        ((AtomicLong) sender.fallbackSendCount).incrementAndGet();
                    }
                    bl = sentByFallback;
                }
                return bl;
            }
            case 8: {
                String peerHex = (String)p0;
                String deliveryTransport = (String)p1;
                int n = RenbeRoApp.STABILITY;
                Intrinsics.checkNotNullParameter(peerHex, "peerHex");
                // A Wi-Fi Direct transport needs the setting enabled and a usable route for this
                // peer. Any other transport string is decided only by the LAN setting.
                boolean wifiDirect = InterfaceFilter.isWifiDirectInterface(deliveryTransport);
                RenbeRoApp app = this.app;
                if (wifiDirect) {
                    if (app.getSettings().isWifiDirectEnabled()) {
                        AuthenticatedRouteState route = app.getWifiDirectController().attachTokens.routeFor(peerHex);
                        // A missing route and an unusable route both give false, which stops a
                        // stale attachment from being treated as deliverable.
                        if (route == null || !route.isUsable()) {
                            bl = false;
                        }
                    } else {
                        bl = false;
                    }
                } else {
                    bl = app.getSettings().isLanEnabled();
                }
                return bl;
            }
            case 9: {
                String peerHex = (String)p0;
                byte[] encoded = (byte[])p1;
                int n = RenbeRoApp.STABILITY;
                Intrinsics.checkNotNullParameter(peerHex, "peerHex");
                Intrinsics.checkNotNullParameter(encoded, "encoded");
                RenbeRoApp app = this.app;
                if (app.lanController != null) {
                    // Sessions are keyed by lowercased peer hex, so the lookup lowercases with
                    // Locale.ROOT to match.
                    ConcurrentHashMap sessions = app.getLanController().sessions;
                    String normalized = peerHex.toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(normalized, "toLowerCase(...)");
                    LanSession candidate = (LanSession) sessions.get(normalized);
                    if (candidate != null) {
                        // Only an authenticated session is considered. An unauthenticated or
                        // missing session leaves delivered false.
                        if (candidate.authenticated.get()) {
                            lanSession = candidate;
                            result = lanSession;
                        }
                        if (result != null) {
                            boolean sent;
                            // Connected, not closing and authenticated are checked again at send
                            // time, since session flags can change after the lookup.
                            if (lanSession.connected.get() && !lanSession.closing.get() && lanSession.authenticated.get()) {
                                EncryptedLanConnection connection = lanSession.connection;
                                String address = connection.remoteAddress;
                                // The session's canSend callback gates each send by peer id and
                                // remote address; a false answer gives false without touching the
                                // connection.
                                if ((Boolean) lanSession.canSend.f(lanSession.peerId, address)) {
                                    Object outcome;
                                    try {
                                        // The payload must decode as a Circle message before it is
                                        // sent. An undecodable payload throws here and ends as
                                        // false.
                                        if (CircleCodec.decode(encoded) == null) {
                                            throw new IllegalArgumentException("invalid Circle transport payload");
                                        }
                                        // The frame on the wire is MessageIds.MAGIC, then two
                                        // fixed bytes, then the encoded payload.
                                        connection.send(ArraysKt.plus(ArraysKt.plus(MessageIds.MAGIC, new byte[]{1, 5}), encoded));
                                        outcome = Boolean.TRUE;
                                    } catch (Throwable e) {
                                        // Any throwable from decoding or sending becomes a Result
                                        // failure, which the next lines map to false.
                                        outcome = E7_2.a(e);
                                    }
                                    Boolean failed = Boolean.FALSE;
                                    sent = (Boolean) (outcome instanceof Result.Failure ? failed : outcome);
                                } else {
                                    sent = false;
                                }
                            } else {
                                sent = false;
                            }
                            // bl is still true here, so delivered equals sent.
                            delivered = !sent ? false : bl;
                        }
                    }
                }
                return delivered;
            }
            case 10: {
                long id = (Long)p0;
                H6.a_2 fromRaw = (H6.a_2)p1;
                int n = RenbeRoApp.STABILITY;
                Intrinsics.checkNotNullParameter(fromRaw, "action");
                // Passes app.appScope and a SignedEnvelope holding the id and action to A_2.t,
                // then returns Unit.
                A_2.t(this.app.appScope, null, new SignedEnvelope(id, fromRaw, null), 3);
                return unit;
            }
            case 11: {
                String peerHex = (String)p0;
                String idHex = (String)p1;
                int n = RenbeRoApp.STABILITY;
                Intrinsics.checkNotNullParameter(peerHex, "peerHex");
                Intrinsics.checkNotNullParameter(idHex, "logicalIdHex");
                // Any commit outcome other than RETRY_REQUIRED counts as handled and returns true.
                return Boolean.valueOf(this.app.commitPrivateDeliveryAck(peerHex, idHex, true) != PrivateDeliveryAckCommitResult.RETRY_REQUIRED);
            }
            case 12: {
                String peerHex = (String)p0;
                byte[] messageId = (byte[])p1;
                int n = RenbeRoApp.STABILITY;
                Intrinsics.checkNotNullParameter(peerHex, "peerHex");
                Intrinsics.checkNotNullParameter(messageId, "messageId");
                MeshNode node = this.app.getMeshNode();
                byte[] peerBytes = HexKt.hexToBytes(peerHex);
                Intrinsics.checkNotNullParameter(peerBytes, "peerId");
                // Both ids must be exactly 8 bytes. For example, 16 hex chars decode to 8 bytes
                // and are committed, while 14 hex chars decode to 7 bytes and return false without
                // committing.
                boolean valid = (peerBytes.length != 8 || messageId.length != 8) ? false : (node.commitPrivateDeliveryAck(peerBytes, messageId, true) != PrivateDeliveryAckCommitResult.RETRY_REQUIRED);
                return Boolean.valueOf(valid);
            }
            case 13: {
                RenbeRoApp app = this.app;
                String peerHex = (String)p0;
                CallId callId = (CallId)p1;
                int n = RenbeRoApp.STABILITY;
                Intrinsics.checkNotNullParameter(peerHex, "peer");
                Intrinsics.checkNotNullParameter(callId, "id");
                CallMailbox mailbox = app.callMailbox;
                schedule: {
                    // A missing or closed mailbox makes this kind return Unit without scheduling
                    // anything.
                    if (mailbox != null && !mailbox.closed.get()) {
                        String normalized = peerHex.toLowerCase(Locale.ROOT);
                        Intrinsics.checkNotNullExpressionValue(normalized, "toLowerCase(...)");
                        // The admission check and the insert happen under one lock, so two calls
                        // cannot both pass the 512 limit.
                        synchronized (mailbox.lock) {
                            long now = ((Number) mailbox.clock.invoke()).longValue();
                            // Refuse when not allowed now or when the pending set is full with other entries.
                            if (!mailbox.allowAt(now) || mailbox.pending.size() >= 512 && !mailbox.pending.containsKey(new Pair(normalized, callId))) {
                                mailbox.overflowed.set(true);
                                break schedule;
                            }
                            // The deadline is 100000 units of the mailbox clock after now.
                            mailbox.pending.put(new Pair(normalized, callId), now + 100000);
                        }
                        Object routes;
                        try {
                            // The routes lookup runs outside the lock. A missing entry gives an
                            // empty list, and any throwable from the provider also falls back to
                            // an empty list.
                            routes = (List) ((Map) mailbox.routesByPeer.invoke()).get(normalized);
                            if (routes == null) {
                                routes = EmptyList.INSTANCE;
                            }
                        } catch (Throwable e) {
                            routes = E7_2.a(e);
                        }
                        EmptyList empty = EmptyList.INSTANCE;
                        List list = (List) (routes instanceof Result.Failure ? empty : routes);
                        // When post refuses the pending action, overflowed is set, although the
                        // entry stays in pending.
                        if (!mailbox.post(new PendingAction(list, mailbox, normalized, callId, 4))) {
                            mailbox.overflowed.set(true);
                        }
                    }
                }
                return unit;
            }
            default: {
                // Default branch: p0 is the composer and p1 an int of flags whose low bits feed
                // composer.P.
                E0.o_2 composer = (E0.o_2)p0;
                int identity = (Integer)p1;
                int n = MainActivity.DEFAULT_VALUE;
                // When composer.P returns false, only composer.S runs and Unit is returned.
                if (composer.P(identity & 1, (3 & identity) != 2)) {
                    RenbeRoApp app = this.app;
                    Z_2 startupState = E0.b_2.k(app.startupState, composer);
                    // Startup state ordinals 0 and 2 render StartupContent inside AppTheme with
                    // false, ordinal 1 renders the main content, and any other ordinal throws
                    // after closing the group.
                    switch (((AppStartupState) startupState.getValue()).ordinal()) {
                        case 0: 
                        case 2: {
                            composer.X(-159532550);
                            ThemeKt.AppTheme(false, null, M0.l_2.d(-1382613364, new StartupContent(startupState, 2), composer), composer, 384, 3);
                            composer.p(false);
                            return unit;
                        }
                        case 1: {
                            composer.X(-651520484);
                            V0_2 scalingState = E0.b_2.k(app.getSettings().typography, composer);
                            V0_2 themeState = E0.b_2.k(app.getSettings().appearance, composer);
                            boolean darkTheme = I5_2.a(composer);
                            // Appearance ordinal 0 uses the value from I5_2.a, ordinal 1 forces
                            // false and ordinal 2 forces true.
                            switch (((AppearancePreference) themeState.getValue()).ordinal()) {
                                case 0: {
                                    isDarkTheme = darkTheme;
                                    break;
                                }
                                case 1: {
                                    isDarkTheme = false;
                                    break;
                                }
                                case 2: {
                                    isDarkTheme = true;
                                    break;
                                }
                                default: {
                                    throw new ExhaustiveBranchException(0);
                                }
                            }
                            // The chosen dark flag and the current typography preferences are
                            // passed to AppTheme together with the shared cached content.
                            ThemeKt.AppTheme(isDarkTheme, (TypographyPreferences)scalingState.getValue(), CacheEntry.content, composer, 384, 0);
                            composer.p(false);
                            return unit;
                        }
                    }
                    // Reached only for an unmatched startup ordinal. The group opened here is
                    // closed before the exception is thrown.
                    composer.X(-159565303);
                    composer.p(false);
                    throw new ExhaustiveBranchException(0);
                } else {
                    composer.S();
                }
                return unit;
            }
        }
    }
}
