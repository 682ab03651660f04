/*
 * Holds one immutable call-history record and rejects invalid ones at construction. The peer id
 * must be 16 hex digits, both times must be zero or more, and only an incoming missed call may be
 * marked unread. Equality, hashing and the text form all cover the same seven fields, so two
 * entries built from equal arguments behave as the same key in a map or set.
 */
package app.renbero.help;

import kotlin.jvm.internal.Intrinsics;

import app.renbero.regex.StringUtils;

import app.renbero.shared.call.CallEndReason;
import app.renbero.shared.ui.CallDirection;
import app.renbero.shared.call.CallMedium;

import com.google.crypto.tink.shaded.protobuf.DataClassSupport;

public final class CallHistoryEntry {
    public final String peerIdHex;
    public final CallDirection direction;
    public final CallMedium medium;
    public final CallEndReason endReason;
    public final long occurredAtMs;
    public final long durationMs;
    public final boolean unread;

    public CallHistoryEntry(
        String peerIdHex,
        CallDirection callDirection,
        CallMedium callMedium,
        CallEndReason callEndReason,
        long occurredAtMs,
        long durationMs,
        boolean unread
    ) {
        // Only the three enum arguments get a null check here; a null peerIdHex fails at the
        // length test below with a NullPointerException.
        Intrinsics.checkNotNullParameter(callDirection, "direction");
        Intrinsics.checkNotNullParameter(callMedium, "medium");
        Intrinsics.checkNotNullParameter(callEndReason, "endReason");
        this.peerIdHex = peerIdHex;
        this.direction = callDirection;
        this.medium = callMedium;
        this.endReason = callEndReason;
        this.occurredAtMs = occurredAtMs;
        this.durationMs = durationMs;
        this.unread = unread;
        // The fields are assigned before validation, so these checks read the stored values; any
        // failed check throws IllegalArgumentException and the caller gets no object.
        if (peerIdHex.length() != 16) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        int length = peerIdHex.length();
        for (int i = 0; i < length; i++) {
            // Upper- and lower-case hex digits are both accepted, but equals compares the exact
            // string, so "00ff00ff00ff00ff" and "00FF00FF00FF00FF" are different entries.
            if (!StringUtils.containsChar("0123456789abcdefABCDEF", peerIdHex.charAt(i))) {
                throw new IllegalArgumentException("Failed requirement.");
            }
        }
        if (this.occurredAtMs < 0) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (this.durationMs < 0) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // Unread is allowed only for INCOMING together with MISSED; for example an unread OUTGOING
        // call, or an unread INCOMING call with any other end reason, throws.
        if (this.unread && (this.direction != CallDirection.INCOMING || this.endReason != CallEndReason.MISSED)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CallHistoryEntry)) {
            return false;
        }
        CallHistoryEntry callHistoryEntry = (CallHistoryEntry) obj;
        return Intrinsics.areEqual(this.peerIdHex, callHistoryEntry.peerIdHex) && this.direction == callHistoryEntry.direction && this.medium == callHistoryEntry.medium && this.endReason == callHistoryEntry.endReason && this.occurredAtMs == callHistoryEntry.occurredAtMs && this.durationMs == callHistoryEntry.durationMs && this.unread == callHistoryEntry.unread;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Folds the fields in the order equals compares them, multiplying by 31 at each step, so
        // equal entries hash alike.
        return Boolean.hashCode(this.unread) + DataClassSupport.hashLong(this.durationMs, DataClassSupport.hashLong(this.occurredAtMs, (this.endReason.hashCode() + ((this.medium.hashCode() + ((this.direction.hashCode() + (this.peerIdHex.hashCode() * 31)) * 31)) * 31)) * 31, 31), 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        StringBuilder sb = new StringBuilder("CallHistoryEntry(peerIdHex=");
        sb.append(this.peerIdHex);
        sb.append(", direction=");
        sb.append(this.direction);
        sb.append(", medium=");
        sb.append(this.medium);
        sb.append(", endReason=");
        sb.append(this.endReason);
        sb.append(", occurredAtMs=");
        sb.append(this.occurredAtMs);
        sb.append(", durationMs=");
        sb.append(this.durationMs);
        sb.append(", unread=");
        return DataClassSupport.finishWithBoolean(sb, this.unread, ")");
    }
}
