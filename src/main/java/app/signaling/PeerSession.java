/*
 * Wraps one WebRTC peer connection for a signalling link. It builds the connection from the
 * engine's ICE servers, owns the single "renbero-v2" data channel, and reports results to the
 * engine's listener through the per-peer LinkEvents slot. The local SDP is held back until
 * gathering has produced a candidate and has either completed or gone quiet; it then completes the
 * slot's localDescription deferred. Once the channel opens, stats are polled every 200 ms for up
 * to 2000 ms to learn whether the selected pair is relayed or direct, which completes
 * channelRoute. Binary frames are opened through BrowserNativeCrypto and checked against the
 * SessionState, and application messages go to the listener's inbound handler. quietLock and
 * routeLock guard the two timer state machines, whose timers are scheduled outside the locks and
 * dropped when their generation no longer matches.
 */
package app.signaling;

import K4.IceGatheringTracker;
import K4.IceQuietAction;
import K4.IceQuietElapsed;
import K4.IceQuietNone;
import K4.IceQuietSchedule;
import K4.RouteAction;
import K4.RouteCheckNow;
import K4.RouteDeadline;
import K4.RouteFailed;
import K4.RouteNone;
import K4.RouteRetry;
import K4.RouteSelected;
import K4.RouteTracker;

import android.os.SystemClock;

import app.browser.BrowserNativeCrypto;
import app.browser.BrowserNativeFrame;
import app.browser.BrowserNativeOpenedFrame;
import app.browser.BrowserNativeSession;
import app.browser.BrowserNativeSignals;
import app.browser.RendezvousEnvelope;
import app.browser.SessionState;
import app.browser.VerificationCode;

import app.renbero.online.WebRtcNetworkRoute;
import app.renbero.online.WebRtcSdpType;
import app.renbero.shared.online.BrowserNativeDirection;
import app.renbero.shared.online.BrowserNativeFrameKind;
import app.renbero.shared.online.BrowserNativeSessionRole;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;
import org.webrtc.RtpReceiver;
import org.webrtc.SessionDescription;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.text.MatchResult;

/**
 * One WebRTC peer connection with its single "renbero-v2" data channel, ICE gathering
 * quiet timer and selected-route timers.
 */
public final class PeerSession implements PeerConnection.Observer, DataChannel.Observer {
    /**
     * Only read here, by diagnostics().
     */
    public volatile boolean remoteDescriptionSet;
    /**
     * Set just before the gathered SDP is handed to the listener's localDescription deferred;
     * reported by diagnostics().
     */
    public volatile boolean localDescriptionSent;
    /**
     * The description passed to onLocalDescriptionSet, kept under quietLock until the gathered SDP
     * is sent, then cleared on send and on close. Its type is compared with the gathered
     * description's type.
     */
    public SessionDescription pendingLocalDescription;
    /**
     * The armed ICE quiet timer. It is replaced or cleared under quietLock, and the displaced
     * future is cancelled outside the lock.
     */
    public ScheduledFuture quietTimer;
    /**
     * Generation the quiet timer was armed for; null when no timer is armed.
     */
    public Long quietTimerGeneration;
    /**
     * The pending 200 ms route-stats retry, guarded by routeLock.
     */
    public ScheduledFuture routeTimer;
    /**
     * Generation the retry timer was armed for; null when none is armed.
     */
    public Long routeTimerGeneration;
    /**
     * Fires onRouteDeadline; it is kept only while the route tracker reports waiting.
     */
    public ScheduledFuture routeDeadlineTimer;
    /**
     * The one attached channel; a second, different channel fails the session.
     */
    public DataChannel dataChannel;
    public final WebRtcPeerEngine transport;
    public final long peerId;
    public final boolean initiator;
    /**
     * Set once by close(); callbacks check it before reporting anything to the listener.
     */
    public final AtomicBoolean closed;
    /**
     * Ensures fail() reports an error to the listener at most once.
     */
    public final AtomicBoolean failed;
    /**
     * Counts every non-null candidate; each candidate also bumps exactly one of the four type
     * counters below.
     */
    public final AtomicInteger candidateCount;
    public final AtomicInteger hostCandidateCount;
    public final AtomicInteger srflxCandidateCount;
    public final AtomicInteger relayCandidateCount;
    public final AtomicInteger otherCandidateCount;
    /**
     * Guards quietTracker, pendingLocalDescription, quietTimer and quietTimerGeneration.
     */
    public final Object quietLock;
    public final IceGatheringTracker quietTracker;
    /**
     * Guards routeTracker, routeTimer, routeTimerGeneration and routeDeadlineTimer.
     */
    public final Object routeLock;
    public final RouteTracker routeTracker;
    /**
     * Name of the last gathering state, "NEW" until the first change; used only for diagnostics.
     */
    public volatile String iceGatheringState;
    public final PeerConnection peerConnection;
    /**
     * Gates use and disposal of peerConnection. Readers bump activeUses after checking closed, and
     * close() flips closed once before disposing.
     */
    public final r.ResourceGuard connectionGuard;

