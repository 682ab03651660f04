/*
 * Immutable snapshot of one person's connection: person key, optional device id, trust, route,
 * connection reason and a PeerStatus of allowed actions. PersonActionMatcher reads trust and
 * capabilities to decide whether an action is allowed, and ranks the route by its ordinal. equals
 * and hashCode cover all six fields.
 */
package app.sorting;

import runtime.Intrinsics;

import app.renbero.shared.identity.PersonConnectionReason;
import app.renbero.shared.identity.PersonRouteState;
import app.renbero.shared.identity.PersonTrustState;

public final class PeerInfo {
    public final String personKey;
    public final String deviceIdHex;
    public final PersonTrustState trust;
    public final PersonRouteState route;
    public final PersonConnectionReason reason;
    public final PeerStatus capabilities;

    public PeerInfo(
            String personKey,
            String deviceIdHex,
            PersonTrustState trust,
            PersonRouteState route,
            PersonConnectionReason reason,
            PeerStatus capabilities
    ) {
        super();
        // Only personKey is checked; hashCode dereferences trust, route, reason and capabilities,
        // so they need to be non-null before hashing, while deviceIdHex may be null.
        Intrinsics.checkNotNullParameter(personKey, "personKey");
        this.personKey = personKey;
        this.deviceIdHex = deviceIdHex;
        this.trust = trust;
        this.route = route;
        this.reason = reason;
        this.capabilities = capabilities;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PeerInfo)) {
            return false;
        }
        PeerInfo that = (PeerInfo) other;
        if (!Intrinsics.areEqual(this.personKey, that.personKey)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.deviceIdHex, that.deviceIdHex)) {
            return false;
        }
        // Trust, route and reason are compared by reference, and capabilities through areEqual.
        if (this.trust != that.trust) {
            return false;
        }
        if (this.route != that.route) {
            return false;
        }
        if (this.reason != that.reason) {
            return false;
        }
        return Intrinsics.areEqual(this.capabilities, that.capabilities);
    }

    @Override
    public int hashCode() {
        // Chains each field with multiplier 31 in declaration order, using 0 for a null device id,
        // so equal snapshots hash equally.
        int result = this.personKey.hashCode();
        result = 31 * result + (this.deviceIdHex == null ? 0 : this.deviceIdHex.hashCode());
        result = 31 * result + this.trust.hashCode();
        result = 31 * result + this.route.hashCode();
        result = 31 * result + this.reason.hashCode();
        result = 31 * result + this.capabilities.hashCode();
        return result;
    }

    public String toString() {
        return "PersonConnectionSnapshot(" +
                "personKey=" + this.personKey +
                ", deviceIdHex=" + this.deviceIdHex +
                ", trust=" + this.trust +
                ", route=" + this.route +
                ", reason=" + this.reason +
                ", capabilities=" + this.capabilities +
                ")";
    }
}
