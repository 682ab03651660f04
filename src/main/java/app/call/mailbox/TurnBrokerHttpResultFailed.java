/*
 * Wraps the typed failure that ended one broker HTTP request, as a response whose equality and
 * hash come from that failure alone.
 */
package app.call.mailbox;

import kotlin.jvm.internal.Intrinsics;

/**
 * A broker HTTP request that ended in a typed failure.
 */
public final class TurnBrokerHttpResultFailed extends BrokerResponse {
    public final TurnBrokerFailure failure;

    public TurnBrokerHttpResultFailed(TurnBrokerFailure failure) {
        this.failure = failure;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TurnBrokerHttpResultFailed)) {
            return false;
        }
        TurnBrokerHttpResultFailed result = (TurnBrokerHttpResultFailed) other;
        // Delegates to TurnBrokerFailure.equals, so two results match when both the code and the
        // retry hint match.
        if (!Intrinsics.areEqual(failure, result.failure)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return failure.hashCode();
    }

    @Override
    public final String toString() {
        // Prints the failure in full, since it holds only a code and a retry hint.
        return "Failed(failure=" + failure + ")";
    }
}
