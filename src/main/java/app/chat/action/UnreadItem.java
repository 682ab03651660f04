/*
 * Identifies an unread message by direction, timestamp and optional id, and equality covers those
 * three.
 */
package app.chat.action;

import app.renbero.internal.DigestMixer;
import kotlin.jvm.internal.Intrinsics;

public final class UnreadItem {
    public final boolean outgoing;
    public final long timestampMs;
    /**
     * May be null; equals treats two null ids as equal, and the hash counts a null id as 0.
     */
    public final String messageId;

    public UnreadItem(long timestampMs, String messageId, boolean outgoing) {
        this.outgoing = outgoing;
        this.timestampMs = timestampMs;
        this.messageId = messageId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof UnreadItem) {
            UnreadItem unreadItem = (UnreadItem) obj;
            if (this.outgoing == unreadItem.outgoing && this.timestampMs == unreadItem.timestampMs && Intrinsics.areEqual(this.messageId, unreadItem.messageId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int hashCode;
        int partial = com.google.crypto.tink.shaded.protobuf.a_2.e(this.timestampMs, Boolean.hashCode(this.outgoing) * 31, 31);
        String str = this.messageId;
        if (str == null) {
            hashCode = 0;
        } else {
            hashCode = str.hashCode();
        }
        // There is no deletion field: the hash adds a fixed Boolean.hashCode(false) term and
        // toString prints deletedForEveryone=false, so every instance reads as not deleted.
        return Boolean.hashCode(false) + ((partial + hashCode) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("UnreadItem(outgoing=");
        sb.append(this.outgoing);
        sb.append(", timestampMs=");
        sb.append(this.timestampMs);
        sb.append(", messageId=");
        return DigestMixer.appendAndBuild(sb, this.messageId, ", deletedForEveryone=false)");
    }
}