    /**
     * Builds the connection immediately and throws IllegalArgumentException if the engine returns
     * null, so a constructed session always holds a connection. Only the initiator creates the
     * data channel; the other side receives it through onDataChannel.
     */
    public PeerSession(WebRtcPeerEngine transport, long peerId, boolean initiator) {
        this.transport = transport;
        this.peerId = peerId;
        this.initiator = initiator;
        this.closed = new AtomicBoolean(false);
        failed = new AtomicBoolean(false);
        candidateCount = new AtomicInteger(0);
        hostCandidateCount = new AtomicInteger(0);
        srflxCandidateCount = new AtomicInteger(0);
        relayCandidateCount = new AtomicInteger(0);
        this.otherCandidateCount = new AtomicInteger(0);
        quietLock = new Object();
        quietTracker = new IceGatheringTracker();
        routeLock = new Object();
        routeTracker = new RouteTracker();
        iceGatheringState = "NEW";
        // Each configured server becomes an IceServer carrying its URLs, username and credential.
        ArrayList<PeerConnection.IceServer> list = new ArrayList<>();
        ArrayList iceServers = transport.iceServers;
        int size = iceServers.size();
        for (int i = 0; i < size; i++) {
            WebRtcIceServer config = (WebRtcIceServer) iceServers.get(i);
            PeerConnection.IceServer server = PeerConnection.IceServer.builder(config.urls).setUsername(config.username)
                    .setPassword(config.credential).createIceServer();
            list.add(server);
        }
        // Uses unified plan with one bundled transport and required RTCP multiplexing; candidates
        // are gathered once, and TCP candidates are disabled.
        PeerConnection.RTCConfiguration configuration = new PeerConnection.RTCConfiguration(list);
        configuration.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
        configuration.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_ONCE;
        configuration.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        configuration.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        configuration.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        // With relayOnly set, the ICE agent uses only relay candidates.
        configuration.iceTransportsType = transport.relayOnly ? PeerConnection.IceTransportsType.RELAY
                : PeerConnection.IceTransportsType.ALL;
        PeerConnection connection = transport.createPeerConnection(configuration, this);
        if (connection == null) {
            throw new IllegalArgumentException("failed to create WebRTC peer connection");
        }
        peerConnection = connection;
        WebRtcPeerEngine owner = this.transport;
        // The guard receives three callbacks: the connection's close, its dispose, and the
        // engine's peerDisposed hook.
        connectionGuard = new r.ResourceGuard(connection::close, connection::dispose, owner::peerDisposed);
        if (initiator) {
            // The channel is ordered, and a maxRetransmits of -1 leaves the retransmit limit
            // unset, so delivery is reliable and in order. The label must match the one
            // attachDataChannel accepts.
            DataChannel.Init init = new DataChannel.Init();
            init.ordered = true;
            init.maxRetransmits = -1;
            attachDataChannel(peerConnection.createDataChannel("renbero-v2", init));
        }
    }

