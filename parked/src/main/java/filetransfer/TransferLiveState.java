/*
 * Bundles an activity, a reason and lastConfirmedAgeMs into one immutable value that is compared,
 * hashed and printed field by field.
 */
package filetransfer;

import app.renbero.shared.file.TransferLiveActivity;
import app.renbero.shared.file.TransferLiveReason;

import text.BuilderAppends;

public final class TransferLiveState {

    @Override
    public final boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TransferLiveState)) {
            return false;
        }
        TransferLiveState other = (TransferLiveState) o;
        TransferLiveActivity otherActivity = other.activity;
        // activity and reason are compared by reference with != rather than through equals.
        if (this.activity != otherActivity) {
            return false;
        }
        if (reason != other.reason) {
            return false;
        }
        return lastConfirmedAgeMs == other.lastConfirmedAgeMs;
    }

    @Override
    public final int hashCode() {
        // The hash is (activity hash times 31 plus reason hash) times 31, plus
        // Long.hashCode(lastConfirmedAgeMs). The constructor accepts null for activity or reason,
        // but this line then throws NullPointerException.
        int activityHash = activity.hashCode() * 31;
        int reasonHash = (reason.hashCode() + activityHash) * 31;
        return Long.hashCode(lastConfirmedAgeMs) + reasonHash;
    }

    @Override
    public final java.lang.String toString() {
        StringBuilder builder = new StringBuilder("TransferLiveState(activity=").append(activity).append(", reason=").append(reason)
                .append(", lastConfirmedAgeMs=");
        // The age value and the closing parenthesis are handed to BuilderAppends.appendAndBuild,
        // which produces the returned string.
        return BuilderAppends.appendAndBuild(lastConfirmedAgeMs, ")", builder);
    }

    public final TransferLiveActivity activity;

    public final TransferLiveReason reason;

    public final long lastConfirmedAgeMs;

    public TransferLiveState(TransferLiveActivity activity, TransferLiveReason reason, long lastConfirmedAgeMs) {
        super();
        this.activity = activity;
        this.reason = reason;
        this.lastConfirmedAgeMs = lastConfirmedAgeMs;
    }
}
