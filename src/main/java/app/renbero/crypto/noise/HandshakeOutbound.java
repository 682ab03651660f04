/*
 * Models the outcome of a handshake step toward one peer as a closed set of three result types.
 * Send carries handshake bytes to transmit along with a peer ID. Established carries the finished
 * NoiseSession and a list of queued byte arrays. Failed carries a peer ID, a reason text and such
 * a list. The base constructor is private, so only the nested classes can extend the type,
 * reaching it through the marker constructor with null; callers tell the cases apart by type.
 */
package app.renbero.crypto.noise;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class HandshakeOutbound {
    private HandshakeOutbound() {
    }

    /**
     * The marker argument is not read; this constructor exists only so the nested subclasses can
     * reach the private constructor through super(null).
     */
    public HandshakeOutbound(DefaultConstructorMarker $constructor_marker) {
        this();
    }

    /**
     * One handshake message to transmit; both arrays are stored as given, not copied.
     */
    public static final class Send extends HandshakeOutbound {
        private final byte[] peerId;
        private final byte[] handshakeBytes;

        public Send(byte[] peerId, byte[] handshakeBytes) {
            super(null);
            Intrinsics.checkNotNullParameter(peerId, "peerId");
            Intrinsics.checkNotNullParameter(handshakeBytes, "handshakeBytes");
            this.peerId = peerId;
            this.handshakeBytes = handshakeBytes;
        }

        public final byte[] getPeerId() {
            return this.peerId;
        }

        public final byte[] getHandshakeBytes() {
            return this.handshakeBytes;
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Send)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.peerId, ((Send) other).peerId)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.handshakeBytes, ((Send) other).handshakeBytes)) {
                return false;
            }
            return true;
        }

        public int hashCode() {
            // Combines the content hashes of both arrays, with peerId weighted by 31.
            return Arrays.hashCode(this.handshakeBytes) + Arrays.hashCode(this.peerId) * 31;
        }

        public String toString() {
            return "Send(peerId=" + Arrays.toString(this.peerId) + ", handshakeBytes=" + Arrays.toString(this.handshakeBytes) + ")";
        }
    }

    /**
     * Result of a completed handshake, pairing the session with the list of byte arrays handed
     * back to the caller.
     */
    public static final class Established extends HandshakeOutbound {
        private final NoiseSession session;
        private final List<byte[]> queued;

        public Established(NoiseSession session, List<byte[]> queued) {
            super(null);
            Intrinsics.checkNotNullParameter(session, "session");
            Intrinsics.checkNotNullParameter(queued, "queued");
            this.session = session;
            this.queued = queued;
        }

        public final NoiseSession getSession() {
            return this.session;
        }

        public final List<byte[]> getQueued() {
            return this.queued;
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Established)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.session, ((Established) other).session)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.queued, ((Established) other).queued)) {
                return false;
            }
            return true;
        }

        public int hashCode() {
            // List.hashCode folds in each element's hashCode, and a byte[] uses identity hashing,
            // so this value depends on which array objects are queued rather than on their bytes.
            return this.queued.hashCode() + this.session.hashCode() * 31;
        }

        public String toString() {
            return "Established(session=" + this.session + ", queued=" + this.queued + ")";
        }
    }

    /**
     * Terminal failure result; queued falls back to an empty list when it is omitted.
     */
    public static final class Failed extends HandshakeOutbound {
        private final byte[] peerId;
        private final String reason;
        private final List<byte[]> queued;

        public Failed(byte[] peerId, String reason, List<byte[]> queued) {
            super(null);
            Intrinsics.checkNotNullParameter(peerId, "peerId");
            Intrinsics.checkNotNullParameter(reason, "reason");
            Intrinsics.checkNotNullParameter(queued, "queued");
            this.peerId = peerId;
            this.reason = reason;
            this.queued = queued;
        }

        /**
         * Two-argument form for when nothing is queued; queued becomes an empty list.
         */
        public Failed(byte[] peerId, String reason) {
            this(peerId, reason, CollectionsKt.emptyList());
        }

        /**
         * Default-argument bridge: bit value 4 in $mask marks the third parameter as omitted, so
         * mask 4 replaces list with an empty list and mask 0 keeps the given one.
         */
        public Failed(byte[] peerId, String reason, List list, int $mask, DefaultConstructorMarker $constructor_marker) {
            this(peerId, reason, ($mask & 4) != 0 ? CollectionsKt.emptyList() : list);
        }

        public final byte[] getPeerId() {
            return this.peerId;
        }

        public final String getReason() {
            return this.reason;
        }

        public final List<byte[]> getQueued() {
            return this.queued;
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Failed)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.peerId, ((Failed) other).peerId)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.reason, ((Failed) other).reason)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.queued, ((Failed) other).queued)) {
                return false;
            }
            return true;
        }

        public int hashCode() {
            // Folds peerId's content hash, reason and queued in that order, multiplying the
            // running value by 31 at each step.
            return this.queued.hashCode() + (Arrays.hashCode(this.peerId) * 31 + this.reason.hashCode()) * 31;
        }

        public String toString() {
            return "Failed(peerId=" + Arrays.toString(this.peerId) + ", reason=" + this.reason + ", queued=" + this.queued + ")";
        }
    }
}
