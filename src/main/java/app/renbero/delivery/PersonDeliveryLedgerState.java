/*
 * Holds one delivery ledger entry as a value: person key, kind, logical id, status, two optional
 * attempt indices and the attempt list, with equality, hashing and text over all seven fields.
 * Fields are final, but attempts is a mutable ArrayList, so changing it after construction changes
 * equals and hashCode.
 */
package app.renbero.delivery;

import kotlin.jvm.internal.Intrinsics;

import app.renbero.shared.delivery.PersonDeliveryKind;
import app.renbero.shared.delivery.PersonDeliveryLedgerStatus;

import java.util.ArrayList;

public final class PersonDeliveryLedgerState {
    public final Integer acknowledgedAttemptIndex;
    /**
     * Stored by reference without copying, so the caller's list is the one compared, hashed and
     * printed.
     */
    public final ArrayList attempts;
    public final PersonDeliveryKind kind;
    public final String logicalIdHex;
    public final Integer nextAttemptIndex;
    public final String personKey;
    public final PersonDeliveryLedgerStatus status;

    public PersonDeliveryLedgerState(String personKey, PersonDeliveryKind kind, String logicalIdHex, PersonDeliveryLedgerStatus status, Integer acknowledgedAttemptIndex, Integer nextAttemptIndex, ArrayList attempts) {
        this.personKey = personKey;
        this.kind = kind;
        this.logicalIdHex = logicalIdHex;
        this.status = status;
        this.acknowledgedAttemptIndex = acknowledgedAttemptIndex;
        this.nextAttemptIndex = nextAttemptIndex;
        this.attempts = attempts;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            // kind and status are compared with ==, the two indices with null-safe
            // Intrinsics.areEqual, and the other three fields with equals, which throws
            // NullPointerException if this object's personKey, logicalIdHex or attempts is null.
            return (obj instanceof PersonDeliveryLedgerState) && this.personKey.equals(((PersonDeliveryLedgerState) obj).personKey) && this.kind == ((PersonDeliveryLedgerState) obj).kind && this.logicalIdHex.equals(((PersonDeliveryLedgerState) obj).logicalIdHex) && this.status == ((PersonDeliveryLedgerState) obj).status && Intrinsics.areEqual(this.acknowledgedAttemptIndex, ((PersonDeliveryLedgerState) obj).acknowledgedAttemptIndex) && Intrinsics.areEqual(this.nextAttemptIndex, ((PersonDeliveryLedgerState) obj).nextAttemptIndex) && this.attempts.equals(((PersonDeliveryLedgerState) obj).attempts);
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // A 31-multiplier chain in field order; a null index contributes 0, so a null index and
        // Integer 0 hash alike.
        int withLogicalId = org.bouncycastle.jcajce.provider.digest.a_2.a((this.kind.hashCode() + (this.personKey.hashCode() * 31)) * 31, 31, this.logicalIdHex);
        int withStatus = (this.status.hashCode() + withLogicalId) * 31;
        Integer acknowledged = this.acknowledgedAttemptIndex;
        int withAcknowledged = (withStatus + (acknowledged == null ? 0 : acknowledged.hashCode())) * 31;
        Integer next = this.nextAttemptIndex;
        return this.attempts.hashCode() + ((withAcknowledged + (next != null ? next.hashCode() : 0)) * 31);
    }

    @Override
    public final String toString() {
        // Prints all seven fields in constructor order.
        return "PersonDeliveryLedgerState(personKey=" + this.personKey + ", kind=" + this.kind + ", logicalIdHex=" + this.logicalIdHex + ", status=" + this.status + ", acknowledgedAttemptIndex=" + this.acknowledgedAttemptIndex + ", nextAttemptIndex=" + this.nextAttemptIndex + ", attempts=" + this.attempts + ")";
    }
}
