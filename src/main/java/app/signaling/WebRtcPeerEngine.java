/*
 * Builds WebRTC peer sessions over a data channel, one session at a time. The constructor checks
 * the ICE servers, then either sets up the native PeerConnectionFactory or, when connectionSource
 * is set, leaves the factory null. createOffer or acceptOffer start the one current PeerSession
 * under the engine's lock, and sendData writes only to that session's id. newSession adds to
 * activeSessions and each disposed peer subtracts. Once close has run and the count is zero,
 * releaseIfIdle disposes the factory on the executor, at most once.
 */
package app.signaling;

import android.content.Context;

import app.renbero.RenbeRoApp;

import app.call.NamedThreadFactory;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.Unit;
import kotlin.text.Regex;

import org.webrtc.DataChannel;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;

public final class WebRtcPeerEngine implements WebRtcEngine {
    /**
     * Process-wide flag so PeerConnectionFactory.initialize runs once even when several engines
     * are built.
     */
    public static final AtomicBoolean factoryInitialized = new AtomicBoolean(false);
    /**
     * Captures the word after typ in a candidate line; a line containing typ relay raddr yields
     * relay.
     */
    public static final Regex CANDIDATE_TYPE_PATTERN =
            new Regex("(?:^|\\s)typ\\s+([A-Za-z]+)(?:\\s|$)");