    /**
     * Carries out an IceQuietAction outside quietLock. IceQuietNone does nothing, IceQuietSchedule
     * arms a quiet timer and IceQuietElapsed sends the gathered SDP; any other action throws
     * NoWhenBranchMatchedException.
     */
    public final void handleQuietAction(IceQuietAction action) {
        if (!action.equals(IceQuietNone.INSTANCE)) {
            boolean isSchedule = action instanceof IceQuietSchedule;
            Future previous = null;
            boolean keep = true;
            if (isSchedule) {
                IceQuietSchedule schedule = (IceQuietSchedule) action;
                WebRtcPeerEngine transport = this.transport;
                ScheduledFuture timer;
                try {
                    // Scheduling happens before quietLock is taken. If the executor throws, timer
                    // stays null and the session fails below, unless it is already closed or is no
                    // longer the engine's current session.
                    timer = transport.executor.schedule(() -> onQuietTimer(schedule), schedule.delayMillis,
                            TimeUnit.MILLISECONDS);
                } catch (Throwable e) {
                    timer = null;
                }
                WebRtcPeerEngine currentTransport = this.transport;
                if (timer != null) {
                    synchronized (quietLock) {
                        IceGatheringTracker tracker = quietTracker;
                        long generation = schedule.generation;
                        // The generation check drops a timer that went stale while it was being
                        // scheduled, for example when gathering completed meanwhile and advanced
                        // the tracker past this schedule's generation.
                        if (!tracker.closed && !tracker.completed && generation == tracker.generation) {
                            previous = quietTimer;
                            quietTimer = timer;
                            quietTimerGeneration = generation;
                        } else {
                            keep = false;
                        }
                    }
                    // Cancelling uses cancel(false) outside the lock, so a callback already
                    // running is not interrupted. A stale onQuietTimer is harmless anyway because
                    // it rechecks the generation.
                    if (previous != null) {
                        previous.cancel(false);
                    }
                    if (!keep) {
                        timer.cancel(false);
                    }
                } else if (!this.closed.get() && WebRtcPeerEngine.isCurrentSession(currentTransport, this)) {
                    fail("ICE quiet timer unavailable");
                }
            } else {
                if (!action.equals(IceQuietElapsed.INSTANCE)) {
                    throw new kotlin.NoWhenBranchMatchedException();
                }
                // The quiet timer is no longer needed once the tracker has finished, so it is
                // cleared and cancelled before the description is read.
                Future pendingTimer;
                synchronized (quietLock) {
                    pendingTimer = quietTimer;
                    quietTimer = null;
                    quietTimerGeneration = null;
                }
                if (pendingTimer != null) {
                    pendingTimer.cancel(false);
                }
                // Sending happens only for an open session that is still the engine's current one.
                // A null pending description means it was already sent, cleared by close, or never
                // set.
                if (!this.closed.get() && WebRtcPeerEngine.isCurrentSession(this.transport, this)) {
                    SessionDescription pending;
                    synchronized (quietLock) {
                        pending = this.pendingLocalDescription;
                    }
                    if (pending != null) {
                        // close() may dispose the connection concurrently, so the read is
                        // bracketed by the guard's use count.
                        r.ResourceGuard guard = this.connectionGuard;
                        AtomicBoolean guardClosed = (AtomicBoolean) guard.closed;
                        SessionDescription localDescription;
                        // Read the gathered description only while the connection is not disposed.
                        if (!guardClosed.get()) {
                            ((AtomicInteger) guard.activeUses).incrementAndGet();
                            // Rechecked after incrementing activeUses: a close that flipped the
                            // flag between the first check and the increment is caught here.
                            // endUse balances the increment on both branches.
                            if (!guardClosed.get()) {
                                try {
                                    localDescription = peerConnection.getLocalDescription();
                                } finally {
                                    guard.endUse();
                                }
                            } else {
                                guard.endUse();
                                localDescription = null;
                            }
                        } else {
                            localDescription = null;
                        }
                        // A missing description fails only while the session is open and current.
                        // The later mismatches call fail() directly, which after close only
                        // reaches close's early return.
                        if (localDescription == null) {
                            if (!this.closed.get() && WebRtcPeerEngine.isCurrentSession(this.transport, this)) {
                                fail("missing gathered local SDP");
                            }
                        } else if (localDescription.type != pending.type) {
                            // The description sent must be the same kind, offer or answer, as the
                            // one recorded in onLocalDescriptionSet.
                            fail("gathered local SDP type changed");
                        } else {
                            // A validator exception is treated like a description without
                            // candidates: both end in the "no ICE candidate" failure below.
                            boolean valid;
                            try {
                                SdpValidator.validateSdp(localDescription.description);
                                valid = true;
                            } catch (Throwable e) {
                                valid = false;
                            }
                            hasCandidate: {
                                if (valid) {
                                    String description = localDescription.description;
                                    boolean found = false;
                                    // Lines are split on CRLF, LF or CR, and a single line
                                    // starting with "a=candidate:" is enough to pass.
                                    for (String line : description.split("\r\n|\n|\r", -1)) {
                                        if (line.startsWith("a=candidate:")) {
                                            found = true;
                                            break;
                                        }
                                    }
                                    if (!found) {
                                        break hasCandidate;
                                    }
                                    // pendingLocalDescription is cleared under quietLock only if
                                    // the tracker is still open, so a close racing this step
                                    // prevents the send.
                                    if (!this.closed.get() && WebRtcPeerEngine.isCurrentSession(this.transport, this)) {
                                        synchronized (quietLock) {
                                            if (quietTracker.closed) {
                                                return;
                                            }
                                            this.pendingLocalDescription = null;
                                        }
                                        if (!this.closed.get() && WebRtcPeerEngine.isCurrentSession(this.transport, this)) {
                                            // Completes the slot's deferred with the SDP type and
                                            // text; every type other than OFFER is reported as
                                            // ANSWER. Nothing is sent if the listener has no slot
                                            // or deferred for this peer.
                                            this.localDescriptionSent = true;
                                            NativeSignalSession hub = this.transport.listener;
                                            long peerId = this.peerId;
                                            WebRtcSdpType type = localDescription.type == SessionDescription.Type.OFFER
                                                    ? WebRtcSdpType.OFFER : WebRtcSdpType.ANSWER;
                                            String sdp = localDescription.description;
                                            LinkEvents slot = hub.ensureSession(peerId);
                                            if (slot != null) {
                                                kotlinx.coroutines.CompletableDeferred<Pair<WebRtcSdpType, String>> completion = slot.localDescription;
                                                if (completion != null) {
                                                    Pair<WebRtcSdpType, String> result = new Pair<>(type, sdp);
                                                    completion.complete(result);
                                                    return;
                                                }
                                            }
                                            return;
                                        }
                                    }
                                    return;
                                }
                            }
                            // Reached for an SDP that failed validation or had no candidate line.
                            fail("gathered local SDP has no ICE candidate");
                        }
                    }
                }
            }
        }
    }

    /** The local description is set: it is sent once gathering has completed or gone quiet. */
    public final void onLocalDescriptionSet(SessionDescription description) {
        // Records the description and marks it ready. If a candidate was already seen, it finishes
        // at once when gathering is complete, or otherwise arms the quiet timer from now. With no
        // candidate yet it only waits, and onIceCandidate asks for the quiet schedule later.
        // Ignored once the tracker is closed or completed.
        IceQuietAction action = IceQuietNone.INSTANCE;
        synchronized (quietLock) {
            IceGatheringTracker tracker = quietTracker;
            if (tracker.closed || tracker.completed) return;
            pendingLocalDescription = description;
            tracker.localDescriptionReady = true;
            if (tracker.candidateSeen && tracker.gatheringComplete) {
                action = tracker.finish();
            } else if (tracker.candidateSeen) {
                action = tracker.scheduleQuiet(SystemClock.elapsedRealtime());
            }
        }
        handleQuietAction(action);
    }

    public final void onQuietTimer(IceQuietSchedule schedule) {
        // Runs on the executor. The timer only counts if its generation is still the tracker's, so
        // superseded timers and those outlived by gathering completion or close do nothing.
        IceQuietAction action = IceQuietNone.INSTANCE;
        synchronized (quietLock) {
            IceGatheringTracker tracker = quietTracker;
            if (!tracker.closed && !tracker.completed && schedule.generation == tracker.generation) {
                action = tracker.finish();
            }
        }
        handleQuietAction(action);
    }

