/*
 * Pairs a request id string with a set of capabilities and rejects null for either one through
 * Kotlin's Intrinsics checks. Both are kept by reference, and equality and hashing combine the id
 * with the set's own equals and hashCode.
 */
package dallavex;

import kotlin.jvm.internal.Intrinsics;

import java.util.Set;

public final class ActiveTrustCapabilities {
    public final String requestId;
    public final Set capabilities;

    /**
     * The set's contents are not checked, so an empty set is accepted. A caller that later changes
     * the set also changes this object's hash code.
     */
    public ActiveTrustCapabilities(String requestId, Set capabilities) {
        Intrinsics.checkNotNullParameter(requestId, "requestId");
        Intrinsics.checkNotNullParameter(capabilities, "capabilities");
        this.requestId = requestId;
        this.capabilities = capabilities;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ActiveTrustCapabilities)) {
            return false;
        }
        ActiveTrustCapabilities activeTrustCapabilities = (ActiveTrustCapabilities) other;
        if (!Intrinsics.areEqual(this.requestId, activeTrustCapabilities.requestId)) {
            return false;
        }
        return Intrinsics.areEqual(this.capabilities, activeTrustCapabilities.capabilities);
    }

    public int hashCode() {
        int result = this.requestId.hashCode();
        return (result * 31) + this.capabilities.hashCode();
    }

    public String toString() {
        return "ActiveTrustCapabilities(requestId=" + this.requestId + ", capabilities=" + this.capabilities + ")";
    }
}
