/*
 * Carries a failed rendezvous HTTP outcome as a value: the failure reason plus an HTTP status and
 * retry delay, either of which may be null. Two failures are equal when all three fields match,
 * and toString shows every field.
 */
package app.browser;

import app.renbero.shared.online.BrowserRendezvousHttpFailure;

import java.util.Objects;

public final class RendezvousFailure extends RendezvousResult {
    public final BrowserRendezvousHttpFailure reason;
    public final Integer status;
    public final Integer retryAfterSeconds;

    public RendezvousFailure(BrowserRendezvousHttpFailure reason, Integer status, Integer retryAfterSeconds) {
        this.reason = reason;
        this.status = status;
        this.retryAfterSeconds = retryAfterSeconds;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof RendezvousFailure)) return false;
        RendezvousFailure failure = (RendezvousFailure) other;
        // The reason is compared by reference, while the nullable Integer fields go through
        // Objects.equals, so two nulls count as equal.
        if (this.reason != failure.reason) return false;
        if (!Objects.equals(this.status, failure.status)) return false;
        if (!Objects.equals(this.retryAfterSeconds, failure.retryAfterSeconds)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = this.reason.hashCode();
        // A null status or retry delay hashes as 0, which keeps this consistent with the null
        // handling in equals.
        result = result * 31 + (this.status == null ? 0 : this.status.hashCode());
        result = result * 31 + (this.retryAfterSeconds == null ? 0 : this.retryAfterSeconds.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "Failure(reason=" + reason + ", status=" + status + ", retryAfterSeconds=" + retryAfterSeconds + ")";
    }
}
