/*
 * Immutable per-file delivery tally for a group file: a logical id, an optional display name, and
 * counts of delivered, prepared, targeted and expired devices. Equality and hashing compare all
 * six fields.
 */
package app.circle.envelope;

import java.util.Objects;

public final class CircleGroupFileDeliverySummary {

    public final String logicalFileIdHex;
    public final String displayName;
    public final int deliveredDevices;
    public final int preparedDevices;
    public final int targetDevices;
    /**
     * The fields do not enforce any relationship between the four counts, so callers must not
     * assume, for example, that delivered plus expired is at most targeted.
     */
    public final int expiredDevices;

    public CircleGroupFileDeliverySummary(
            String logicalFileIdHex,
            String displayName,
            int deliveredDevices,
            int preparedDevices,
            int targetDevices,
            int expiredDevices
    ) {
        this.logicalFileIdHex = logicalFileIdHex;
        this.displayName = displayName;
        this.deliveredDevices = deliveredDevices;
        this.preparedDevices = preparedDevices;
        this.targetDevices = targetDevices;
        this.expiredDevices = expiredDevices;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CircleGroupFileDeliverySummary)) {
            return false;
        }
        CircleGroupFileDeliverySummary other = (CircleGroupFileDeliverySummary) o;
        // Objects.equals lets either string be null on both sides; the counts are then compared
        // one by one.
        if (!Objects.equals(logicalFileIdHex, other.logicalFileIdHex)) {
            return false;
        }
        if (!Objects.equals(displayName, other.displayName)) {
            return false;
        }
        if (deliveredDevices != other.deliveredDevices) {
            return false;
        }
        if (preparedDevices != other.preparedDevices) {
            return false;
        }
        if (targetDevices != other.targetDevices) {
            return false;
        }
        return expiredDevices == other.expiredDevices;
    }

    @Override
    public final int hashCode() {
        // logicalFileIdHex is dereferenced here, so it must be non-null for hashing, while
        // displayName falls back to 0. For a null name and all counts 0, the result is h*31^5 plus
        // zeros, where h is the id's hash.
        int result = logicalFileIdHex.hashCode() * 31;
        // displayName may be null
        result = (result + (displayName == null ? 0 : displayName.hashCode())) * 31;
        result = (result + Integer.hashCode(deliveredDevices)) * 31;
        result = (result + Integer.hashCode(preparedDevices)) * 31;
        result = (result + Integer.hashCode(targetDevices)) * 31;
        return Integer.hashCode(expiredDevices) + result;
    }

    @Override
    public final String toString() {
        return "CircleGroupFileDeliverySummary(logicalFileIdHex=" + logicalFileIdHex + ", displayName=" + displayName
                + ", deliveredDevices=" + deliveredDevices + ", preparedDevices=" + preparedDevices
                + ", targetDevices=" + targetDevices + ", expiredDevices=" + expiredDevices + ")";
    }
}
