/*
 * Immutable wrapper holding one private delivery plan, with equality and hashing delegated to the
 * plan.
 */
package app.renbero.delivery2;

import runtime.Checks;

public final class Planned {
    public final PrivateDeliveryPlan plan;

    public Planned(PrivateDeliveryPlan plan) {
        this.plan = plan;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Planned)) return false;
        Planned otherPlanned = (Planned) other;
        if (!Checks.areEqual(this.plan, otherPlanned.plan)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // The hash is exactly the plan's hash, so a Planned and its plan collide in hashed
        // collections.
        return this.plan.hashCode();
    }

    @Override
    public String toString() {
        return "Planned(plan=" + this.plan + ")";
    }
}
