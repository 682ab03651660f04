package app.browser;

import java.util.Map;

import kotlin.Pair;

/**
 * The stored reconnect state: when it last changed, the known browsers by hex identity, and the
 * reconnect signals already taken, by (hex identity, hex signal id).
 */
public final class ChannelState {
    public final long updatedAt;
    public final Map<String, PeerEntry> peers;
    public final Map<Pair<String, String>, GrantEntry> grants;

    /**
     * The maps are held as given. Actions build new maps for a new state instead of changing
     * these.
     */
    public ChannelState(long updatedAt, Map<String, PeerEntry> peers, Map<Pair<String, String>, GrantEntry> grants) {
        this.updatedAt = updatedAt;
        this.peers = peers;
        this.grants = grants;
    }
}
