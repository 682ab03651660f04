/*
 * Pair of a contact-record map and a tombstone set, compared and hashed by their contents.
 */
package app.renbero.sync;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public final class ReducedContacts {
    public final LinkedHashMap records;
    public final LinkedHashSet tombstones;

    /**
     * Both collections are stored as given, so later changes to them show through this object and
     * its hash.
     */
    public ReducedContacts(final LinkedHashMap records, final LinkedHashSet tombstones) {
        this.records = records;
        this.tombstones = tombstones;
    }

    /**
     * Map.equals and Set.equals ignore insertion order, so two instances that hold the same
     * entries, built in a different order, are equal.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ReducedContacts)) {
            return false;
        } else {
            ReducedContacts otherContacts = (ReducedContacts)other;
            if (!this.records.equals(otherContacts.records)) {
                return false;
            } else {
                return this.tombstones.equals(otherContacts.tombstones);
            }
        }
    }

    public final int hashCode() {
        int result = this.records.hashCode();
        return result * 31 + this.tombstones.hashCode();
    }

    public final String toString() {
        return "ReducedContacts(records=" + this.records + ", tombstones=" + this.tombstones + ")";
    }
}
