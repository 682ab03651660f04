/*
 * Immutable pair of counts from a message retry, the number queued and the number still pending,
 * compared and hashed on both.
 */
package app.circle.envelope;

public final class MessageRetryResult {
    public final int queued;
    public final int pending;

    public MessageRetryResult(int queued, int pending) {
        this.queued = queued;
        this.pending = pending;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MessageRetryResult)) {
            return false;
        }
        MessageRetryResult messageRetryResult = (MessageRetryResult) obj;
        if (this.queued != messageRetryResult.queued) {
            return false;
        }
        return this.pending == messageRetryResult.pending;
    }

    @Override
    public final int hashCode() {
        // Integer.hashCode returns the value itself, so queued 2 and pending 5 hash to 2*31+5 =
        // 67.
        return Integer.hashCode(this.pending) + (Integer.hashCode(this.queued) * 31);
    }

    @Override
    public final String toString() {
        // The text form is labelled CircleMessageRetryResult, not with the class name.
        StringBuilder sb = new StringBuilder("CircleMessageRetryResult(queued=");
        sb.append(this.queued);
        sb.append(", pending=");
        sb.append(this.pending);
        sb.append(')');
        return sb.toString();
    }
}
