/*
 * Holds a decoded poll definition: its question, its options and a closing time.
 * ChatPollCreateAction wraps it, and ChatPollVoteValidator reads it to bound option indexes and
 * vote times.
 */
package app.chat.action;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class ChatPollCreate {
    public final String question;
    /**
     * Its size is the exclusive upper bound for a valid vote's optionIndex.
     */
    public final ArrayList options;
    /**
     * ChatPollVoteValidator treats 0 as no deadline; otherwise, a vote timestamped later than this
     * is rejected.
     */
    public final long closesAtMs;

    public ChatPollCreate(long closesAtMs, String question, ArrayList options) {
        Intrinsics.checkNotNullParameter(question, "question");
        this.question = question;
        this.options = options;
        this.closesAtMs = closesAtMs;
    }

    /**
     * Equal when question, options (compared by list equality) and closing time all match.
     */
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ChatPollCreate) {
                ChatPollCreate p = (ChatPollCreate) other;
                if (Intrinsics.areEqual(this.question, p.question)) {
                    if (this.options.equals(p.options)) {
                        if (this.closesAtMs == p.closesAtMs) return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Combines the same three fields as equals with multiplier 31, so equal polls hash equally.
     */
    public final int hashCode() {
        int i = ((this.question.hashCode() * 31) + options.hashCode()) * 31;
        return i + Long.hashCode(this.closesAtMs);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("ChatPollCreate(question=");
        sb.append(this.question);
        sb.append(", options=");
        sb.append(this.options);
        sb.append(", closesAtMs=");
        sb.append(this.closesAtMs);
        sb.append(")");
        return sb.toString();
    }
}
