package app.renbero.ui;

/**
 * Timeline entry for a file card or a poll. Two entries are equal only when both the id and the
 * timestamp match.
 */
public final class ChatTimelineAttachment {
    public final String id;
    public final long timestampMs;

    public ChatTimelineAttachment(long timestampMs, String id) {
        // The id must be non-null, and the check throws otherwise.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(id, "id");
        this.id = id;
        this.timestampMs = timestampMs;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ChatTimelineAttachment)) {
            return false;
        }
        ChatTimelineAttachment attachment = (ChatTimelineAttachment) other;
        String otherId = attachment.id;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.id, otherId)) {
            return false;
        }
        return timestampMs == attachment.timestampMs;
    }

    @Override
    public final int hashCode() {
        // Combines id and timestamp. For example, id hash 2 and timestamp hash 5 give 2*31+5 = 67.
        int result = id.hashCode() * 31;
        return Long.hashCode(timestampMs) + result;
    }

    @Override
    public final String toString() {
        return "ChatTimelineAttachment(id=" + id + ", timestampMs=" + timestampMs + ")";
    }
}
