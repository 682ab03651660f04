/*
 * Wraps one poll option index; equality and hashing depend only on that int.
 */
package app.chat.action;

public final class PollOptionIndex {
    public final int optionIndex;

    public PollOptionIndex(int optionIndex) {
        this.optionIndex = optionIndex;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof PollOptionIndex)) {
            return false;
        } else {
            // Equal exactly when the two indexes are equal, which matches hashCode.
            return this.optionIndex == ((PollOptionIndex)other).optionIndex;
        }
    }

    public final int hashCode() {
        return Integer.hashCode(optionIndex);
    }

    /**
     * The printed label differs from the class name.
     */
    public final String toString() {
        StringBuilder builder = new StringBuilder("ChatPollVote(optionIndex=");
        builder.append(this.optionIndex);
        builder.append(")");
        return builder.toString();
    }
}
