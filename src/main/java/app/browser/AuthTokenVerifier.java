/*
 * Tracks whether one owner and peer pair holds a reconnect grant in a BrowserReconnectRegistry,
 * and issues or accepts grant payloads once it does. The constructor copies and checks both keys
 * and records the registry timestamp as initialSeq. acknowledge may then mark that timestamp
 * pending, and tryIssue sets grantSeq either from the pending value or by running a
 * BrowserEnvelopeHandler under the registry lock. currentGrant gates issueGrant and redeem: it
 * returns the registry record only while this object is not revoked and the record is trusted with
 * a timestamp equal to grantSeq.
 */
package app.browser;

import app.signaling.BrowserEnvelopeHandler;

import java.util.List;

import app.renbero.shared.online.BrowserReconnectGrantDirection;
import app.renbero.shared.online.BrowserReconnectResult;

import java.util.Arrays;

public final class AuthTokenVerifier {
    public final BrowserReconnectRegistry registry;
    public final byte[] peer;
    public final byte[] owner;
    public final H6.c_2 random;
    /**
     * Registry timestamp for the peer at construction, or 0 when the registry had no record.
     */
    public final long initialSeq;
    public Long pendingSeq;
    /**
     * Set only by tryIssue and never cleared, so once it is set acknowledge always refuses.
     */
    public Long grantSeq;
    public boolean revoked;
    /**
     * The grant is checked against the registry on every call. With grantSeq 5, a record whose
     * timestamp has moved to 6, or that is no longer trusted, yields null.
     */
    public final BrowserReconnectPeer currentGrant() {
        if (this.revoked) {
            return null;
        }
        if (this.grantSeq == null) {
            return null;
        }
        BrowserReconnectPeer browserReconnectState = this.registry.findPeer(this.peer);
        if (browserReconnectState != null && browserReconnectState.trusted && browserReconnectState.timestamp == this.grantSeq.longValue()) {
            return browserReconnectState;
        }
        return null;
    }

    public final BrowserReconnectGrant issueGrant() {
        BrowserReconnectPeer browserReconnectState = this.currentGrant();
        if (browserReconnectState == null) {
            return null;
        }
        // An existing primary payload on the record is returned as is, so repeated calls do not
        // make new grants.
        BrowserReconnectGrant browserReconnectGrant = browserReconnectState.parsePrimaryPayload();
        if (browserReconnectGrant != null) {
            return browserReconnectGrant;
        }
        Integer size = 16;
        // A fresh grant uses 16 bytes for its id and 32 for its secret, both taken from random.c.
        byte[] idBytes = (byte[]) this.random.c(size);
        byte[] secretBytes = (byte[]) this.random.c(32);
        BrowserReconnectGrant browserReconnectGrant2;
        try {
            browserReconnectGrant2 = new BrowserReconnectGrant(idBytes, this.owner, this.peer, secretBytes);
        }
        finally {
            // The finally block passes both arrays to t6.l_2.o even when the BrowserReconnectGrant
            // constructor throws.
            t6.l_2.o(idBytes);
            t6.l_2.o(secretBytes);
        }
        BrowserReconnectResult browserReconnectResult = this.registry.reconnect(this.peer, browserReconnectState.timestamp, BrowserReconnectGrantDirection.ISSUED, browserReconnectGrant2);
        // STORED and DUPLICATE both count as success. The record is then read again, so a
        // timestamp change since the first read returns null, and the grant returned is the one
        // parsed from the registry, not the local one.
        if (List.of(new BrowserReconnectResult[]{BrowserReconnectResult.STORED, BrowserReconnectResult.DUPLICATE}).contains(browserReconnectResult) && (browserReconnectState = this.currentGrant()) != null) {
            return browserReconnectState.parsePrimaryPayload();
        }
        return null;
    }

