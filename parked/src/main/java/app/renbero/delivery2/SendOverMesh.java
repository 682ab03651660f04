/*
 * Delivery decision that sends over the mesh using one private delivery plan; equality and hashing
 * both go to the plan.
 */
package app.renbero.delivery2;

import runtime.Checks;

public final class SendOverMesh implements DeliveryDecision {
    public final PrivateDeliveryPlan plan;

    /**
     * The plan is not checked, yet hashCode dereferences it directly, so the value must be
     * non-null.
     */
    public SendOverMesh(PrivateDeliveryPlan plan) {
        this.plan = plan;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SendOverMesh)) return false;
        SendOverMesh otherSend = (SendOverMesh) other;
        if (!Checks.areEqual(this.plan, otherSend.plan)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return this.plan.hashCode();
    }

    @Override
    public String toString() {
        return "SendOverMesh(plan=" + this.plan + ")";
    }
}
