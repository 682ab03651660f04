/*
 * Value equality over carrier and copiesLeft, where the carrier may be any object, including null.
 */
package app.renbero.delivery2;

import java.util.Objects;

/**
 * A carrier paired with the number of copies assigned to it.
 */
public final class SprayAssignment {
    /**
     * Untyped, so any object can serve as carrier; equals and hashCode both handle null, and
     * hashCode uses 0 for it.
     */
    public final Object carrier;
    /**
     * Stored as given with no range check, so zero or negative counts are possible.
     */
    public final int copiesLeft;

    public SprayAssignment(Object carrier, int copiesLeft) {
        this.carrier = carrier;
        this.copiesLeft = copiesLeft;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SprayAssignment)) return false;
        SprayAssignment that = (SprayAssignment) other;
        if (!Objects.equals(this.carrier, that.carrier)) return false;
        if (this.copiesLeft != that.copiesLeft) return false;
        return true;
    }

    public int hashCode() {
        int result = this.carrier == null ? 0 : this.carrier.hashCode();
        result = result * 31 + Integer.hashCode(this.copiesLeft);
        return result;
    }

    public String toString() {
        return "CourierSprayAssignment(carrier=" + this.carrier + ", copiesLeft=" + this.copiesLeft + ")";
    }
}
