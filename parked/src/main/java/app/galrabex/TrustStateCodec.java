package app.galrabex;

import app.renbero.shared.trust.TrustCancellationKind;
import dallavex.TrustCancellationMessage;
import dallavex.TrustCancellationState;
import dallavex.TrustCancellations;
import dallavex.TrustControlCodec;
import app.dallavex.TrustKeys;
import app.dallavex.TrustRequest;
import app.trustverify.VerifyCallback;
import app.trustverify.VerifyFunction;
import kotlin.collections.ArraysKt;

import java.util.Arrays;

/**
 * Wire codec for {@link TrustCancellationState}.
 *
 * The record carries up to four signed {@link TrustCancellationMessage}s in a small
 * deterministic layout:
 *
 * <pre>
 *   [1B version=0x01] [1B presenceMask] { [per present msg: TrustCancellations.signed bytes] }
 * </pre>
 *
 * presenceMask bit order = {localCancel, remoteCancel, localReceipt, remoteReceipt}. At least one
 * cancel must be present. Absent entries are simply omitted. The remaining bytes after the mask
 * are a concatenation of each present message's canonical {@link TrustCancellations#signed(TrustCancellationMessage)}
 * encoding; the signed length is fixed and asserted on parse, so the concatenation splits back
 * unambiguously at known offsets.
 */
public abstract class TrustStateCodec {

    /**
     * Only this version byte is accepted on decode; a different first byte makes decodeState
     * return null.
     */
    private static final int VERSION = 0x01;
    /**
     * Mask bits follow the field order localCancel, remoteCancel, localReceipt, remoteReceipt, so
     * bit i matches array slot i in both encode and decode.
     */
    private static final int FLAG_LOCAL_CANCEL = 1 << 0;
    private static final int FLAG_REMOTE_CANCEL = 1 << 1;

    /**
     * Every signed message is exactly this many bytes, which is what lets decode split the body at
     * fixed offsets without length prefixes.
     */
    private static final int SIGNED_LEN = 429;

    /** Encode a state to the wire-ready byte blob. Throws if the state has no cancel. */
    public static byte[] encodeState(TrustCancellationState state) {
        final TrustCancellationMessage[] msgs = new TrustCancellationMessage[] {
            state.getLocalCancel(), state.getRemoteCancel(), state.getLocalReceipt(), state.getRemoteReceipt()
        };
        // A state with neither cancel cannot be encoded, matching decode's rule that the mask must
        // hold a cancel bit.
        if (msgs[0] == null && msgs[1] == null) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        int mask = 0;
        byte[] body = new byte[0];
        for (int i = 0; i < msgs.length; i++) {
            if (msgs[i] != null) {
                // Slot order sets both the mask bit and the body order, e.g. local cancel plus
                // remote receipt gives mask 0b1001 and two 429-byte blocks.
                mask |= 1 << i;
                body = ArraysKt.plus(body, TrustCancellations.signed(msgs[i]));
            }
        }
        return ArraysKt.plus(new byte[] { (byte) VERSION, (byte) mask }, body);
    }

    /**
     * Decode. Returns {@code null} on any malformed input or if any present record fails to
     * parse. Signature/scope checks happen in {@link #verifyState}.
     */
    public static TrustCancellationState decodeState(byte[] b) {
        try {
            // The upper bound allows the largest legal blob, 2 header bytes plus four 429-byte
            // messages = 1718 bytes.
            if (b.length < 2 || b.length >= 1719 || b[0] != VERSION) return null;
            final int mask = b[1] & 0xFF;
            // Only the low four bits may be set, and at least one of the two cancel bits must be
            // among them.
            if (mask <= 0 || mask >= 16 || (mask & (FLAG_LOCAL_CANCEL | FLAG_REMOTE_CANCEL)) == 0) return null;
            int at = 2;
            final TrustCancellationMessage[] out = new TrustCancellationMessage[4];
            for (int i = 0; i < 4; i++) {
                if ((mask & (1 << i)) == 0) {
                    out[i] = null;
                    continue;
                }
                // A truncated body returns null here instead of reading past the end.
                if (at + SIGNED_LEN > b.length) return null;
                out[i] = TrustCancellations.parse(Arrays.copyOfRange(b, at, at + SIGNED_LEN));
                if (out[i] == null) return null;
                at += SIGNED_LEN;
            }
            // Trailing bytes after the last present message reject the blob, so each state has
            // exactly one encoding.
            if (at != b.length) return null;
            return new TrustCancellationState(out[0], out[1], out[2], out[3]);
        } catch (Exception t) {
            return null;
        }
    }

