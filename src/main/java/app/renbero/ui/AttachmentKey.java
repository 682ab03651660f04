/*
 * Wraps one ChatTimelineAttachment as a chat timeline item with a string key and a timestamp. The
 * key is "attachment:" plus the attachment id, so id 7 gives "attachment:7", and the timestamp is
 * the attachment's timestampMs. Equality and hash depend only on the wrapped attachment.
 */
package app.renbero.ui;

public final class AttachmentKey implements ChatItemKey {
    public final ChatTimelineAttachment value;
    public final String key;
    public final long timestamp;

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AttachmentKey)) {
            return false;
        }
        AttachmentKey attachmentKey = (AttachmentKey) other;
        // key and timestamp are left out because the constructor derives both from value.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.value, attachmentKey.value)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public final String toString() {
        return "Attachment(value=" + this.value + ")";
    }

    public AttachmentKey(ChatTimelineAttachment value) {
        // Both derived fields are computed once here; the getters return the stored results.
        this.value = value;
        this.key = "attachment:" + value.id;
        this.timestamp = value.timestampMs;
    }

    @Override
    public final String getKey() {
        return this.key;
    }

    @Override
    public final long getTimestamp() {
        return this.timestamp;
    }
}