    public final boolean redeem(byte[] encoded) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(encoded, "encoded");
        BrowserReconnectPeer browserReconnectState = this.currentGrant();
        if (browserReconnectState == null) {
            return false;
        }
        BrowserReconnectGrant circleContentEnvelopeStore = null;
        // A 5-byte prefix followed by the four grant fields.
        if (encoded.length == 117 && Arrays.equals(t6.l_2.l(0, 5, encoded), BrowserNativeSignals.RECONNECT_GRANT_PREFIX)) {
            try {
                BrowserReconnectGrant browserReconnectGrant = new BrowserReconnectGrant(t6.l_2.l(5, 21, encoded), t6.l_2.l(21, 53, encoded), t6.l_2.l(53, 85, encoded), t6.l_2.l(85, 117, encoded));
                circleContentEnvelopeStore = browserReconnectGrant;
            } catch (IllegalArgumentException illegalArgumentException) {
                circleContentEnvelopeStore = null;
            }
        }
        if (circleContentEnvelopeStore == null) {
            return false;
        }
        // The decoded grant must match this object's peer and owner before anything is stored.
        if (!circleContentEnvelopeStore.matches(this.peer, this.owner)) {
            return false;
        }
        // Stored with direction RECEIVED at the record's current timestamp. As in issueGrant,
        // DUPLICATE is accepted, and the grant must still be current afterwards.
        BrowserReconnectResult browserReconnectResult = this.registry.reconnect(this.peer, browserReconnectState.timestamp, BrowserReconnectGrantDirection.RECEIVED, circleContentEnvelopeStore);
        return List.of(new BrowserReconnectResult[]{BrowserReconnectResult.STORED, BrowserReconnectResult.DUPLICATE}).contains(browserReconnectResult) && this.currentGrant() != null;
    }

    /**
     * Accepted only before a grant exists, only for initialSeq, and only when the registry record
     * at that timestamp is trusted and both payloads parse. Calling it again just sets pendingSeq
     * to the same value.
     */
    public final boolean acknowledge(long seq) {
        if (this.revoked) {
            return false;
        }
        if (this.grantSeq != null) {
            return false;
        }
        if (seq != this.initialSeq) {
            return false;
        }
        BrowserReconnectPeer browserReconnectState = this.registry.findPeer(this.peer);
        if (browserReconnectState != null && browserReconnectState.trusted && browserReconnectState.timestamp == seq && browserReconnectState.parsePrimaryPayload() != null && browserReconnectState.parseSecondaryPayload() != null) {
            this.pendingSeq = seq;
            return true;
        }
        return false;
    }

    /**
     * Both flags must be true. If grantSeq is already set, only the final currentGrant check runs.
     */
    public final boolean tryIssue(long time, boolean allowed, boolean confirmed) {
        if (this.revoked) {
            return false;
        }
        if (!allowed) {
            return false;
        }
        if (!confirmed) {
            return false;
        }
        if (this.grantSeq == null) {
            Long pending = this.pendingSeq;
            if (pending != null) {
                long pendingValue = pending.longValue();
                BrowserReconnectPeer browserReconnectState = this.registry.findPeer(this.peer);
                // The registry is checked again as in acknowledge, because the record may have
                // changed between the two calls.
                if (browserReconnectState == null || !browserReconnectState.trusted || browserReconnectState.timestamp != pendingValue || browserReconnectState.parsePrimaryPayload() == null || browserReconnectState.parseSecondaryPayload() == null) {
                    return false;
                }
                this.grantSeq = pendingValue;
            } else {
                // The handler gets its own copy of the peer, not the field that revoke later
                // passes to t6.l_2.o.
                byte[] peerCopy = Arrays.copyOf(this.peer, this.peer.length);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(peerCopy, "copyOf(...)");
                // Only STORED is accepted here, unlike issueGrant and redeem, where DUPLICATE also
                // passes.
                if (this.registry.runLocked(new BrowserEnvelopeHandler(this.registry, peerCopy, time)) != BrowserReconnectResult.STORED) {
                    return false;
                }
                // With no record at construction, initialSeq is 0 and grantSeq becomes 1. The
                // currentGrant check below confirms the registry really holds that timestamp.
                this.grantSeq = this.initialSeq + 1L;
            }
        }
        if (this.currentGrant() == null) {
            return false;
        }
        return true;
    }

    /**
     * After revoke, currentGrant returns null and acknowledge and tryIssue return false, so
     * issueGrant and redeem fail too.
     */
    public final void revoke() {
        this.revoked = true;
        t6.l_2.o(this.owner);
        t6.l_2.o(this.peer);
    }

    /** revoke under the name the link manager's dropPeer calls it. */
    public final void dispose() {
        revoke();
    }

    @Override
    public final String toString() {
        // A fixed string, so no key bytes appear in logs or messages.
        return "BrowserReconnectBootstrap(<redacted>)";
    }

    public AuthTokenVerifier(BrowserReconnectRegistry browserReconnectRegistry, byte[] owner, byte[] peer, H6.c_2 random) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(browserReconnectRegistry, "registry");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(owner, "owner");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(peer, "peer");
        this.registry = browserReconnectRegistry;
        this.random = random;
        // Both keys are copied, so later changes to the caller's arrays have no effect here.
        byte[] ownerCopy = Arrays.copyOf(owner, owner.length);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(ownerCopy, "copyOf(...)");
        this.owner = ownerCopy;
        byte[] peerCopy = Arrays.copyOf(peer, peer.length);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(peerCopy, "copyOf(...)");
        this.peer = peerCopy;
        if (!Hex.isValidKey(this.owner)) throw new IllegalArgumentException("Failed requirement.");
        // The peer identity must be 32 bytes, not all zero, and differ from the owner.
        boolean nonZero = false;
        // A peer of any length other than 32 leaves nonZero false and fails the same check as an
        // all-zero peer.
        if (this.peer.length == 32) {
            for (byte value : this.peer) {
                if (value != 0) {
                    nonZero = true;
                    break;
                }
            }
        }
        if (!nonZero || Arrays.equals(this.peer, this.owner)) throw new IllegalArgumentException("Failed requirement.");
        // An unhealthy registry, before or after the findPeer lookup, makes construction throw
        // IllegalArgumentException.
        if (!browserReconnectRegistry.isHealthy()) throw new IllegalArgumentException("Failed requirement.");
        BrowserReconnectPeer browserReconnectState = browserReconnectRegistry.findPeer(this.peer);
        this.initialSeq = browserReconnectState != null ? browserReconnectState.timestamp : 0L;
        if (!browserReconnectRegistry.isHealthy()) throw new IllegalArgumentException("Failed requirement.");
    }
}
