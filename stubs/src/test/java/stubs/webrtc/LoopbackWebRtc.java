/*
 * WebRTC stand-in (stub). WebRTC's native library doesn't load on a desktop JVM, so this plain
 * Java replacement makes the peer connections in its place (handed in through
 * WebRtcPeerEngine.connectionSource). Peers made by one LoopbackWebRtc find each other by the
 * session id in their SDP's o= line: once each side has set the other's description, the data
 * channel the offerer created is paired with one handed to the answerer, both open, and bytes sent
 * on one arrive at the other. One event thread delivers every callback, as the native library does
 * from its signaling thread. Only the members the app calls are served; the rest stay the native
 * ones and must not be called.
 */
package stubs.webrtc;

import app.signaling.WebRtcPeerEngine;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsCollectorCallback;
import org.webrtc.RTCStatsReport;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public final class LoopbackWebRtc implements WebRtcPeerEngine.PeerConnectionSource {
    final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "loopback-webrtc");
        thread.setDaemon(true);
        return thread;
    });
    final AtomicLong ids = new AtomicLong(System.nanoTime() & 0xffffffffL);
    final Map<String, Peer> peers = new ConcurrentHashMap<>();
    final String mediaLines;

    public LoopbackWebRtc() {
        this("");
    }

    /** Peers whose descriptions carry [mediaLines] too, in their media section (as a browser's tool line). */
    public LoopbackWebRtc(String mediaLines) {
        this.mediaLines = mediaLines;
    }

    @Override
    public PeerConnection create(PeerConnection.RTCConfiguration configuration, PeerConnection.Observer observer) {
        return new Peer(observer, Long.toString(ids.incrementAndGet()));
    }

    static String sessionIdOf(String sdp) {
        // A phone sends its description base64-encoded to a browser that can reconnect, which
        // decodes it before its WebRTC; a stand-in browser's description arrives here as it was sent.
        if (!sdp.startsWith("v=")) sdp = new String(java.util.Base64.getDecoder().decode(sdp), java.nio.charset.StandardCharsets.UTF_8);
        for (String line : sdp.split("\r\n")) {
            if (line.startsWith("o=- ")) return line.split(" ")[1];
        }
        return null;
    }

    final class Peer extends PeerConnection {
        final PeerConnection.Observer observer;
        final String id;
        final int port;
        SessionDescription local;
        SessionDescription remote;
        Channel channel;
        boolean connected;

        Peer(PeerConnection.Observer observer, String id) {
            super(() -> 0L);
            this.observer = observer;
            this.id = id;
            this.port = 40000 + (int) (Long.parseLong(id) % 20000);
        }

        String candidate() {
            return "candidate:1 1 udp 2122260223 127.0.0.1 " + port + " typ host";
        }

        @Override
        public DataChannel createDataChannel(String label, DataChannel.Init init) {
            channel = new Channel(label);
            return channel;
        }

        @Override
        public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
            describe(sdpObserver, SessionDescription.Type.OFFER);
        }

        @Override
        public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
            describe(sdpObserver, SessionDescription.Type.ANSWER);
        }

        void describe(SdpObserver sdpObserver, SessionDescription.Type type) {
            String sdp = "v=0\r\no=- " + id + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                    + "m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\nc=IN IP4 0.0.0.0\r\n" + mediaLines;
            events.execute(() -> sdpObserver.onCreateSuccess(new SessionDescription(type, sdp)));
        }

        @Override
        public void setLocalDescription(SdpObserver sdpObserver, SessionDescription description) {
            peers.put(id, this);
            events.execute(() -> {
                local = description;
                sdpObserver.onSetSuccess();
                observer.onIceGatheringChange(IceGatheringState.GATHERING);
                observer.onIceCandidate(new IceCandidate("0", 0, candidate()));
                observer.onIceGatheringChange(IceGatheringState.COMPLETE);
                connectIfReady();
            });
        }

        @Override
        public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription description) {
            events.execute(() -> {
                remote = description;
                sdpObserver.onSetSuccess();
                connectIfReady();
            });
        }

        @Override
        public SessionDescription getLocalDescription() {
            SessionDescription current = local;
            return current == null ? null
                    : new SessionDescription(current.type, current.description + "a=" + candidate() + "\r\n");
        }

        /** Once both sides hold both descriptions, the offerer's channel is paired and opened. */
        void connectIfReady() {
            Peer other = remote == null ? null : peers.get(sessionIdOf(remote.description));
            if (connected || other == null || other.local == null || other.remote == null || local == null
                    || !id.equals(sessionIdOf(other.remote.description))) {
                return;
            }
            connected = other.connected = true;
            Peer offerer = local.type == SessionDescription.Type.OFFER ? this : other;
            Peer answerer = offerer == this ? other : this;
            Channel offered = offerer.channel;
            Channel accepted = new Channel(offered.label);
            answerer.channel = accepted;
            offered.remote = accepted;
            accepted.remote = offered;
            offered.state = accepted.state = DataChannel.State.OPEN;
            for (Peer peer : new Peer[] {offerer, answerer}) {
                peer.observer.onIceConnectionChange(IceConnectionState.CONNECTED);
            }
            answerer.observer.onDataChannel(accepted);
            offered.stateChanged();
        }

        @Override
        public void getStats(RTCStatsCollectorCallback callback) {
            events.execute(() -> {
                Map<String, RTCStats> stats = new ConcurrentHashMap<>();
                if (connected) {
                    stats.put("T1", new RTCStats(0, "transport", "T1", Map.of("selectedCandidatePairId", "CP1")));
                    stats.put("CP1", new RTCStats(0, "candidate-pair", "CP1", Map.of("localCandidateId", "L1")));
                    stats.put("L1", new RTCStats(0, "local-candidate", "L1", Map.of("candidateType", "host")));
                }
                callback.onStatsDelivered(new RTCStatsReport(0, stats));
            });
        }

        @Override
        public void close() {
            peers.remove(id);
            if (channel != null) channel.close();
        }

        @Override
        public void dispose() {
        }
    }

    final class Channel extends DataChannel {
        final String label;
        volatile DataChannel.State state = DataChannel.State.CONNECTING;
        volatile DataChannel.Observer observer;
        volatile Channel remote;

        Channel(String label) {
            super(0L);
            this.label = label;
        }

        @Override
        public String label() {
            return label;
        }

        @Override
        public DataChannel.State state() {
            return state;
        }

        @Override
        public void registerObserver(DataChannel.Observer observer) {
            this.observer = observer;
        }

        @Override
        public void unregisterObserver() {
            observer = null;
        }

        void stateChanged() {
            DataChannel.Observer current = observer;
            if (current != null) current.onStateChange();
        }

        @Override
        public boolean send(DataChannel.Buffer buffer) {
            Channel other = remote;
            if (state != DataChannel.State.OPEN || other == null) return false;
            byte[] bytes = new byte[buffer.data.remaining()];
            buffer.data.duplicate().get(bytes);
            boolean binary = buffer.binary;
            events.execute(() -> {
                DataChannel.Observer current = other.observer;
                if (current != null && other.state == DataChannel.State.OPEN) {
                    current.onMessage(new DataChannel.Buffer(ByteBuffer.wrap(bytes), binary));
                }
            });
            return true;
        }

        @Override
        public void close() {
            if (state == DataChannel.State.CLOSED) return;
            state = DataChannel.State.CLOSED;
            Channel other = remote;
            events.execute(() -> {
                stateChanged();
                if (other != null && other.state != DataChannel.State.CLOSED) {
                    other.state = DataChannel.State.CLOSED;
                    other.stateChanged();
                }
            });
        }

        @Override
        public void dispose() {
        }
    }
}