    public final void onRouteRetry(RouteRetry retry) {
        // A retry timer triggers a fresh stats request only if the tracker still waits and no
        // newer retry has been issued, because each retry and each selection advances the
        // generation.
        boolean current;
        synchronized (routeLock) {
            current = routeTracker.isWaiting() && retry.generation == routeTracker.generation;
        }
        if (current) handleRouteAction(RouteCheckNow.INSTANCE, WebRtcNetworkRoute.UNKNOWN);
    }

    public final void onRouteDeadline() {
        // Fires 2000 ms after the channel opens; if the tracker is still waiting then, the session
        // fails.
        boolean waiting;
        synchronized (routeLock) {
            waiting = routeTracker.isWaiting();
        }
        if (waiting) handleRouteAction(RouteFailed.INSTANCE, WebRtcNetworkRoute.UNKNOWN);
    }

    /**
     * Reads the selected candidate pair from the stats: a relayed local candidate is the relay
     * route, any other the direct one; without a pair yet the check is retried until the deadline.
     */
    public final void onRouteStats(RTCStatsReport report) {
        // Every transport entry is examined, and the last one with a resolvable local candidate
        // decides the route. A missing id becomes the key "null" through String.valueOf and is
        // looked up like any other.
        WebRtcNetworkRoute route = WebRtcNetworkRoute.UNKNOWN;
        java.util.Map<String, RTCStats> stats = report.getStatsMap();
        for (RTCStats transportStats : stats.values()) {
            if (!"transport".equals(transportStats.getType())) continue;
            RTCStats pair = stats.get(String.valueOf(transportStats.getMembers().get("selectedCandidatePairId")));
            RTCStats local = pair == null ? null : stats.get(String.valueOf(pair.getMembers().get("localCandidateId")));
            if (local != null) {
                route = "relay".equals(local.getMembers().get("candidateType"))
                        ? WebRtcNetworkRoute.RELAY : WebRtcNetworkRoute.DIRECT;
            }
        }
        RouteAction action;
        // A found route marks the tracker selected. An unknown route past the deadline fails, and
        // otherwise a retry 200 ms later is issued under a new generation. Example: opened at
        // 10000 ms gives a deadline of 12000; a reply at 11900 with no pair schedules a retry, and
        // one at 12100 fails.
        synchronized (routeLock) {
            RouteTracker tracker = routeTracker;
            if (!tracker.isWaiting()) {
                action = RouteNone.INSTANCE;
            } else if (route != WebRtcNetworkRoute.UNKNOWN) {
                tracker.selected = true;
                tracker.advanceGeneration();
                action = RouteSelected.INSTANCE;
            } else if (SystemClock.elapsedRealtime() >= tracker.deadline) {
                action = RouteFailed.INSTANCE;
            } else {
                tracker.advanceGeneration();
                action = new RouteRetry(tracker.generation, 200L);
            }
        }
        handleRouteAction(action, route);
    }

