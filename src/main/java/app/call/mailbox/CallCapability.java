/*
 * Describes whether one call medium is available and a reason key for that state, as an immutable
 * value compared field by field.
 */
package app.call.mailbox;

import app.renbero.internal.DigestMixer;

import app.renbero.shared.call.CallAvailability;
import app.renbero.shared.call.CallMedium;

import kotlin.jvm.internal.Intrinsics;

/**
 * A call capability for one medium.
 */
public final class CallCapability {
    public final CallMedium medium;
    public final CallAvailability availability;
    public final String reasonKey;

    public CallCapability(CallMedium medium, CallAvailability availability, String reasonKey) {
        this.medium = medium;
        this.availability = availability;
        this.reasonKey = reasonKey;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CallCapability)) {
            return false;
        }
        CallCapability capability = (CallCapability) other;
        // Medium and availability are compared with != by reference, while the reason key is
        // compared by content and null-safely.
        if (medium != capability.medium) {
            return false;
        }
        if (availability != capability.availability) {
            return false;
        }
        if (!Intrinsics.areEqual(reasonKey, capability.reasonKey)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash expands to medium * 961 + availability * 31 + reasonKey, each term being that
        // field's hashCode, with int overflow wrapping around.
        int result = medium.hashCode() * 31;
        result = (availability.hashCode() + result) * 31;
        return reasonKey.hashCode() + result;
    }

    @Override
    public final String toString() {
        return DigestMixer.appendTail(new StringBuilder("CallCapability(medium=").append(medium)
                .append(", availability=").append(availability).append(", reasonKey="), reasonKey, ")");
    }
}
