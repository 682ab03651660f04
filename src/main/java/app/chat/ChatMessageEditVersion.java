/*
 * Value pairing an edit's text with its timestamp, where two versions are equal only when both
 * match.
 */
package app.chat;

import kotlin.jvm.internal.Intrinsics;

public final class ChatMessageEditVersion {
    public final long timestampMs;
    public final String text;

    public ChatMessageEditVersion(long timestampMs, String text) {
        this.timestampMs = timestampMs;
        this.text = text;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ChatMessageEditVersion)) {
            return false;
        }
        ChatMessageEditVersion chatMessageEditVersion = (ChatMessageEditVersion) obj;
        return this.timestampMs == chatMessageEditVersion.timestampMs && Intrinsics.areEqual(this.text, chatMessageEditVersion.text);
    }

    public final int hashCode() {
        // The hash is 31 times the timestamp hash plus the text hash. Text must be non-null here,
        // because the constructor does not check it.
        return this.text.hashCode() + (Long.hashCode(this.timestampMs) * 31);
    }

    public final String toString() {
        return "ChatMessageEditVersion(timestampMs=" + this.timestampMs + ", text=" + this.text + ")";
    }
}