    /**
     * Decode and verify every present record against (a) the given {@link TrustRequest}
     * and (b) the key material for its role:
     * <ul>
     *   <li>Local cancel + local receipt are verified with the swapped {@code aliceKeys}.</li>
     *   <li>Remote cancel + remote receipt are verified with {@code aliceKeys} as given.</li>
     *   <li>Local receipt also binds to the stored remote cancel; remote receipt also binds
     *       to the local cancel.</li>
     * </ul>
     *
     * An absent record is treated as valid. This does NOT enforce monotone-timestamp ordering — that is in
     * {@link #advanceState}. Returns {@code null} if decoding or any check fails.
     */
    public static TrustCancellationState verifyState(
        byte[] b,
        TrustRequest request,
        TrustKeys aliceKeys,
        H6.c_2 verifyFunction,
        H6.f_2 verifyCallback) {
        try {
            final TrustCancellationState s = decodeState(b);
            if (s == null) return null;
            final byte[] reqEnc = TrustControlCodec.encode(request);
            // Cancels bind to no other record; each receipt binds to the opposite side's cancel,
            // so the local receipt checks against the remote cancel.
            if (!verifyLink(reqEnc, aliceKeys, verifyFunction, verifyCallback, s.getLocalCancel(), true, TrustCancellationKind.CANCEL, null)) return null;
            if (!verifyLink(reqEnc, aliceKeys, verifyFunction, verifyCallback, s.getRemoteCancel(), false, TrustCancellationKind.CANCEL, null)) return null;
            if (!verifyLink(reqEnc, aliceKeys, verifyFunction, verifyCallback, s.getLocalReceipt(), true, TrustCancellationKind.RECEIPT, s.getRemoteCancel())) return null;
            if (!verifyLink(reqEnc, aliceKeys, verifyFunction, verifyCallback, s.getRemoteReceipt(), false, TrustCancellationKind.RECEIPT, s.getLocalCancel())) return null;
            return s;
        } catch (Exception t) {
            return null;
        }
    }

    /**
     * Checks one record of {@link #verifyState}: an absent record passes; a present one must have
     * the expected kind, carry the encoded request and verify with the role's keys.
     */
    public static boolean verifyLink(
        final byte[] reqEnc,
        final TrustKeys aliceKeys,
        final H6.c_2 verifyFunction,
        final H6.f_2 verifyCallback,
        final TrustCancellationMessage m,
        final boolean self,
        final TrustCancellationKind kind,
        final TrustCancellationMessage otherSigned) {
        if (m == null) return true;
        if (m.getKind() != kind) return false;
        // The record's embedded request must byte-match the caller's request, so a record signed
        // for another request fails.
        if (!java.util.Arrays.equals(reqEnc, TrustControlCodec.encode(m.getRequest()))) return false;
        // Self-signed records verify with the swapped keys, the peer's with the keys as given.
        final TrustKeys keys = self ? swapKeys(aliceKeys) : aliceKeys;
        // The record's own creation time is passed as the check time, so stored records are judged
        // as of when they were made, not as of now.
        return TrustCancellations.verify(m, keys, m.getCreatedAtMs(), verifyFunction, verifyCallback, otherSigned);
    }

