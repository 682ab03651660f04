/*
 * Wraps one ChatMessage as a chat timeline item. The key is "message:" plus the message id, so id
 * 42 gives "message:42", and the timestamp is the message's timestampMs. Equality and hash depend
 * only on the wrapped message.
 */
package app.renbero.ui;

import app.chat.ChatMessage;

public final class MessageKey implements ChatItemKey {
    public final ChatMessage value;
    public final String key;
    public final long timestamp;

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MessageKey)) {
            return false;
        }
        MessageKey messageKey = (MessageKey) other;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.value, messageKey.value)) {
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
        return "Message(value=" + this.value + ")";
    }

    public MessageKey(ChatMessage value) {
        this.value = value;
        // Computed once at construction; getKey and getTimestamp return these stored values.
        this.key = "message:" + value.id;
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
