/*
 * Pairs the request ids to revoke with the capability set to request for one capability change, as
 * a plain value type. The constructor stores both references as given, with no copy and no null
 * check. equals compares both fields with null-tolerant equality, and hashCode and toString
 * combine them in the same order.
 */
package dallavex;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.Set;

/**
 * Exact cancellation and replacement-request work needed for one capability change.
 */
public final class TrustCapabilityChangePlan {
    public final List revokeRequestIds;
    public final Set requestedCapabilities;

    public TrustCapabilityChangePlan(List revokeRequestIds, Set requestedCapabilities) {
        this.revokeRequestIds = (revokeRequestIds);
        this.requestedCapabilities = (requestedCapabilities);
    }

    @Override
    public final boolean equals(Object it) {
        if (this == it) {
            return true;
        }

        if (!(it instanceof TrustCapabilityChangePlan)) {
            return false;
        }

        TrustCapabilityChangePlan plan = (TrustCapabilityChangePlan) it;

        // Null-tolerant comparison, so two plans with null fields compare equal here.
        if (!Intrinsics.areEqual(this.revokeRequestIds, plan.revokeRequestIds)) {
            return false;
        } else {
            return Intrinsics.areEqual(this.requestedCapabilities, plan.requestedCapabilities);
        }
    }

    @Override
    public final int hashCode() {
        // Calls hashCode on both fields directly, so a plan with either field null throws
        // NullPointerException here even though equals accepts it.
        return this.requestedCapabilities.hashCode()
                + this.revokeRequestIds.hashCode() * 31;
    }

    @Override
    public final String toString() {
        return "TrustCapabilityChangePlan("
                + "revokeRequestIds=" + this.revokeRequestIds
                + ", requestedCapabilities=" + this.requestedCapabilities + ")";
    }
}