    /**
     * Executes a RouteAction outside routeLock. CheckNow requests stats asynchronously with
     * onRouteStats as callback, RouteRetry arms the retry timer and RouteDeadline arms the
     * deadline. RouteSelected and RouteFailed cancel both timers and then publish the route or
     * fail. The route argument matters only for RouteSelected.
     */
    public final void handleRouteAction(RouteAction action, WebRtcNetworkRoute route) {
        if (!action.equals(RouteNone.INSTANCE)) {
            if (action.equals(RouteCheckNow.INSTANCE)) {
                AtomicBoolean closedFlag = this.closed;
                if (!closedFlag.get()) {
                    WebRtcPeerEngine transport = this.transport;
                    if (WebRtcPeerEngine.isCurrentSession(transport, this)) {
                        boolean requested;
                        try {
                            // If the stats request throws, the session fails, but only while it is
                            // still open and current.
                            peerConnection.getStats(this::onRouteStats);
                            requested = true;
                        } catch (Throwable e) {
                            requested = false;
                        }
                        if (!requested && !closedFlag.get() && WebRtcPeerEngine.isCurrentSession(transport, this)) {
                            fail("selected ICE route unavailable");
                        }
                    }
                }
            } else if (action instanceof RouteRetry) {
                RouteRetry retry = (RouteRetry) action;
                WebRtcPeerEngine transport = this.transport;
                ScheduledFuture timer;
                try {
                    // Same pattern as the quiet timer: schedule first, then keep the timer only if
                    // the generation still matches, cancelling whichever future is displaced or
                    // stale.
                    timer = transport.executor.schedule(() -> onRouteRetry(retry), retry.delayMillis,
                            TimeUnit.MILLISECONDS);
                } catch (Throwable e) {
                    timer = null;
                }
                WebRtcPeerEngine currentTransport = this.transport;
                if (timer != null) {
                    Future previous;
                    boolean keep;
                    synchronized (routeLock) {
                        RouteTracker tracker = this.routeTracker;
                        long generation = retry.generation;
                        if (tracker.isWaiting() && generation == tracker.generation) {
                            previous = this.routeTimer;
                            this.routeTimer = timer;
                            routeTimerGeneration = retry.generation;
                            keep = true;
                        } else {
                            previous = null;
                            keep = false;
                        }
                    }
                    if (previous != null) {
                        previous.cancel(false);
                    }
                    if (!keep) {
                        timer.cancel(false);
                    }
                } else if (!this.closed.get() && WebRtcPeerEngine.isCurrentSession(currentTransport, this)) {
                    fail("selected ICE route unavailable");
                }
            } else {
                if (action instanceof RouteDeadline) {
                    scheduleRouteDeadline(((RouteDeadline) action).delayMillis);
                    return;
                }
                if (!action.equals(RouteSelected.INSTANCE)) {
                    if (!action.equals(RouteFailed.INSTANCE)) {
                        throw new kotlin.NoWhenBranchMatchedException();
                    }
                    cancelRouteTimers();
                    fail("selected ICE route unavailable");
                    return;
                }
                cancelRouteTimers();
                // An UNKNOWN route is never published, and if the listener has no slot for the
                // peer the selection is dropped.
                if (route != WebRtcNetworkRoute.UNKNOWN && !this.closed.get()
                        && WebRtcPeerEngine.isCurrentSession(this.transport, this)) {
                    NativeSignalSession hub = this.transport.listener;
                    long peerId = this.peerId;
                    LinkEvents slot = hub.ensureSession(peerId);
                    if (slot != null) {
                        // selectedRoute is stored on the slot before channelRoute is completed
                        // with the same value.
                        slot.selectedRoute = route;
                        slot.channelRoute.complete(route);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Called for the initiator's own channel and for a responder's incoming one. Re-attaching the
     * same channel object is accepted; a different second channel is disposed and fails the
     * session. A channel already OPEN calls onDataChannelOpen directly, which does no harm if an
     * open event also arrives, since route tracking starts only once.
     */
    public final void attachDataChannel(DataChannel channel) {
        // Only a channel labelled "renbero-v2" is accepted; any other channel is disposed and
        // fails the session.
        if (channel != null && "renbero-v2".equals(channel.label())) {
            DataChannel current = this.dataChannel;
            if (current != null && current != channel) {
                channel.dispose();
                fail("duplicate WebRTC data channel");
                return;
            }
            this.dataChannel = channel;
            channel.registerObserver(this);
            if (channel.state() == DataChannel.State.OPEN) {
                onDataChannelOpen();
            }
            return;
        }
        if (channel != null) {
            channel.dispose();
        }
        fail("invalid WebRTC data channel");
    }

    /**
     * Takes both futures out under routeLock and cancels them afterwards; the tracker's state is
     * left untouched.
     */
    public final void cancelRouteTimers() {
        List<ScheduledFuture> timers;
        synchronized (routeLock) {
            timers = Arrays.asList(routeTimer, routeDeadlineTimer);
            routeTimer = null;
            routeTimerGeneration = null;
            routeDeadlineTimer = null;
        }
        for (ScheduledFuture timer : timers) {
            if (timer != null) {
                timer.cancel(false);
            }
        }
    }

    /**
     * Idempotent: only the first caller passes the compareAndSet. Closing both trackers and
     * advancing their generations makes queued timer callbacks find a mismatch, and the futures
     * are then cancelled outside the locks. Next the channel is unregistered, closed and disposed,
     * the connection is disposed through the guard, the engine's session pointer is cleared if it
     * is this one, and the listener closes the peer.
     */
    public final void close() {
        if (!this.closed.compareAndSet(false, true)) {
            return;
        }
        Future pendingQuietTimer;
        synchronized (quietLock) {
            IceGatheringTracker tracker = quietTracker;
            if (!tracker.closed) {
                tracker.closed = true;
                tracker.advanceGeneration();
            }
            pendingLocalDescription = null;
            pendingQuietTimer = quietTimer;
            quietTimer = null;
            quietTimerGeneration = null;
        }
        if (pendingQuietTimer != null) {
            pendingQuietTimer.cancel(false);
        }
        List<ScheduledFuture> timers;
        synchronized (routeLock) {
            RouteTracker tracker = this.routeTracker;
            if (!tracker.closed) {
                tracker.closed = true;
                tracker.advanceGeneration();
            }
            timers = Arrays.asList(routeTimer, routeDeadlineTimer);
            routeTimer = null;
            routeTimerGeneration = null;
            routeDeadlineTimer = null;
        }
        for (ScheduledFuture timer : timers) {
            if (timer != null) {
                timer.cancel(false);
            }
        }
        // The observer is removed first, so closing the channel does not call back into
        // onStateChange.
        DataChannel channel = this.dataChannel;
        if (channel != null) {
            channel.unregisterObserver();
        }
        DataChannel channelToClose = this.dataChannel;
        if (channelToClose != null) {
            channelToClose.close();
        }
        DataChannel channelToDispose = this.dataChannel;
        if (channelToDispose != null) {
            channelToDispose.dispose();
        }
        this.dataChannel = null;
        r.ResourceGuard guard = this.connectionGuard;
        // The guard's dispose runs only if its closed flag was still false, so it runs at most
        // once.
        if (((AtomicBoolean) guard.closed).compareAndSet(false, true)) {
            guard.dispose();
        }
        WebRtcPeerEngine transport = this.transport;
        // Synchronised on the engine, and cleared only if the engine's session is this one, so a
        // newer session stays in place.
        synchronized (transport) {
            if (transport.session == this) {
                transport.session = null;
            }
        }
        this.transport.listener.closeSession(peerId);
    }

    /**
     * Only the first failure of an open session is reported. Both deferreds of the peer's slot
     * complete exceptionally with the message, so waiters for the SDP and for the route both see
     * it, and the listener closes the peer. close() runs on every call.
     */
    public final void fail(String message) {
        if (!this.closed.get() && this.failed.compareAndSet(false, true)) {
            NativeSignalSession hub = transport.listener;
            long peerId = this.peerId;
            IllegalStateException e = new IllegalStateException(message);
            LinkEvents slot = hub.ensureSession(peerId);
            if (slot != null) {
                slot.localDescription.completeExceptionally(e);
                slot.channelRoute.completeExceptionally(e);
            }
            hub.closeSession(peerId);
        }
        close();
    }

    /**
     * Each counter is read separately, so while candidates are arriving the type counts may not
     * add up exactly to the total.
     */
    public final WebRtcGatheringDiagnostics diagnostics() {
        return new WebRtcGatheringDiagnostics(remoteDescriptionSet, localDescriptionSent, iceGatheringState, candidateCount.get(),
                hostCandidateCount.get(), srflxCandidateCount.get(), relayCandidateCount.get(),
                otherCandidateCount.get());
    }

    /**
     * Starts route detection at most once. The first call sets started, sets a deadline 2000 ms
     * ahead, arms the deadline timer and requests stats. Later calls, such as from both
     * attachDataChannel and onStateChange, find started set and return.
     */
    public final void onDataChannelOpen() {
        RouteAction action;
        synchronized (routeLock) {
            RouteTracker tracker = this.routeTracker;
            long elapsedRealtime = SystemClock.elapsedRealtime();
            if (elapsedRealtime < 0L) {
                throw new IllegalArgumentException("invalid monotonic time");
            }
            if (!tracker.closed && !tracker.started) {
                tracker.started = true;
                // Saturates instead of overflowing: a clock within 2000 ms of Long.MAX_VALUE gives
                // a deadline of Long.MAX_VALUE.
                tracker.deadline = elapsedRealtime > Long.MAX_VALUE - 2000L ? Long.MAX_VALUE : elapsedRealtime + 2000L;
                action = RouteCheckNow.INSTANCE;
            } else {
                action = RouteNone.INSTANCE;
            }
        }
        if (action.equals(RouteNone.INSTANCE)) {
            return;
        }
        // The deadline timer is armed before the first check, so a stats request that never
        // answers still ends in failure.
        scheduleRouteDeadline(2000L);
        handleRouteAction(action, WebRtcNetworkRoute.UNKNOWN);
    }

    /**
     * Unlike the retry timer, the deadline carries no generation. It is kept whenever the tracker
     * still waits, and it replaces any earlier deadline timer.
     */
    public final void scheduleRouteDeadline(long delayMillis) {
        WebRtcPeerEngine transport = this.transport;
        ScheduledFuture timer;
        try {
            timer = transport.executor.schedule(this::onRouteDeadline, delayMillis, TimeUnit.MILLISECONDS);
        } catch (Throwable e) {
            timer = null;
        }
        WebRtcPeerEngine currentTransport = this.transport;
        if (timer != null) {
            Future previous;
            boolean keep;
            synchronized (routeLock) {
                if (routeTracker.isWaiting()) {
                    previous = this.routeDeadlineTimer;
                    this.routeDeadlineTimer = timer;
                    keep = true;
                } else {
                    previous = null;
                    keep = false;
                }
            }
            if (previous != null) {
                previous.cancel(false);
            }
            if (!keep) {
                timer.cancel(false);
            }
        } else if (!closed.get() && WebRtcPeerEngine.isCurrentSession(currentTransport, this)) {
            fail("selected ICE route unavailable");
        }
    }

    /**
     * Media callbacks are ignored, because the session carries only a data channel.
     */
    @Override
    public final void onAddStream(MediaStream stream) {}

    @Override
    public final void onAddTrack(RtpReceiver receiver, MediaStream[] streams) {}

    @Override
    public final void onBufferedAmountChange(long previousAmount) {}

    /**
     * A responder adopts the channel the initiator opened. An initiator already has its own
     * channel, so any incoming channel other than that one fails the session.
     */
    @Override
    public final void onDataChannel(DataChannel channel) {
        if (!initiator) {
            attachDataChannel(channel);
            return;
        }
        if (!Objects.equals(channel, dataChannel)) {
            fail("unexpected remote data channel");
        }
    }

    /**
     * A null candidate is ignored and counted nowhere. The type is the first group of
     * CANDIDATE_TYPE_PATTERN, lowercased with the root locale, so "HOST" counts as host; no match
     * or an unlisted type counts as other. The candidate then marks the tracker and, once the
     * local description is ready, asks for a fresh quiet schedule from this candidate's time.
     */
    @Override
    public final void onIceCandidate(IceCandidate candidate) {
        if (candidate == null) {
            return;
        }
        candidateCount.incrementAndGet();
        String sdp = candidate.sdp;
        MatchResult match = WebRtcPeerEngine.CANDIDATE_TYPE_PATTERN.find(sdp, 0);
        String candidateType;
        if (match != null) {
            List<String> groups = match.getGroupValues();
            String group = CollectionsKt.getOrNull(groups, 1);
            if (group != null) {
                candidateType = group.toLowerCase(Locale.ROOT);
            } else {
                candidateType = null;
            }
        } else {
            candidateType = null;
        }
        if (candidateType != null) {
            switch (candidateType) {
                case "host":
                    this.hostCandidateCount.incrementAndGet();
                    break;
                case "srflx":
                    srflxCandidateCount.incrementAndGet();
                    break;
                case "relay":
                    relayCandidateCount.incrementAndGet();
                    break;
                default:
                    otherCandidateCount.incrementAndGet();
                    break;
            }
        } else {
            otherCandidateCount.incrementAndGet();
        }
        IceQuietAction action;
        synchronized (quietLock) {
            IceGatheringTracker tracker = quietTracker;
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // A negative clock throws while leaving the tracker unchanged; the counters above have
            // already been bumped.
            if (elapsedRealtime < 0L) {
                throw new IllegalArgumentException("invalid monotonic time");
            }
            boolean trackerClosed = tracker.closed;
            action = IceQuietNone.INSTANCE;
            if (!trackerClosed && !tracker.completed) {
                tracker.candidateSeen = true;
                tracker.lastCandidateAt = elapsedRealtime;
                if (tracker.localDescriptionReady) {
                    action = tracker.scheduleQuiet(elapsedRealtime);
                }
            }
        }
        handleQuietAction(action);
    }

    @Override
    public final void onIceCandidatesRemoved(IceCandidate[] candidates) {}

    /**
     * FAILED fails the session, which also closes it; CLOSED closes it without reporting an error.
     */
    @Override
    public final void onIceConnectionChange(PeerConnection.IceConnectionState state) {
        if (state == PeerConnection.IceConnectionState.FAILED) {
            fail("ICE connection failed");
        }
        if (state == PeerConnection.IceConnectionState.CLOSED) {
            close();
        }
    }

    @Override
    public final void onIceConnectionReceivingChange(boolean receiving) {}

    /**
     * Records the state name for diagnostics, or "UNKNOWN" for null. COMPLETE sets
     * gatheringComplete and advances the generation, making any armed quiet timer stale. The SDP
     * is finished at once only if it is ready and a candidate was seen; otherwise
     * onLocalDescriptionSet or a later candidate moves it on.
     */
    @Override
    public final void onIceGatheringChange(PeerConnection.IceGatheringState state) {
        String name;
        if (state == null || (name = state.name()) == null) {
            name = "UNKNOWN";
        }
        iceGatheringState = name;
        if (state == PeerConnection.IceGatheringState.COMPLETE) {
            IceQuietAction action;
            synchronized (quietLock) {
                IceGatheringTracker tracker = quietTracker;
                if (SystemClock.elapsedRealtime() < 0L) {
                    throw new IllegalArgumentException("invalid monotonic time");
                }
                if (!tracker.closed && !tracker.completed) {
                    tracker.gatheringComplete = true;
                    tracker.advanceGeneration();
                    action = tracker.localDescriptionReady && tracker.candidateSeen && tracker.gatheringComplete
                            ? tracker.finish() : IceQuietNone.INSTANCE;
                } else {
                    action = IceQuietNone.INSTANCE;
                }
            }
            handleQuietAction(action);
            return;
        }
    }

    /**
     * Only binary payloads of 1 to 65536 bytes are processed; a null buffer, a text message, an
     * empty one or one of 65537 bytes fails the whole session. Frames that cannot be decoded,
     * opened or matched to the receive state instead make the listener close the peer. Accepted
     * application frames are decoded into a RendezvousEnvelope and passed to the inbound handler.
     */
    @Override
    public final void onMessage(DataChannel.Buffer buffer) {
        if (buffer == null) {
            fail("missing WebRTC payload");
            return;
        }
        if (buffer.binary) {
            int remaining = buffer.data.remaining();
            if (1 <= remaining && remaining < 65537) {
                byte[] bytes = new byte[buffer.data.remaining()];
                // Copies the bytes out of the buffer, advancing its position.
                buffer.data.get(bytes);
                if (!this.closed.get()) {
                    WebRtcPeerEngine transport = this.transport;
                    if (WebRtcPeerEngine.isCurrentSession(transport, this)) {
                        NativeSignalSession hub = transport.listener;
                        // The listener's BrowserNativeSession for this peer must exist and still
                        // be current; otherwise the peer is closed without decoding.
                        ConcurrentHashMap<Long, BrowserNativeSession> sessions = hub.getSessions();
                        long peerId = this.peerId;
                        BrowserNativeSession session = sessions.get(peerId);
                        if (session == null) {
                            hub.closeSession(peerId);
                            return;
                        }
                        if (!hub.isCurrent(peerId, session)) {
                            hub.closeSession(peerId);
                            return;
                        }
                        BrowserNativeFrame header = BrowserNativeSignals.decodeFrame(bytes);
                        BrowserNativeOpenedFrame plainFrame;
                        if (header != null) {
                            SessionState receiveState = session.state;
                            if (receiveState != null) {
                                VerificationCode keys = session.verification;
                                if (keys != null) {
                                    byte[] key;
                                    // The offerer decrypts with secondPqKey and the answerer with
                                    // firstPqKey; a key that is not 32 bytes rejects the frame.
                                    if (session.role == BrowserNativeSessionRole.OFFERER) {
                                        key = keys.secondPqKey;
                                    } else {
                                        key = keys.firstPqKey;
                                    }
                                    byte[] plaintext;
                                    accepted: {
                                        rejected: {
                                            if (key.length == 32) {
                                                BrowserNativeFrame frame = BrowserNativeSignals.decodeFrame(bytes);
                                                if (frame != null) {
                                                    long sequence;
                                                    BrowserNativeDirection direction;
                                                    try {
                                                        sequence = frame.sequence;
                                                        direction = frame.direction;
                                                        // Nonce: 3 zero bytes, direction code, big-endian sequence.
                                                        byte[] nonce = new byte[12];
                                                        // Example: direction code 2 and sequence 5 give the
                                                        // bytes 0,0,0,2 followed by 0,0,0,0,0,0,0,5.
                                                        nonce[3] = (byte) direction.wireValue;
                                                        for (int i = 0; i < 8; i++) {
                                                            nonce[i + 4] = (byte) (int) (sequence >>> 56 - i * 8);
                                                        }
                                                        // Any exception while reading the frame fields or
                                                        // decrypting rejects the frame.
                                                        plaintext = BrowserNativeCrypto.aesGcmCrypt(false, key, nonce,
                                                                t6.l_2.l(0, 31, bytes), frame.ciphertextAndTag);
                                                    } catch (Exception e) {
                                                        break rejected;
                                                    }
                                                    checkState: {
                                                        // The frame must carry this SessionState's session
                                                        // id, come from the opposite role, and hold exactly
                                                        // the next expected counter, so replays and gaps are
                                                        // rejected. Example: with receiveCounter 5 only
                                                        // sequence 5 is accepted, and the counter then
                                                        // becomes 6.
                                                        if (!receiveState.receiveExhausted
                                                                && Arrays.equals(frame.sessionId, receiveState.sessionId)) {
                                                            if (direction == (receiveState.role == BrowserNativeSessionRole.OFFERER
                                                                    ? BrowserNativeDirection.ANSWERER_TO_OFFERER
                                                                    : BrowserNativeDirection.OFFERER_TO_ANSWERER)
                                                                    && sequence == receiveState.receiveCounter) {
                                                                // A frame kind with ordinal 0 is accepted once, only
                                                                // when its plaintext equals the transcript hash, and
                                                                // it sets peerConfirmed. Ordinal 1 is accepted only
                                                                // after both transcript and peer confirmation; any
                                                                // further kind throws NoWhenBranchMatchedException.
                                                                int ordinal = frame.frameKind.ordinal();
                                                                if (ordinal != 0) {
                                                                    if (ordinal != 1) {
                                                                        throw new kotlin.NoWhenBranchMatchedException();
                                                                    }
                                                                    if (!receiveState.transcriptConfirmed
                                                                            || !receiveState.peerConfirmed) {
                                                                        break checkState;
                                                                    }
                                                                } else {
                                                                    if (receiveState.peerConfirmed
                                                                            || !Arrays.equals(plaintext,
                                                                                    receiveState.transcriptHash)) {
                                                                        break checkState;
                                                                    }
                                                                    receiveState.peerConfirmed = true;
                                                                }
                                                                // A sequence of -1, all 64 bits set, marks the
                                                                // receive side exhausted instead of wrapping the
                                                                // counter, and any later frame is then rejected.
                                                                if (sequence == -1L) {
                                                                    receiveState.receiveExhausted = true;
                                                                    break accepted;
                                                                }
                                                                receiveState.receiveCounter += 1L;
                                                                break accepted;
                                                            }
                                                        }
                                                    }
                                                    // A frame that decrypted but failed the state checks
                                                    // has its plaintext passed to t6.l_2.o and is then
                                                    // dropped.
                                                    t6.l_2.o(plaintext);
                                                }
                                            }
                                        }
                                        plaintext = null;
                                    }
                                    if (plaintext != null) {
                                        plainFrame = new BrowserNativeOpenedFrame(header.frameKind, plaintext);
                                    } else {
                                        plainFrame = null;
                                    }
                                } else {
                                    plainFrame = null;
                                }
                            } else {
                                plainFrame = null;
                            }
                        } else {
                            plainFrame = null;
                        }
                        // Any rejection makes the listener close this peer's session.
                        if (plainFrame == null) {
                            hub.closeSession(peerId);
                        } else {
                            try {
                                // Only APPLICATION frames are forwarded; other accepted kinds have
                                // already updated the receive state and stop here. The cleartext
                                // is passed to t6.l_2.o in the finally block whether or not the
                                // message decoded.
                                if (plainFrame.frameKind == BrowserNativeFrameKind.APPLICATION) {
                                    RendezvousEnvelope message = BrowserNativeSignals.decodeMessage(plainFrame.cleartext);
                                    if (message == null) {
                                        hub.closeSession(peerId);
                                        return;
                                    }
                                    // The session is checked for currency again just before
                                    // delivery, since the listener may have replaced it while the
                                    // frame was being opened.
                                    if (hub.isCurrent(peerId, session)) {
                                        hub.getInbound().invoke(message);
                                    } else {
                                        hub.closeSession(peerId);
                                    }
                                }
                            } finally {
                                t6.l_2.o(plainFrame.cleartext);
                            }
                        }
                    }
                }
                return;
            }
        }
        // Reached for text messages and for binary payloads outside the 1 to 65536 byte range.
        fail("invalid WebRTC payload");
    }

    @Override
    public final void onRemoveStream(MediaStream stream) {}

    /**
     * Renegotiation and signalling state changes need no action.
     */
    @Override
    public final void onRenegotiationNeeded() {}

    @Override
    public final void onSignalingChange(PeerConnection.SignalingState state) {}

    /**
     * Reacts only to the registered channel's state. OPEN starts route detection, which runs once,
     * CLOSED closes the whole session, and the other states are ignored.
     */
    @Override
    public final void onStateChange() {
        DataChannel channel = this.dataChannel;
        DataChannel.State state;
        if (channel != null) {
            state = channel.state();
        } else {
            state = null;
        }
        if (state == null) {
            return;
        }
        switch (state) {
            case OPEN:
                onDataChannelOpen();
                break;
            case CLOSED:
                close();
                break;
            default:
                break;
        }
    }
}
