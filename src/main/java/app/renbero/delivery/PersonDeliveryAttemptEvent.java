/*
 * Immutable event recording one attempt's state for a person's delivery, identified by person key,
 * kind, logical id and attempt index. It also carries a revision, the device, the route and the
 * status. The constructor throws on a null personKey, logicalIdHex or deviceIdHex.
 * CopyWithRevision derives a new event for the same attempt, with a new revision and status, and
 * leaves the original unchanged. Equality and hashing use all eight fields, so two revisions of
 * one attempt are distinct events.
 */
package app.renbero.delivery;

import kotlin.jvm.internal.Intrinsics;

import app.renbero.shared.delivery.PersonDeliveryAttemptStatus;
import app.renbero.shared.delivery.PersonDeliveryKind;
import app.renbero.shared.delivery.DeliveryRouteClass;

public final class PersonDeliveryAttemptEvent {

    public final int attemptIndex;

    public final String deviceIdHex;

    public final app.renbero.shared.delivery.PersonDeliveryKind kind;

    public final String logicalIdHex;

    public final String personKey;

    /**
     * New PLANNED events planned in the ledger start at revision 0.
     */
    public final int revision;

    public final app.renbero.shared.delivery.DeliveryRouteClass route;

    public final app.renbero.shared.delivery.PersonDeliveryAttemptStatus status;
    /**
     * Kind, route and status are not checked for null here, unlike the three strings.
     */
    public PersonDeliveryAttemptEvent(String personKey, app.renbero.shared.delivery.PersonDeliveryKind kind, String logicalIdHex, int attemptIndex, int revision, String deviceIdHex, app.renbero.shared.delivery.DeliveryRouteClass route, app.renbero.shared.delivery.PersonDeliveryAttemptStatus status) {
        Intrinsics.checkNotNullParameter(personKey, "personKey");
        Intrinsics.checkNotNullParameter(logicalIdHex, "logicalIdHex");
        Intrinsics.checkNotNullParameter(deviceIdHex, "deviceIdHex");
        this.personKey = personKey;

        this.kind = kind;

        this.logicalIdHex = logicalIdHex;

        this.attemptIndex = attemptIndex;

        this.revision = revision;

        this.deviceIdHex = deviceIdHex;

        this.route = route;

        this.status = status;
    }

    /**
     * Keeps person, kind, logical id, attempt index, device and route, and replaces only revision
     * and status; a null status throws. For example, an event with attemptIndex 2, revision 0 and
     * status PLANNED, copied with 1 and ACCEPTED, gives attemptIndex 2, revision 1 and status
     * ACCEPTED.
     */
    public static PersonDeliveryAttemptEvent copyWithRevision(PersonDeliveryAttemptEvent event, int revision, app.renbero.shared.delivery.PersonDeliveryAttemptStatus status) {
        app.renbero.shared.delivery.PersonDeliveryKind kind = event.kind;

        app.renbero.shared.delivery.DeliveryRouteClass route = event.route;

        String personKey = event.personKey;
        Intrinsics.checkNotNullParameter(personKey, "personKey");
        String logicalIdHex = event.logicalIdHex;
        Intrinsics.checkNotNullParameter(logicalIdHex, "logicalIdHex");
        String deviceIdHex = event.deviceIdHex;
        Intrinsics.checkNotNullParameter(deviceIdHex, "deviceIdHex");

        Intrinsics.checkNotNullParameter(status, "status");

        return new PersonDeliveryAttemptEvent(personKey, kind, logicalIdHex, event.attemptIndex, revision, deviceIdHex, route, status);
    }
    @Override
    public final boolean equals(Object other) {
        if(this == other) {
            return true;
        }
        else if(!(other instanceof PersonDeliveryAttemptEvent)) {
            return false;
        }
        else {
            // The fields are compared in declaration order, and the first mismatch returns false.
            // Enums are compared by identity, and strings with areEqual.
            PersonDeliveryAttemptEvent event = (PersonDeliveryAttemptEvent) other;
            if(!Intrinsics.areEqual(this.personKey, event.personKey)) {
                return false;
            }
            else if(this.kind != event.kind) {
                return false;
            }
            else if(!Intrinsics.areEqual(this.logicalIdHex, event.logicalIdHex)) {
                return false;
            }
            else if(this.attemptIndex != event.attemptIndex) {
                return false;
            }
            else if(this.revision != event.revision) {
                return false;
            }
            else if(!Intrinsics.areEqual(this.deviceIdHex, event.deviceIdHex)) {
                return false;
            }
            else if(this.route != event.route) {
                return false;
            }
            else {
                return this.status == event.status;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Folds the eight fields with factor 31 in declaration order. Kind, route and status call
        // hashCode directly, so a null enum field makes hashing throw.
        int hash = this.personKey.hashCode() * 31;
        hash = org.bouncycastle.jcajce.provider.digest.a_2.a((this.kind.hashCode() + hash) * 31, 31, this.logicalIdHex);
        hash = com.google.crypto.tink.shaded.protobuf.a_2.b(this.attemptIndex, hash, 31);
        hash = org.bouncycastle.jcajce.provider.digest.a_2.a(com.google.crypto.tink.shaded.protobuf.a_2.b(this.revision, hash, 31), 31, this.deviceIdHex);
        hash = (this.route.hashCode() + hash) * 31;
        return this.status.hashCode() + hash;
    }

    @Override
    public final String toString() {
        return "PersonDeliveryAttemptEvent(personKey=" + this.personKey + ", kind=" + this.kind + ", logicalIdHex=" + this.logicalIdHex + ", attemptIndex=" + this.attemptIndex + ", revision=" + this.revision + ", deviceIdHex=" + this.deviceIdHex + ", route=" + this.route + ", status=" + this.status + ')';
    }
}
