/*
 * Holds the end reason of a browser session's call-end action as an immutable value whose equality
 * and hash depend only on that reason.
 */
package app.call.mailbox;

import app.renbero.shared.call.CallEndReason;

public final class CallEndAction extends BrowserSession {
    public final CallEndReason reason;

    public CallEndAction(CallEndReason reason) {
        this.reason = reason;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CallEndAction)) {
            return false;
        }
        CallEndAction action = (CallEndAction) other;
        // Compared by reference with ==, so two actions are equal exactly when they carry the same
        // reason instance.
        return reason == action.reason;
    }

    @Override
    public final int hashCode() {
        return reason.hashCode();
    }

    @Override
    public final String toString() {
        return "End(reason=" + reason + ")";
    }
}
