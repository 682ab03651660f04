/*
 * Records one finished broker request as an immutable value compared on all three fields: the
 * credentials and the failure, each possibly null, and when it completed.
 */
package app.call.mailbox;

import app.renbero.text.BuilderText;

import kotlin.jvm.internal.Intrinsics;

/**
 * The outcome of one finished broker request.
 *
 * credentials:   the minted credentials, when the broker allowed them.
 * failure:       the typed failure, when it did not.
 * completedAtMs: the time at which this outcome landed.
 */
public final class CredentialResolution {
    public final TurnCredentials credentials;
    public final TurnBrokerFailure failure;
    public final long completedAtMs;

    /**
     * Nothing here checks that exactly one of credentials and failure is set; both null or both
     * set are accepted.
     */
    public CredentialResolution(TurnCredentials credentials, TurnBrokerFailure failure, long completedAtMs) {
        this.credentials = credentials;
        this.failure = failure;
        this.completedAtMs = completedAtMs;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CredentialResolution)) {
            return false;
        }
        CredentialResolution resolution = (CredentialResolution) other;
        // Credentials and failure are compared null-safely, so two resolutions that both lack
        // credentials still match on that field.
        if (!Intrinsics.areEqual(credentials, resolution.credentials)) {
            return false;
        }
        if (!Intrinsics.areEqual(failure, resolution.failure)) {
            return false;
        }
        return completedAtMs == resolution.completedAtMs;
    }

    @Override
    public final int hashCode() {
        // A null credentials or failure contributes 0; the hash is credHash * 961 + failureHash *
        // 31 + Long.hashCode(completedAtMs).
        int result = (credentials == null ? 0 : credentials.hashCode()) * 31;
        result = (result + (failure != null ? failure.hashCode() : 0)) * 31;
        return Long.hashCode(completedAtMs) + result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("Resolution(credentials=").append(credentials).append(", failure=")
                .append(failure).append(", completedAtMs=");
        return BuilderText.appendLong(completedAtMs, ")", builder);
    }
}