    public final ArrayList<WebRtcIceServer> iceServers;
    public final NativeSignalSession listener;
    public final boolean relayOnly;
    /**
     * Source of session ids; the first session gets 1, since newSession increments before use.
     */
    public final AtomicLong generation = new AtomicLong(0);
    public final AtomicBoolean closed = new AtomicBoolean(false);
    public final AtomicBoolean released = new AtomicBoolean(false);
    /**
     * Counts peer sessions not yet released; it must reach zero before the factory can be
     * disposed.
     */
    public final AtomicInteger activeSessions = new AtomicInteger(0);
    /**
     * One thread, so factory disposal and the shutdown that follows run in order.
     */
    public final ScheduledExecutorService executor =
            Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(3));
    public final PeerConnectionFactory factory;
    /**
     * Makes the peer connections in place of the native factory, on a host where WebRTC's native
     * library can't load; null uses the native factory.
     */
    public static volatile PeerConnectionSource connectionSource;

    public interface PeerConnectionSource {
        PeerConnection create(PeerConnection.RTCConfiguration configuration, PeerConnection.Observer observer);
    }
    /**
     * The current session, read and replaced only while holding the engine's monitor.
     */
    public PeerSession session;

    public WebRtcPeerEngine(
            RenbeRoApp app,
            ArrayList<WebRtcIceServer> iceServers,
            NativeSignalSession listener,
            boolean relayOnly) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(listener, "listener");
        this.iceServers = iceServers;
        this.listener = listener;
        this.relayOnly = relayOnly;
        // At most five servers are accepted; an empty list is allowed unless relayOnly is set.
        if (iceServers.size() > 5) {
            throw new IllegalArgumentException("too many ICE servers");
        }
        // usesRelayOnly returns true for an empty list, so emptiness is rejected separately here.
        if (relayOnly && (iceServers.isEmpty() || !usesRelayOnly(iceServers))) {
            throw new IllegalArgumentException("relay-only WebRTC requires TURN servers");
        }
        // When a source is set, native initialization is skipped and factory stays null;
        // createPeerConnection then goes through the source.
        if (connectionSource != null) {
            factory = null;
            return;
        }
        Context context = app.getApplicationContext();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(context, "getApplicationContext(...)");
        if (factoryInitialized.compareAndSet(false, true)) {
            PeerConnectionFactory.initialize(
                    PeerConnectionFactory.InitializationOptions.builder(context)
                            .setEnableInternalTracer(false)
                            .createInitializationOptions());
        }
        PeerConnectionFactory value =
                PeerConnectionFactory.builder()
                        .setOptions(new PeerConnectionFactory.Options())
                        .createPeerConnectionFactory();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(value, "createPeerConnectionFactory(...)");
        factory = value;
    }

    /**
     * Both receive options are false, so offers and answers carry no audio or video.
     */
    public static final MediaConstraints createOfferConstraints(WebRtcPeerEngine engine) {
        MediaConstraints constraints = new MediaConstraints();
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "false"));
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"));
        return constraints;
    }

    /**
     * Reading under the engine lock makes the comparison see session changes made by the
     * synchronized methods.
     */
    public static final boolean isCurrentSession(WebRtcPeerEngine engine, PeerSession candidate) {
        boolean current;
        synchronized (engine) {
            current = engine.session == candidate;
        }
        return current;
    }

    /**
     * Throws if closed or a session exists; otherwise makes an initiating session and returns its
     * id while the offer is produced asynchronously by LocalSdpObserver.
     */
    public synchronized long createOffer() {
        long sessionId;
        if (closed.get()) throw new IllegalStateException("WebRTC engine is closed");
        if (session != null) throw new IllegalStateException("WebRTC session already active");
        PeerSession value = newSession(true);
        session = value;
        value.peerConnection.createOffer(
                new LocalSdpObserver(value, SessionDescription.Type.OFFER), createOfferConstraints(value.transport));
        sessionId = value.peerId;
        return sessionId;
    }

    public synchronized long acceptOffer(String remoteSdp) {
        long sessionId;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(remoteSdp, "remoteSdp");
        if (closed.get()) throw new IllegalStateException("WebRTC engine is closed");
        if (session != null) throw new IllegalStateException("WebRTC session already active");
        // Validation runs before newSession, so a bad SDP throws without using a generation or a
        // count.
        SdpValidator.validateSdp(remoteSdp);
        PeerSession value = newSession(false);
        session = value;
        // The answer can only be created after the remote offer is applied, so it runs in the
        // observer callback.
        value.peerConnection.setRemoteDescription(
                new RemoteSdpObserver(() -> {
                    // Once the remote offer is set, the answer is created the same way as an offer.
                    value.peerConnection.createAnswer(new LocalSdpObserver(value, SessionDescription.Type.ANSWER),
                            createOfferConstraints(value.transport));
                    return Unit.INSTANCE;
                }, value),
                new SessionDescription(SessionDescription.Type.OFFER, remoteSdp));
        sessionId = value.peerId;
        return sessionId;
    }

    public synchronized boolean sendData(long sessionId, byte[] payload) {
        PeerSession value;
        boolean accepted;
        // Payloads must be 1 to 65536 bytes; an empty or larger array throws.
        if (payload.length == 0 || payload.length > 65536) {
            throw new IllegalArgumentException("invalid WebRTC payload size");
        }
        value = session;
        // An id from an earlier or replaced session is rejected rather than sent to the current
        // one.
        if (value == null || value.peerId != sessionId) {
            throw new IllegalStateException("stale WebRTC generation");
        }
        DataChannel channel = value.dataChannel;
        accepted = false;
        if (channel != null && channel.state() == DataChannel.State.OPEN) {
            // The bytes are copied so later changes by the caller cannot alter the queued message;
            // false means the channel was missing, not open, or refused it.
            accepted = channel.send(new DataChannel.Buffer(ByteBuffer.wrap(Arrays.copyOf(payload, payload.length)), true));
        }
        return accepted;
    }

    @Override
    public void close() {
        // Only the first close proceeds; later calls return at once.
        if (!closed.compareAndSet(false, true)) return;
        PeerSession value;
        // The session is detached under the lock and closed outside it.
        synchronized (this) {
            value = session;
            session = null;
        }
        if (value != null) {
            value.close();
        }
        releaseIfIdle();
    }

    public PeerSession newSession(boolean initiator) {
        // A result of zero or less means the counter wrapped past Long.MAX_VALUE, so no id is
        // issued.
        long nextGeneration = generation.incrementAndGet();
        if (nextGeneration <= 0) throw new IllegalArgumentException("invalid WebRTC generation");
        // Counted before construction; if construction throws, the count is given back so the
        // total stays balanced.
        activeSessions.incrementAndGet();
        try {
            return new PeerSession(this, nextGeneration, initiator);
        } catch (Throwable th) {
            if (activeSessions.decrementAndGet() < 0) {
                throw new IllegalStateException("unbalanced WebRTC peer lifetime");
            }
            releaseIfIdle();
            throw th;
        }
    }

    // True when every configured URL is a TURN relay.
    private boolean usesRelayOnly(List<WebRtcIceServer> servers) {
        // Servers with an empty URL list are skipped; any URL without a turn: or turns: prefix
        // makes the result false.
        for (WebRtcIceServer server : servers) {
            List<String> list = server.urls;
            if (list.isEmpty()) {
                continue;
            }
            Iterator<String> iterator = list.iterator();
            while (iterator.hasNext()) {
                String url = iterator.next();
                if (!kotlin.text.StringsKt.startsWith(url, "turn:", false)
                        && !kotlin.text.StringsKt.startsWith(url, "turns:", false)) {
                    return false;
                }
            }
        }
        return true;
    }

    public void releaseIfIdle() {
        // Disposal waits until the engine is closed and no session is still counted.
        if (!closed.get() || activeSessions.get() != 0) return;
        // This flag makes disposal happen once even if several callers reach here together.
        if (!released.compareAndSet(false, true)) return;
        // The factory is disposed on the executor thread, which is then shut down so it takes no
        // further work.
        executor.execute(() -> {
            if (factory != null) factory.dispose();
            executor.shutdown();
        });
    }

    /** A session's peer connection is disposed: its count is released. */
    public void peerDisposed() {
        // A negative count means more releases than sessions and throws.
        if (activeSessions.decrementAndGet() < 0) throw new IllegalStateException("unbalanced WebRTC peer lifetime");
        releaseIfIdle();
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration configuration, PeerConnection.Observer observer) {
        PeerConnectionSource source = connectionSource;
        // A set source always takes precedence over the native factory.
        return source != null ? source.create(configuration, observer) : factory.createPeerConnection(configuration, observer);
    }

}
