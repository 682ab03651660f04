/*
 * Bundles three insertion-ordered maps, for manifests, secrets and receipts, into one state value.
 * Equality and hashing delegate to the maps, so two records match whenever their maps hold equal
 * entries. The maps are kept by reference and stay mutable.
 */
package app.circle.envelope;

import java.util.LinkedHashMap;

import runtime.Preconditions;

/** Manifests, secrets and receipts held together as one state. */
public final class CircleRecord {
    public final LinkedHashMap manifests;

    public final LinkedHashMap secrets;

    public final LinkedHashMap receipts;

    /**
     * manifests and secrets are null-checked here, but receipts is not.
     */
    public CircleRecord(LinkedHashMap linkedHashMap, LinkedHashMap linkedHashMap2, LinkedHashMap linkedHashMap3) {
        Preconditions.checkNotNullParameter(linkedHashMap, "manifests");
        Preconditions.checkNotNullParameter(linkedHashMap2, "secrets");
        this.manifests = linkedHashMap;
        this.secrets = linkedHashMap2;
        this.receipts = linkedHashMap3;
    }

    /**
     * Bits of i choose fresh empty maps: bit 1 replaces manifests, bit 2 replaces secrets, and
     * receipts is always a new empty map. Example: i = 3 ignores both arguments and yields three
     * empty maps, while i = 1 keeps the given secrets.
     */
    public CircleRecord(LinkedHashMap linkedHashMap, LinkedHashMap linkedHashMap2, int i) {
        this((i & 1) != 0 ? new LinkedHashMap() : linkedHashMap, (i & 2) != 0 ? new LinkedHashMap() : linkedHashMap2, new LinkedHashMap());
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CircleRecord checked)) {
            return false;
        }
        if (!Preconditions.areEqual(this.manifests, checked.manifests)) {
            return false;
        }
        if (!Preconditions.areEqual(this.secrets, checked.secrets)) {
            return false;
        }
        if (!Preconditions.areEqual(this.receipts, checked.receipts)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int iHashCode = this.manifests.hashCode();
        // Uses the usual 31-multiplier chain, (manifests * 31 + secrets) * 31 + receipts, with int
        // overflow wrapping silently.
        return this.receipts.hashCode() + (this.secrets.hashCode() + (iHashCode * 31)) * 31;
    }

    public final String toString() {
        LinkedHashMap linkedHashMap = this.manifests;
        LinkedHashMap linkedHashMap2 = this.secrets;
        LinkedHashMap linkedHashMap3 = this.receipts;
        // Labelled State, and prints every map's entries, secrets included.
        StringBuilder sbO = new StringBuilder("State(manifests=");
        sbO.append(linkedHashMap);
        sbO.append(", secrets=");
        sbO.append(linkedHashMap2);
        sbO.append(", receipts=");
        sbO.append(linkedHashMap3);
        sbO.append(")");
        return sbO.toString();
    }
}
