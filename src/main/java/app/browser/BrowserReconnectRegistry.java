/*
 * Keeps, in one text record held by a ReconnectStore, the reconnect state this device shares with
 * other browsers: per-peer reconnect ids, enabled flags and grants in both directions, plus issued
 * grant tokens with expiry times. Every read and update locks store.key, parses the whole record
 * through loadState, and accepts it only if it re-serializes to identical text. Updates such as
 * tryReconnect, reconnect and revokePeer pass a function to runLocked, which applies it to the
 * loaded ChannelState and writes the result back only when that function reports STORED. Any
 * parse, write or read-back failure clears ready, after which loads return null and updates return
 * UNHEALTHY.
 */
package app.browser;

import app.renbero.browser.ReconnectStore;
import app.renbero.shared.online.BrowserReconnectGrantDirection;
import app.renbero.shared.online.BrowserReconnectResult;
import collections.ByteArrays;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import app.renbero.regex.StringUtils;
import kotlin.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class BrowserReconnectRegistry {
    public final ReconnectStore store;
    public final byte[] localIdentity;
    public final String localIdText;
    /**
     * Cleared by any failed load, write or update; only the constructor sets it to true, so once
     * false this instance stays unhealthy.
     */
    public boolean ready;

    public BrowserReconnectRegistry(ReconnectStore store, byte[] localIdentity) {
        byte[] local;
        this.store = store;
        // Copied before validation, so later changes to the caller's array can't alter the stored
        // identity or localIdText.
        local = Arrays.copyOf(localIdentity, localIdentity.length);
        if (!Hex.isValidKey(local)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        this.localIdentity = local;
        this.localIdText = Hex.encode(local);
        this.ready = true;
        // A new store starts with an empty state, so the first load finds a header.
        synchronized (store.key) {
            if (store.storage.read() == null) {
                store.storage.write(serialize(new ChannelState(0L, new LinkedHashMap<>(), new LinkedHashMap<>())));
            }
        }
    }

    /**
     * Pairs an unchanged state with INVALID; since runLocked writes only STORED results, an update
     * returning this leaves storage untouched.
     */
    public static Pair invalidResult(ChannelState state) {
        BrowserReconnectResult result = BrowserReconnectResult.INVALID;
        return new Pair(state, result);
    }

    public final BrowserReconnectResult tryReconnect(byte[] peerIdentity, long peerReconnectId, byte[] peerReconnectMac, byte[] peerIdentityPublicKey, byte[] peerSeedCircleHint, long clockExpiry, long clockReceivedAtMillis) {
        final byte[] identity;
        byte[] mac;
        byte[] key;
        byte[] hint;
        // All four arrays are copied before the lock is taken, so the action sees fixed values
        // even if the caller reuses its buffers.
        identity = Arrays.copyOf(peerIdentity, peerIdentity.length);
        mac = Arrays.copyOf(peerReconnectMac, peerReconnectMac.length);
        key = Arrays.copyOf(peerIdentityPublicKey, peerIdentityPublicKey.length);
        hint = Arrays.copyOf(peerSeedCircleHint, peerSeedCircleHint.length);
        return runLocked(new TryReconnectAction(this, identity, hint, key, mac, clockReceivedAtMillis, clockExpiry, peerReconnectId));
    }

    /**
     * Produces the canonical text: a header "R1|localId|updatedAt", one P line per peer sorted by
     * hex key, then one G line per grant sorted by owner key and then grant id, each line ending
     * in a newline. Because loadState compares its input against this output, any change to this
     * format makes existing stored text fail to load.
     */
    public final String serialize(ChannelState rawState) {
        StringBuilder builder = new StringBuilder();
        long j = rawState.updatedAt;
        builder.append("R1|" + this.localIdText + "|" + j + "\n");
        for (Map.Entry entry : (List<Map.Entry>) CollectionsKt.sortedWith((Iterable) rawState.peers.entrySet(), Map.Entry.comparingByKey())) {
            String key = (String) entry.getKey();
            PeerEntry value = (PeerEntry) entry.getValue();
            long reconnectId = value.reconnectId;
            String flag = value.enabled ? "1" : "0";
            String incoming = "-";
            String outgoing = value.outgoingGrant;
            // Absent grants are written as "-", which loadState turns back into null.
            if (outgoing == null) {
                outgoing = "-";
            }
            String incomingGrant = value.incomingGrant;
            if (incomingGrant != null) {
                incoming = incomingGrant;
            }
            builder.append("P|" + key + "|" + reconnectId + "|" + flag + "|" + value.grantedAt + "|" + outgoing + "|" + incoming + "\n");
        }
        // Grants sort by owner key first, then by grant id, so a grant owned by key "b" always
        // follows every grant owned by key "a".
        Comparator<Map.Entry<Pair<String, String>, GrantEntry>> byOwner = Comparator.comparing(e -> e.getKey().getFirst());
        for (Map.Entry entry : (List<Map.Entry>) CollectionsKt.sortedWith((Iterable) rawState.grants.entrySet(),
                byOwner.thenComparing(e -> e.getKey().getSecond()))) {
            Pair owner = (Pair) entry.getKey();
            GrantEntry grantEntry = (GrantEntry) entry.getValue();
            Object peer = owner.getFirst();
            String token = grantEntry.token;
            builder.append("G|" + peer + "|" + owner.getSecond() + "|" + token + "|" + grantEntry.expiresAt + "\n");
        }
        return builder.toString();
    }

    /**
     * Reports false when ready is already cleared or the state no longer loads; an exception here
     * also clears ready.
     */
    public final boolean isHealthy() {
        try {
            synchronized (this.store.key) {
                return this.ready && loadState() != null;
            }
        } catch (Exception e) {
            this.ready = false;
            return false;
        }
    }

    /**
     * Parses the stored state; the text is accepted only if it serializes back to exactly the same text.
     * Any malformed content marks the registry as not ready.
     */
    public final ChannelState loadState() {
        // Once ready is false the storage is not read again and null is returned at once.
        if (this.ready) {
            try {
                String encoded = this.store.storage.read();
                if (encoded == null) {
                    throw new IllegalArgumentException("Required value was null.");
                }
                // Text over 1048576 characters, or without the final newline every serialized line
                // carries, is rejected before splitting.
                if (encoded.length() > 1048576 || !encoded.endsWith("\n")) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                // The final newline is dropped first so splitting does not yield a trailing empty
                // record.
                List line = StringUtils.split(encoded.substring(0, encoded.length() - 1), new char[]{'\n'}, 0, 6);
                List header = StringUtils.split((CharSequence) line.get(0), new char[]{'|'}, 0, 6);
                // The header must name this registry's own identity, so a record written for
                // another local identity does not load.
                if (header.size() != 3 || !Objects.equals(header.get(0), "R1") || !Objects.equals(header.get(1), this.localIdText)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                final long updatedAt = Hex.parseLong((String) header.get(2));
                final LinkedHashMap peers = new LinkedHashMap<>();
                final LinkedHashMap grants = new LinkedHashMap<>();
                final Iterator iterator = line.subList(1, line.size()).iterator();
                final byte[] prefix = BrowserNativeSignals.RECONNECT_GRANT_PREFIX;
                final byte[] local = this.localIdentity;
                while (iterator.hasNext()) {
                    List fields = StringUtils.split((String) iterator.next(), new char[]{'|'}, 0, 6);
                    String tp = (String) fields.get(0);
                    // P lines need exactly 7 fields and at most 256 peers load; each key must
                    // decode to 32 bytes, pass the key check, differ from the local identity and
                    // appear only once.
                    if (Objects.equals(tp, "P")) {
                        // Peer record
                        if (fields.size() != 7 || peers.size() >= 256) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        final String key = (String) fields.get(1);
                        if (!isUsablePeer(Hex.decodeExact(32, key)) || peers.containsKey(key)) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        final long reconnectId = Hex.parseLong((String) fields.get(2));
                        // Reconnect ids must lie in 1..2147483647; zero, negatives and values from
                        // 2^31 upward are refused.
                        if (1L > reconnectId || reconnectId >= 2147483648L) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        if (!Objects.equals(fields.get(3), "1") && !Objects.equals(fields.get(3), "0")) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        final boolean enabled = Objects.equals(fields.get(3), "1");
                        final long grantedAt = Hex.parseLong((String) fields.get(4));
                        // A grant time later than the header's updatedAt is refused.
                        if (grantedAt > updatedAt) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        String outgoing = (String) fields.get(5);
                        if (Objects.equals(outgoing, "-")) {
                            outgoing = null;
                        }
                        String incoming = (String) fields.get(6);
                        if (Objects.equals(incoming, "-")) {
                            incoming = null;
                        }
                        // A disabled peer must carry grantedAt 0 and "-" for both grants, the
                        // shape revokePeer writes.
                        if (!enabled && (grantedAt != 0L || outgoing != null || incoming != null)) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        if (outgoing != null) {
                            // A grant token is 117 bytes: the 5-byte prefix, then slices 5–21,
                            // 21–53, 53–85 and 85–117 handed to BrowserReconnectGrant; a wrong
                            // prefix or a constructor rejection both fail the load.
                            byte[] raw = Hex.decodeExact(117, outgoing);
                            BrowserReconnectGrant token;
                            if (raw.length == 117 && Arrays.equals(ByteArrays.copyRange(0, 5, raw), prefix)) {
                                try {
                                    token = new BrowserReconnectGrant(ByteArrays.copyRange(5, 21, raw), ByteArrays.copyRange(21, 53, raw),
                                            ByteArrays.copyRange(53, 85, raw), ByteArrays.copyRange(85, 117, raw));
                                } catch (IllegalArgumentException e) {
                                    token = null;
                                }
                            } else {
                                token = null;
                            }
                            if (token == null) {
                                throw new IllegalArgumentException("Required value was null.");
                            }
                            // The outgoing grant must match with the local identity first and the
                            // peer second; the incoming check below swaps the two.
                            if (!token.matches(local, Hex.decodeExact(key.length() / 2, key))) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                        }
                        if (incoming != null) {
                            byte[] raw = Hex.decodeExact(117, incoming);
                            BrowserReconnectGrant token;
                            if (raw.length == 117 && Arrays.equals(ByteArrays.copyRange(0, 5, raw), prefix)) {
                                try {
                                    token = new BrowserReconnectGrant(ByteArrays.copyRange(5, 21, raw), ByteArrays.copyRange(21, 53, raw),
                                            ByteArrays.copyRange(53, 85, raw), ByteArrays.copyRange(85, 117, raw));
                                } catch (IllegalArgumentException e) {
                                    token = null;
                                }
                            } else {
                                token = null;
                            }
                            if (token == null) {
                                throw new IllegalArgumentException("Required value was null.");
                            }
                            // Reverse direction: peer identity first, local identity second.
                            if (!token.matches(Hex.decodeExact(key.length() / 2, key), local)) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                        }
                        peers.put(key, new PeerEntry(reconnectId, enabled, grantedAt, outgoing, incoming));
                    } else if (Objects.equals(tp, "G")) {
                        // Grant record
                        if (fields.size() != 5 || grants.size() >= 4096) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        // G lines need exactly 5 fields and at most 4096 load in total; the owner
                        // must already have appeared as a P line, which the canonical order
                        // guarantees since all P lines precede G lines, and it must be enabled
                        // with an outgoing grant.
                        Object owner = peers.get(fields.get(1));
                        if (owner == null) {
                            throw new IllegalArgumentException("Required value was null.");
                        }
                        PeerEntry peer = (PeerEntry) owner;
                        if (!peer.enabled || peer.outgoingGrant == null) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        // A grant id is 16 bytes and may not be all zeros.
                        final byte[] grantId = Hex.decodeExact(16, (String) fields.get(2));
                        boolean nonZero = false;
                        for (byte value : grantId) {
                            if (value != 0) {
                                nonZero = true;
                                break;
                            }
                        }
                        if (!nonZero) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        // The token field must decode to 32 bytes that pass the key check.
                        if (!Hex.isValidKey(Hex.decodeExact(32, (String) fields.get(3)))) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        final Pair key = new Pair(fields.get(1), fields.get(2));
                        if (grants.containsKey(key)) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        // At most 64 grants per peer
                        int count = 0;
                        // The count is taken before insertion, so the 65th grant for one owner
                        // fails.
                        for (Object existing : grants.keySet()) {
                            if (Objects.equals(((Pair) existing).getFirst(), fields.get(1))) {
                                count++;
                            }
                        }
                        if (count >= 64) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        final long expiresAt = Hex.parseLong((String) fields.get(4));
                        // With updatedAt 1000, expiry values from 1 to 96000 load; zero, negatives
                        // and anything past 95000 beyond updatedAt are refused.
                        if (expiresAt <= 0L || expiresAt > 95000L + updatedAt) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        grants.put(key, new GrantEntry(expiresAt, (String) fields.get(3)));
                    } else {
                        // Unknown record types are treated like any other malformed input, and the
                        // catch below clears ready.
                        throw new IllegalStateException("Unknown record");
                    }
                }
                ChannelState loaded = new ChannelState(updatedAt, peers, grants);
                // The round trip rejects anything not in canonical form, such as peers out of key
                // order or grants listed out of owner and id order.
                if (!Objects.equals(serialize(loaded), encoded)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                return loaded;
            } catch (Exception e) {
                // Every failure leads here, so one bad record disables the registry instead of
                // giving a partial state.
                this.ready = false;
            }
        }
        return null;
    }

    /**
     * Runs the update under the store lock; any failure marks the registry as not ready.
     */
    public final BrowserReconnectResult runLocked(Function1 owner) {
        try {
            ReconnectStore store = this.store;
            synchronized (store.key) {
                // The update runs on the current state; a STORED result is written and must read
                // back unchanged, otherwise reconnecting is disabled.
                ChannelState state = loadState();
                if (state == null) {
                    return BrowserReconnectResult.UNHEALTHY;
                }
                // The function returns the new state with a result; for any result other than
                // STORED the new state is discarded.
                Pair pair = (Pair) owner.invoke(state);
                BrowserReconnectResult result = (BrowserReconnectResult) pair.getSecond();
                if (result == BrowserReconnectResult.STORED) {
                    String serialized = serialize((ChannelState) pair.getFirst());
                    // The read-back catches a store that accepts a write but then holds different
                    // text.
                    if (!store.storage.write(serialized) || !Objects.equals(store.storage.read(), serialized)) {
                        this.ready = false;
                        return BrowserReconnectResult.UNHEALTHY;
                    }
                }
                return result;
            }
        } catch (Exception e) {
            // Exceptions thrown by the update function also land here and disable the registry.
            this.ready = false;
            return BrowserReconnectResult.UNHEALTHY;
        }
    }

    /**
     * Returns null for an unreadable state, an invalid or local identity, or an unknown peer;
     * otherwise the stored entry with its grants decoded from hex.
     */
    public final BrowserReconnectPeer findPeer(byte[] peerIdentity) {
        final byte[] identity = Arrays.copyOf(peerIdentity, peerIdentity.length);
        try {
            synchronized (this.store.key) {
                ChannelState loaded;
                String idText;
                PeerEntry entry;
                byte[] ik;
                byte[] sh;
                loaded = loadState();
                if (loaded == null) return null;
                if (!Hex.isValidKey(identity)) return null;
                if (Arrays.equals(identity, this.localIdentity)) return null;
                idText = Hex.encode(identity);
                entry = (PeerEntry) loaded.peers.get(idText);
                if (entry == null) {
                    return null;
                }
                // Each grant stays null when the peer has none in that direction.
                ik = entry.outgoingGrant != null ? Hex.decode(entry.outgoingGrant) : null;
                sh = entry.incomingGrant != null ? Hex.decode(entry.incomingGrant) : null;
                return new BrowserReconnectPeer(identity, entry.reconnectId, entry.enabled, ik, sh);
            }
        } catch (Exception e) {
            this.ready = false;
        }
        return null;
    }

    /**
     * The token is encoded before locking and GrantAction receives that same array, which is wiped
     * as soon as runLocked returns, so the action must not keep it.
     */
    public final BrowserReconnectResult reconnect(byte[] peerIdentity, long peerReconnectId, BrowserReconnectGrantDirection direction, BrowserReconnectGrant token) {
        final byte[] identity = Arrays.copyOf(peerIdentity, peerIdentity.length);
        byte[] encoded = BrowserNativeSignals.encodeGrant(token);
        try {
            return runLocked(new GrantAction(this, identity, peerReconnectId, direction, token, encoded));
        } finally {
            // The encoded token is zeroed once the update has run.
            ByteArrays.wipe(encoded);
        }
    }

    /** Turns reconnects off for a browser: its grants and the signals taken from it are dropped. */
    public final BrowserReconnectResult revokePeer(byte[] peerIdentity, long now) {
        final byte[] identity = Arrays.copyOf(peerIdentity, peerIdentity.length);
        // An unknown peer gives MISSING and nothing is written.
        return runLocked(state -> {
            String key = Hex.encode(identity);
            PeerEntry entry = ((ChannelState) state).peers.get(key);
            if (entry == null) return new Pair(state, BrowserReconnectResult.MISSING);
            LinkedHashMap peers = new LinkedHashMap<>(((ChannelState) state).peers);
            // The entry keeps its reconnectId but becomes disabled with grantedAt 0 and no grants,
            // the only disabled shape loadState accepts.
            peers.put(key, new PeerEntry(entry.reconnectId, false, 0L, null, null));
            // Grants owned by this peer are dropped, since loadState refuses grants whose owner is
            // disabled.
            LinkedHashMap grants = new LinkedHashMap<>();
            for (Map.Entry<Pair<String, String>, GrantEntry> e : ((ChannelState) state).grants.entrySet()) {
                if (!e.getKey().getFirst().equals(key)) grants.put(e.getKey(), e.getValue());
            }
            // Math.max keeps updatedAt from moving backwards: with updatedAt 500 and now 300 it
            // stays 500.
            return new Pair(new ChannelState(Math.max(((ChannelState) state).updatedAt, now), peers, grants), BrowserReconnectResult.STORED);
        });
    }

    /** Every known browser, or null when the state can't be read. */
    public final List<BrowserReconnectPeer> peers() {
        // Each stored key goes through findPeer, which reloads the state under the same reentrant
        // lock; keys it rejects are skipped, and the order follows the stored text, sorted by hex
        // key.
        synchronized (this.store.key) {
            ChannelState loaded = loadState();
            if (loaded == null) return null;
            List<BrowserReconnectPeer> peers = new ArrayList<>();
            for (Map.Entry<String, PeerEntry> entry : loaded.peers.entrySet()) {
                BrowserReconnectPeer peer = findPeer(Hex.decode(entry.getKey()));
                if (peer != null) peers.add(peer);
            }
            return peers;
        }
    }

    /**
     * Also used by loadState to vet every stored peer key.
     */
    public final boolean isUsablePeer(byte[] identity) {
        return Hex.isValidKey(identity) && !Arrays.equals(identity, this.localIdentity);
    }

    @Override
    public final String toString() {
        // The string form carries no identity bytes.
        return "BrowserReconnectRegistry(<redacted>)";
    }
}
