/*
 * Wraps a poll definition as the creation variant of ChatPollAction; ChatAction's constructor
 * requires a kind-6 payload to decode to this type.
 */
package app.chat.action;

import kotlin.jvm.internal.Intrinsics;

public final class ChatPollCreateAction implements ChatPollAction {
    public final ChatPollCreate value;

    public ChatPollCreateAction(ChatPollCreate value) {
        Intrinsics.checkNotNullParameter(value, "value");
        this.value = value;
    }

    /**
     * Equality and hashing delegate entirely to the wrapped ChatPollCreate.
     */
    public final boolean equals(Object other) {
        if (this == other) return true;
        else if (!(other instanceof ChatPollCreateAction)) return false;
        else if (Intrinsics.areEqual(this.value, ((ChatPollCreateAction)other).value)) return true;
        else return false;
    }

    public final int hashCode() {
        return value.hashCode();
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder("Create(value=");
        builder.append(this.value);
        builder.append(")");
        return builder.toString();
    }
}
