/*
 * Wraps a chosen option index as the vote variant of ChatPollAction; ChatAction's constructor
 * requires a kind-7 payload to decode to this type.
 */
package app.chat.action;

import kotlin.jvm.internal.Intrinsics;

public final class ChatPollVoteAction implements ChatPollAction {
    public final PollOptionIndex vote;

    public ChatPollVoteAction(PollOptionIndex vote) {
        this.vote = vote;
    }

    public final boolean equals(Object other) {
        if (this == other) return true;
        else if (!(other instanceof ChatPollVoteAction)) return false;
        else if (Intrinsics.areEqual(this.vote, ((ChatPollVoteAction)other).vote)) return true;
        else return false;
    }

    public final int hashCode() {
        // Hashes only the option index, which agrees with equals because PollOptionIndex compares
        // just that index.
        return Integer.hashCode(vote.optionIndex);
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder("Vote(value=");
        builder.append(this.vote);
        builder.append(")");
        return builder.toString();
    }
}
