/*
 * Immutable value describing how one private message is to be sent: a route decision, a content
 * class and a queue class. Equality compares the route by value and the two classes by identity,
 * and hashing folds all three in that order.
 */
package app.renbero.delivery2;

import app.renbero.shared.core.QueueClass;
import app.renbero.shared.routing.ContentClass;
import routing.RouteDecision;
import runtime.Checks;

public final class PrivateDeliveryPlan {
    public final RouteDecision route;
    public final ContentClass contentClass;
    public final QueueClass queueClass;

    public PrivateDeliveryPlan(RouteDecision route, ContentClass contentClass, QueueClass queueClass) {
        this.route = route;
        this.contentClass = contentClass;
        this.queueClass = queueClass;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PrivateDeliveryPlan)) return false;
        PrivateDeliveryPlan otherPlan = (PrivateDeliveryPlan) other;
        if (!Checks.areEqual(this.route, otherPlan.route)) return false;
        // contentClass and queueClass are compared with ==, by identity, while route goes through
        // its own equals.
        if (this.contentClass != otherPlan.contentClass) return false;
        return this.queueClass == otherPlan.queueClass;
    }

    @Override
    public int hashCode() {
        // All three fields are hashed without null checks, so each must be non-null before
        // hashCode is called.
        int result = this.route.hashCode();
        result = (result * 31) + this.contentClass.hashCode();
        return (result * 31) + this.queueClass.hashCode();
    }

    @Override
    public String toString() {
        return "PrivateDeliveryPlan(route=" + this.route + ", contentClass=" + this.contentClass + ", queueClass=" + this.queueClass + ")";
    }
}
