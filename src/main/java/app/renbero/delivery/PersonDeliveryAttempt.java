/*
 * Immutable value describing one delivery attempt: its index, target device hex id, route class
 * and status. Equality, hashing and text form are built from all four fields.
 */
package app.renbero.delivery;

import kotlin.jvm.internal.Intrinsics;

import app.renbero.shared.delivery.PersonDeliveryAttemptStatus;
import app.renbero.shared.delivery.DeliveryRouteClass;

public final class PersonDeliveryAttempt {
    public final int attemptIndex;

    public final String deviceIdHex;

    public final app.renbero.shared.delivery.DeliveryRouteClass route;

    public final app.renbero.shared.delivery.PersonDeliveryAttemptStatus status;
    public PersonDeliveryAttempt(int attemptIndex, String deviceIdHex, app.renbero.shared.delivery.DeliveryRouteClass route, app.renbero.shared.delivery.PersonDeliveryAttemptStatus status) {
        this.attemptIndex = attemptIndex;

        this.deviceIdHex = deviceIdHex;

        this.route = route;

        this.status = status;
    }
    /**
     * Compares the index and both enums by identity, and compares the device id with areEqual,
     * which accepts nulls.
     */
    @Override
    public final boolean equals(Object other) {
        if(this == other) {
            return true;
        }
        else if(!(other instanceof PersonDeliveryAttempt)) {
            return false;
        }
        else {
            PersonDeliveryAttempt attempt = (PersonDeliveryAttempt) other;
            if(this.attemptIndex != attempt.attemptIndex) {
                return false;
            }
            else if(!Intrinsics.areEqual(this.deviceIdHex, attempt.deviceIdHex)) {
                return false;
            }
            else if(this.route != attempt.route) {
                return false;
            }
            else {
                return this.status == attempt.status;
            }
        }
    }
    @Override
    public final int hashCode() {
        // Fields are mixed with factor 31 in declaration order. Route and status call hashCode
        // directly, so a null in either makes hashing throw, even though equals accepts them.
        int hash = org.bouncycastle.jcajce.provider.digest.a_2.a(Integer.hashCode(this.attemptIndex) * 31, 31, this.deviceIdHex);
        hash = (this.route.hashCode() + hash) * 31;
        return this.status.hashCode() + hash;
    }

    @Override
    public final String toString() {
        return "PersonDeliveryAttempt(attemptIndex=" + this.attemptIndex + ", deviceIdHex=" + this.deviceIdHex + ", route=" + this.route + ", status=" + this.status + ')';
    }
}
