/*
 * Immutable result of a key-recovery request: a status plus how many requests were queued out of
 * how many targets. Equality and hashing cover all three fields.
 */
package app.circle.envelope;

import app.renbero.circle.CircleEpochKeyRecoveryRequestStatus;

public final class CircleEpochKeyRecoveryRequestResult {
    public final CircleEpochKeyRecoveryRequestStatus status;
    public final int queued;
    public final int targets;

    public CircleEpochKeyRecoveryRequestResult(CircleEpochKeyRecoveryRequestStatus status, int queued, int targets) {
        this.status = status;
        this.queued = queued;
        this.targets = targets;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CircleEpochKeyRecoveryRequestResult)) {
            return false;
        }
        CircleEpochKeyRecoveryRequestResult other = (CircleEpochKeyRecoveryRequestResult) o;
        if (status != other.status) {
            return false;
        }
        if (queued != other.queued) {
            return false;
        }
        return targets == other.targets;
    }

    @Override
    public final int hashCode() {
        // hashCode calls status.hashCode directly, so status must be non-null here even though
        // equals never dereferences it.
        int result = status.hashCode() * 31;
        result = (result + Integer.hashCode(queued)) * 31;
        return Integer.hashCode(targets) + result;
    }

    @Override
    public final String toString() {
        return "CircleEpochKeyRecoveryRequestResult(status=" + status + ", queued=" + queued + ", targets=" + targets + ")";
    }
}
