/*
 * Holds a typed broker failure code and an optional retry delay in seconds as an immutable value,
 * compared and hashed on both.
 */
package app.call.mailbox;

import app.renbero.shared.call.TurnBrokerFailureCode;

import kotlin.jvm.internal.Intrinsics;

/**
 * A typed broker failure.
 *
 * retryAfterSeconds: the broker's retry hint, when given.
 */
public final class TurnBrokerFailure {
    public final TurnBrokerFailureCode code;
    /**
     * Null when the broker gave no retry hint; nothing here checks its sign or range.
     */
    public final Integer retryAfterSeconds;

    public TurnBrokerFailure(TurnBrokerFailureCode code, Integer retryAfterSeconds) {
        this.code = code;
        this.retryAfterSeconds = retryAfterSeconds;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TurnBrokerFailure)) {
            return false;
        }
        TurnBrokerFailure failure = (TurnBrokerFailure) other;
        if (code != failure.code) {
            return false;
        }
        if (!Intrinsics.areEqual(retryAfterSeconds, failure.retryAfterSeconds)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = code.hashCode() * 31;
        // A missing hint adds 0 to code * 31, the same as a hint of 0, though equals still tells
        // null from 0.
        return result + (retryAfterSeconds == null ? 0 : retryAfterSeconds.hashCode());
    }

    @Override
    public final String toString() {
        return "TurnBrokerFailure(code=" + code + ", retryAfterSeconds=" + retryAfterSeconds + ")";
    }
}
