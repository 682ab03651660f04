package app.browser;

import app.renbero.shared.online.BrowserReconnectResult;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

/**
 * Records a browser newly linked at [time]: its entry starts over under the next reconnect id,
 * without grants, and the signals taken from it are forgotten. A browser whose entry is still
 * enabled is DUPLICATE; one seen under another reconnect id than [expectedId] is STALE.
 */
public final class PeerEstablishTask implements Function1<ChannelState, Pair<ChannelState, BrowserReconnectResult>> {
    public final BrowserReconnectRegistry registry;
    public final byte[] peer;
    public final long time;
    public final long expectedId;

    public PeerEstablishTask(BrowserReconnectRegistry registry, byte[] peer, long time, long expectedId) {
        this.registry = registry;
        this.peer = peer;
        this.time = time;
        this.expectedId = expectedId;
    }

    @Override
    public Pair<ChannelState, BrowserReconnectResult> invoke(ChannelState state) {
        if (!registry.isUsablePeer(peer) || time < 0L || time >= 9007199254645992L) {
            return BrowserReconnectRegistry.invalidResult(state);
        }
        String peerId = Hex.encode(peer);
        PeerEntry existing = state.peers.get(peerId);
        if (existing == null && state.peers.size() >= 256) {
            return new Pair<>(state, BrowserReconnectResult.CAPACITY);
        }
        if (existing != null && existing.enabled) {
            return new Pair<>(state, BrowserReconnectResult.DUPLICATE);
        }
        long previous = existing != null ? existing.reconnectId : 0L;
        if (previous != expectedId) {
            return new Pair<>(state, BrowserReconnectResult.STALE);
        }
        if (previous + 1L >= 2147483648L) {
            return new Pair<>(state, BrowserReconnectResult.CAPACITY);
        }
        Map<String, PeerEntry> peers = new LinkedHashMap<>(state.peers);
        peers.put(peerId, new PeerEntry(previous + 1L, true, time, null, null));
        Map<Pair<String, String>, GrantEntry> grants = new LinkedHashMap<>();
        for (Map.Entry<Pair<String, String>, GrantEntry> entry : state.grants.entrySet()) {
            if (!entry.getKey().getFirst().equals(peerId)) {
                grants.put(entry.getKey(), entry.getValue());
            }
        }
        return new Pair<>(new ChannelState(Math.max(state.updatedAt, time), peers, grants), BrowserReconnectResult.STORED);
    }
}