    /**
     * Advance state by one message:
     * <ul>
     *   <li>Re-parse the message's signed bytes; reject if malformed.</li>
     *   <li>Verify the stored {@code before} state, or start from an empty state if it is absent.</li>
     *   <li>The message's embedded request must byte-equal {@code request}.</li>
     *   <li>The message is verified with the swapped keys when {@code alice}; a receipt also binds to
     *       the opposite side's stored cancel.</li>
     *   <li>Cancel: an identical copy of the stored cancel returns the state unchanged; otherwise it
     *       must be strictly newer than the stored cancel and replaces it, clearing the receipt bound
     *       to it. Receipt: stored only if that side has no receipt yet.</li>
     * </ul>
     * Returns {@code null} on rejection.
     */
    public static TrustCancellationState advanceState(
        TrustCancellationState before,
        TrustRequest request,
        TrustCancellationMessage msg,
        TrustKeys selfKeys,
        boolean alice,
        long nowMs,
        VerifyFunction verifyFunction,
        VerifyCallback verifyCallback) {
        try {
            // Round-tripping through the signed bytes rejects a message whose canonical encoding
            // does not parse back.
            final TrustCancellationMessage parsed = TrustCancellations.parse(TrustCancellations.signed(msg));
            if (parsed == null) throw new IllegalArgumentException("Required value was null.");
            // The stored state is re-verified before it is extended, so an invalid stored state
            // cannot be advanced.
            final TrustCancellationState base = before != null
                ? verifyState(encodeState(before), request, selfKeys, verifyFunction, verifyCallback)
                : new TrustCancellationState(null, null, null, null);
            if (base == null) throw new IllegalArgumentException("Required value was null.");
            final TrustCancellationMessage localPrior = base.getLocalCancel();
            final TrustCancellationMessage remotePrior = base.getRemoteCancel();
            if (!java.util.Arrays.equals(
                TrustControlCodec.encode(request),
                TrustControlCodec.encode(parsed.getRequest()))) throw new IllegalArgumentException("Failed requirement.");
            // A receipt binds to the cancel from the opposite side: the remote cancel when alice,
            // otherwise the local cancel.
            final TrustCancellationMessage prior = alice ? remotePrior : localPrior;
            final TrustKeys keys = alice ? swapKeys(selfKeys) : selfKeys;
            final boolean ok = TrustCancellations.verify(parsed, keys, nowMs, verifyFunction, verifyCallback,
                parsed.getKind() == TrustCancellationKind.RECEIPT ? prior : null);
            if (!ok) throw new IllegalArgumentException("Failed requirement.");
            // The last copyWith argument marks the entries that keep the base's value (bit i = entry i).
            if (parsed.getKind() == TrustCancellationKind.CANCEL) {
                final TrustCancellationMessage same = alice ? localPrior : remotePrior;
                // Resending the exact stored cancel is accepted and leaves the state unchanged.
                if (same != null && java.util.Arrays.equals(TrustCancellations.signed(same), TrustCancellations.signed(parsed))) return base;
                // A replacement cancel must have a strictly later createdAt; an equal or older one
                // is rejected.
                if (same != null && parsed.getCreatedAtMs() <= same.getCreatedAtMs()) throw new IllegalArgumentException("Failed requirement.");
                // Mask 6 keeps the remote cancel and local receipt while replacing the local
                // cancel and clearing the remote receipt; mask 9 keeps the local cancel and remote
                // receipt while replacing the remote cancel and clearing the local receipt.
                return alice ? TrustCancellationState.copyWith(base, parsed, null, null, null, 6) : TrustCancellationState.copyWith(base, null, parsed, null, null, 9);
            } else {
                final TrustCancellationMessage localReceipt = base.getLocalReceipt();
                final TrustCancellationMessage remoteReceipt = base.getRemoteReceipt();
                // The first receipt stored on a side is kept and later ones are ignored; masks 11
                // and 7 keep every entry except the receipt slot being set.
                return alice
                    ? TrustCancellationState.copyWith(base, null, null, localReceipt != null ? localReceipt : parsed, null, 11)
                    : TrustCancellationState.copyWith(base, null, null, null, remoteReceipt != null ? remoteReceipt : parsed, 7);
            }
        } catch (Exception t) {
            return null;
        }
    }

    /**
     * Swap the first three and the last three components of a {@link TrustKeys}.
     */
    public static TrustKeys swapKeys(TrustKeys k) {
        // The key pairs (peerId, salt, tag) and (otherPeerId, label, extra) swap places, so
        // applying the swap twice gives back the original keys.
        return new TrustKeys(
            k.otherPeerId,
            k.label,
            k.extra,
            k.peerId,
            k.salt, k.tag);
    }

    /**
     * Copy the key material of {@code own} for the given local peer. Returns {@code null} if the
     * local peer is neither the request's peer nor its other peer; the keys are swapped when the
     * local peer is the other peer.
     */
    public static TrustKeys copyForPeer(TrustRequest own, byte[] localPeerId) {
        final byte[] peerId = own.getPeerId();
        final byte[] other = own.getOtherPeerId();
        final boolean selfIsAlice = java.util.Arrays.equals(peerId, localPeerId);
        if (!selfIsAlice && !java.util.Arrays.equals(other, localPeerId)) return null;
        // Every array is copied, so the returned keys share no arrays with the request.
        final TrustKeys keys = new TrustKeys(
            java.util.Arrays.copyOf(peerId, peerId.length),
            java.util.Arrays.copyOf(own.getSalt(), own.getSalt().length),
            java.util.Arrays.copyOf(own.getTag(), own.getTag().length),
            java.util.Arrays.copyOf(other, other.length),
            java.util.Arrays.copyOf(own.getLabel(), own.getLabel().length),
            java.util.Arrays.copyOf(own.getExtra(), own.getExtra().length));
        if (selfIsAlice) {
            return keys;
        }
        return swapKeys(keys);
    }
}
