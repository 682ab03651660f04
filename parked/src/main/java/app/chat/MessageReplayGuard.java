/*
 * Reconciles a message or grant that arrives for an id with what is already stored, following the
 * path chosen by the constructor used. Variants 0 and 1 take the stored ChatMessage for an id, or
 * null. They return it unchanged, build a new one from the captured fields, or throw when the
 * stored copy differs; variant 0 handles incoming messages and variant 1 outgoing ones. Variant 2
 * takes a browser ChannelState and returns a ResultPair of the resulting state and a
 * BrowserReconnectResult. It gets there by checking the peer key, the generation, validity, the
 * grant signature and any grant already stored.
 */
package app.chat;

import app.renbero.shared.online.BrowserReconnectGrantDirection;
import app.renbero.shared.online.BrowserReconnectResult;
import app.renbero.ui.model.DeliveryRoute;
import app.renbero.ui.model.DeliveryStatus;

import app.browser.BrowserReconnectRegistry;
import app.browser.ChannelState;
import app.browser.PeerEntry;

import checks.NullChecks;

import collections.ByteArrays;

import core.ResultPair;

import envelope.CircleContentEnvelopeStore;

import app.circle.ValueFormatter;

import functions.UnaryFunction;

import app.renbero.regex.StringUtils2;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MessageReplayGuard implements UnaryFunction {
    /**
     * Set by the constructor: 0 and 1 by the two message constructors, 2 by the registry
     * constructor; apply reads the shared fields below differently for each variant.
     */
    public final int variant;
    /**
     * Fields are shared across variants: owner holds expiresAt or the registry, content the text
     * or peer key, stamp the timestamp or generation, detail the reply id or grant direction,
     * handle the message id or envelope store, and extra the peer hex or grant bytes.
     */
    public final Object owner;
    public final Serializable content;
    public final long stamp;
    public final Object detail;
    public final Object handle;
    public final Serializable extra;

    /**
     * Takes the same message inputs as the next constructor in another order, but selects the
     * incoming-message path.
     */
    public MessageReplayGuard(Long expiresAt, String text, String replyToMessageIdHex, String messageIdHex, long timestamp, String peerHex) {
        this.variant = 0;
        this.owner = expiresAt;
        this.content = text;
        this.detail = replyToMessageIdHex;
        this.handle = messageIdHex;
        this.stamp = timestamp;
        this.extra = peerHex;
    }

    public MessageReplayGuard(String text, long timestamp, String replyToMessageIdHex, String messageIdHex, String peerHex, Long expiresAt) {
        this.variant = 1;
        this.content = text;
        this.stamp = timestamp;
        this.detail = replyToMessageIdHex;
        this.handle = messageIdHex;
        this.extra = peerHex;
        this.owner = expiresAt;
    }

    public MessageReplayGuard(BrowserReconnectRegistry browserReconnectRegistry, byte[] peerKey, long generation, BrowserReconnectGrantDirection browserReconnectGrantDirection, CircleContentEnvelopeStore contentEnvelopeStore, byte[] grant) {
        this.variant = 2;
        this.owner = browserReconnectRegistry;
        this.content = peerKey;
        this.stamp = generation;
        this.detail = browserReconnectGrantDirection;
        this.handle = contentEnvelopeStore;
        this.extra = grant;
    }

    @Override
    public final Object apply(Object obj) {
        BrowserReconnectResult failure;
        String grant;
        String storedGrant;
        PeerEntry updatedEntry;
        Map updatedPeers;
        int variant = this.variant;
        boolean revoked = false;
        if (variant == 0) {
            ChatMessage chatMessage = (ChatMessage) obj;
            Long expiresAt = (Long) this.owner;
            // An expired message yields null before any comparison, so an expired duplicate never
            // throws; an expiresAt equal to the current time already counts as expired.
            if (expiresAt != null && expiresAt.longValue() <= System.currentTimeMillis()) {
                return null;
            }
            String text = (String) this.content;
            String replyToMessageIdHex = (String) this.detail;
            // An existing record matches only if it is incoming, with equal text and a matching
            // reply id; the timestamp is not compared here, unlike on the outgoing path.
            if (chatMessage != null && (chatMessage.outgoing || !NullChecks.equal(chatMessage.text, text) || !StringUtils2.matches(chatMessage.replyToMessageIdHex, replyToMessageIdHex))) {
                throw new IllegalArgumentException("LAN message id replayed with different content");
            }
            if (chatMessage == null) {
                // New incoming records are stored as Delivered on the Direct route, with the
                // message id placed in two fields.
                return new ChatMessage((String) this.handle, text, false, this.stamp, (String) this.extra, null, null, true, true, DeliveryStatus.Delivered, (String) this.handle, replyToMessageIdHex, expiresAt, DeliveryRoute.Direct, 96);
            }
            return chatMessage;
        } else if (variant == 1) {
            ChatMessage chatMessage = (ChatMessage) obj;
            String text = (String) this.content;
            String replyToMessageIdHex = (String) this.detail;
            // Outgoing duplicates must also carry the same timestamp; this variant does not check
            // expiry at all.
            if (chatMessage != null && (!chatMessage.outgoing || !NullChecks.equal(chatMessage.text, text) || chatMessage.timestampMs != this.stamp || !StringUtils2.matches(chatMessage.replyToMessageIdHex, replyToMessageIdHex))) {
                throw new IllegalArgumentException("LAN outgoing message id replayed with different content");
            }
            if (chatMessage == null) {
                // New outgoing records start as Queued, carrying the captured expiry unchanged.
                return new ChatMessage((String) this.handle, text, true, this.stamp, (String) this.extra, null, null, true, true, DeliveryStatus.Queued, (String) this.handle, replyToMessageIdHex, (Long) this.owner, DeliveryRoute.Direct, 96);
            }
            return chatMessage;
        } else {
            ChannelState state = (ChannelState) obj;
            NullChecks.checkParameter(state, "state");
            byte[] peerKey = (byte[]) this.content;
            BrowserReconnectRegistry browserReconnectRegistry = (BrowserReconnectRegistry) this.owner;
            // A peer key the registry does not accept is rejected before any state lookup.
            if (!browserReconnectRegistry.accepts(peerKey)) {
                return BrowserReconnectRegistry.rejected(state);
            }
            // Peer entries are keyed by the peer key bytes joined into a string, using the same
            // formatter setting that is later used for the grant bytes.
            String peerId = ByteArrays.join(peerKey, new ValueFormatter(15));
            Map peers = state.peers;
            PeerEntry peerEntry = (PeerEntry) peers.get(peerId);
            if (peerEntry == null) {
                return new ResultPair(state, BrowserReconnectResult.MISSING);
            }
            long generation = this.stamp;
            // A generation mismatch takes precedence over invalidity: an entry with a different
            // generation reports STALE even if it is also invalid, and only a matching but invalid
            // entry reports REVOKED.
            if (peerEntry.generation != generation) {
                failure = BrowserReconnectResult.STALE;
            } else {
                if (!peerEntry.valid) {
                    revoked = true;
                }
                failure = revoked ? BrowserReconnectResult.REVOKED : null;
            }
            if (failure != null) {
                return new ResultPair(state, failure);
            }
            BrowserReconnectGrantDirection issuedDirection = BrowserReconnectGrantDirection.ISSUED;
            BrowserReconnectGrantDirection direction = (BrowserReconnectGrantDirection) this.detail;
            CircleContentEnvelopeStore contentEnvelopeStore = (CircleContentEnvelopeStore) this.handle;
            byte[] localKey = browserReconnectRegistry.localKey;
            // the signing order depends on which side issued the grant
            boolean verified = direction == issuedDirection ? contentEnvelopeStore.verify(localKey, peerKey) : contentEnvelopeStore.verify(peerKey, localKey);
            BrowserReconnectResult outcome;
            if (!verified) {
                return BrowserReconnectRegistry.rejected(state);
            }
            ValueFormatter formatter = new ValueFormatter(15);
            byte[] grantBytes = (byte[]) this.extra;
            // Both directions format the grant the same way; they differ only in which stored
            // field the grant is compared against and written to.
            if (direction == issuedDirection) {
                grant = ByteArrays.join(grantBytes, formatter);
                storedGrant = peerEntry.issuedGrant;
            } else {
                grant = ByteArrays.join(grantBytes, formatter);
                storedGrant = peerEntry.receivedGrant;
            }
            // A grant already stored for that direction is never overwritten: an equal one reports
            // DUPLICATE, a different one CONFLICT, and the state is returned unchanged.
            if (storedGrant != null) {
                if (storedGrant.equals(grant)) {
                    outcome = BrowserReconnectResult.DUPLICATE;
                } else {
                    outcome = BrowserReconnectResult.CONFLICT;
                }
                return new ResultPair(state, outcome);
            }
            if (direction == issuedDirection) {
                updatedEntry = PeerEntry.copy(peerEntry, grant, null, 23);
            } else {
                updatedEntry = PeerEntry.copy(peerEntry, null, grant, 15);
            }
            // The input peer map is never mutated; the LinkedHashMap copy keeps the existing
            // entries and replaces the entry for this peer.
            if (peers.isEmpty()) {
                updatedPeers = Collections.singletonMap(peerId, updatedEntry);
                NullChecks.checkValue(updatedPeers, "singletonMap(...)");
            } else {
                LinkedHashMap linkedHashMap = new LinkedHashMap(peers);
                linkedHashMap.put(peerId, updatedEntry);
                updatedPeers = linkedHashMap;
            }
            // Only a newly stored grant produces a new state together with STORED.
            ChannelState updatedState = ChannelState.copy(state, 0L, updatedPeers, null, 5);
            return new ResultPair(updatedState, BrowserReconnectResult.STORED);
        }
    }
}
