package app.browser;

import app.renbero.shared.online.BrowserReconnectGrantDirection;
import app.renbero.shared.online.BrowserReconnectResult;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

/**
 * Stores a reconnect grant for a known browser: the one this phone issued to it, or the one it
 * gave this phone. The reconnect id must be the browser's current one; a grant slot is written
 * once (the same grant again is DUPLICATE, another one CONFLICT).
 */
public final class GrantAction implements Function1<ChannelState, Pair<ChannelState, BrowserReconnectResult>> {
    public final BrowserReconnectRegistry registry;
    public final byte[] peer;
    public final long reconnectId;
    public final BrowserReconnectGrantDirection direction;
    public final BrowserReconnectGrant grant;
    public final byte[] encoded;

    public GrantAction(BrowserReconnectRegistry registry, byte[] peer, long reconnectId, BrowserReconnectGrantDirection direction,
            BrowserReconnectGrant grant, byte[] encoded) {
        this.registry = registry;
        this.peer = peer;
        this.reconnectId = reconnectId;
        this.direction = direction;
        this.grant = grant;
        this.encoded = encoded;
    }

    @Override
    public Pair<ChannelState, BrowserReconnectResult> invoke(ChannelState state) {
        // A bad peer gives the registry's invalid result before the state is read.
        if (!registry.isUsablePeer(peer)) {
            return BrowserReconnectRegistry.invalidResult(state);
        }
        String peerId = Hex.encode(peer);
        PeerEntry entry = state.peers.get(peerId);
        if (entry == null) {
            return new Pair<>(state, BrowserReconnectResult.MISSING);
        }
        // The order matters. A missing browser, a different reconnect id and disabled reconnects
        // are reported before the grant itself is checked.
        if (entry.reconnectId != reconnectId) {
            return new Pair<>(state, BrowserReconnectResult.STALE);
        }
        if (!entry.enabled) {
            return new Pair<>(state, BrowserReconnectResult.REVOKED);
        }
        boolean issued = direction == BrowserReconnectGrantDirection.ISSUED;
        byte[] local = registry.localIdentity;
        // An issued grant must have this phone as owner and the browser as peer; a received one is
        // the reverse.
        if (!(issued ? grant.matches(local, peer) : grant.matches(peer, local))) {
            return BrowserReconnectRegistry.invalidResult(state);
        }
        String value = Hex.encode(encoded);
        String stored = issued ? entry.outgoingGrant : entry.incomingGrant;
        // A written slot is never replaced, and only an identical encoding counts as DUPLICATE.
        if (stored != null) {
            return new Pair<>(state, stored.equals(value) ? BrowserReconnectResult.DUPLICATE : BrowserReconnectResult.CONFLICT);
        }
        // Enabled is always true here, since disabled entries returned earlier; updatedAt is kept
        // as it was.
        PeerEntry updated = new PeerEntry(entry.reconnectId, true, entry.grantedAt,
                issued ? value : entry.outgoingGrant, issued ? entry.incomingGrant : value);
        // The map is copied, so the incoming state stays unchanged.
        Map<String, PeerEntry> peers = new LinkedHashMap<>(state.peers);
        peers.put(peerId, updated);
        return new Pair<>(new ChannelState(state.updatedAt, peers, state.grants), BrowserReconnectResult.STORED);
    }
}
