package app.browser;

import app.renbero.shared.online.BrowserReconnectResult;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

/**
 * Takes one reconnect signal from a known browser at most once: the signal (its 16-byte id,
 * signed by [signerKey], ending at [expiresAt]) is recorded with the SHA-256 of its ciphertext
 * until its window ends. The same signal again is DUPLICATE; another one under the same id is
 * CONFLICT.
 */
public final class TryReconnectAction implements Function1<ChannelState, Pair<ChannelState, BrowserReconnectResult>> {
    public final BrowserReconnectRegistry registry;
    public final byte[] peer;
    public final byte[] signalId;
    public final byte[] signerKey;
    public final byte[] digest;
    public final long receivedAt;
    public final long expiresAt;
    public final long reconnectId;

    public TryReconnectAction(BrowserReconnectRegistry registry, byte[] peer, byte[] signalId, byte[] signerKey, byte[] digest,
            long receivedAt, long expiresAt, long reconnectId) {
        this.registry = registry;
        this.peer = peer;
        this.signalId = signalId;
        this.signerKey = signerKey;
        this.digest = digest;
        this.receivedAt = receivedAt;
        this.expiresAt = expiresAt;
        this.reconnectId = reconnectId;
    }

    @Override
    public Pair<ChannelState, BrowserReconnectResult> invoke(ChannelState state) {
        // The signer must be the browser itself. The window must end after receipt and at most
        // 95000 later: received at 1000, an expiry of 96000 passes and 96001 fails.
        if (!registry.isUsablePeer(peer) || !Arrays.equals(peer, signerKey) || signalId.length != 16
                || Arrays.equals(signalId, new byte[16]) || !Hex.isValidKey(digest)
                || expiresAt <= receivedAt || expiresAt > receivedAt + 95000L) {
            return BrowserReconnectRegistry.invalidResult(state);
        }
        String peerId = Hex.encode(peer);
        PeerEntry entry = state.peers.get(peerId);
        // Only a browser this phone has issued a grant to can have a signal taken.
        if (entry == null || entry.outgoingGrant == null) {
            return new Pair<>(state, BrowserReconnectResult.MISSING);
        }
        if (entry.reconnectId != reconnectId) {
            return new Pair<>(state, BrowserReconnectResult.STALE);
        }
        if (!entry.enabled) {
            return new Pair<>(state, BrowserReconnectResult.REVOKED);
        }
        Pair<String, String> key = new Pair<>(peerId, Hex.encode(signalId));
        String token = Hex.encode(digest);
        // Signals whose window has ended are dropped; they can't be opened again.
        Map<Pair<String, String>, GrantEntry> grants = new LinkedHashMap<>();
        // Only live entries are counted, so the caps apply after expired signals are dropped, and
        // an expired entry under the same key is treated as new.
        int forPeer = 0;
        for (Map.Entry<Pair<String, String>, GrantEntry> e : state.grants.entrySet()) {
            if (e.getValue().expiresAt > receivedAt) {
                grants.put(e.getKey(), e.getValue());
                if (e.getKey().getFirst().equals(peerId)) forPeer++;
            }
        }
        GrantEntry seen = grants.get(key);
        if (seen != null) {
            // Rejections return the original state, so the pruning above is kept only on STORED.
            return new Pair<>(state, seen.token.equals(token) ? BrowserReconnectResult.DUPLICATE : BrowserReconnectResult.CONFLICT);
        }
        // Allows at most 64 live signals per browser and 4096 in all.
        if (forPeer >= 64 || grants.size() >= 4096) {
            return new Pair<>(state, BrowserReconnectResult.CAPACITY);
        }
        grants.put(key, new GrantEntry(expiresAt, token));
        // updatedAt never goes backward when a signal arrives with an earlier receive time.
        return new Pair<>(new ChannelState(Math.max(state.updatedAt, receivedAt), state.peers, grants), BrowserReconnectResult.STORED);
    }
}
