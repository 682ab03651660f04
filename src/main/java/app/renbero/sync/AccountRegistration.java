/*
 * Immutable registration result for an account: a role string, a registered flag and a list of
 * devices. equals and hashCode both read all three fields, and the list is compared by its own
 * equals.
 */
package app.renbero.sync;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class AccountRegistration {
    public final List devices;
    public final boolean registered;
    public final String role;

    /**
     * devices must be non-null, and checkNotNullParameter throws for a null list before any field
     * is set; role is stored unchecked.
     */
    public AccountRegistration(String role, boolean registered, List devices) {
        Intrinsics.checkNotNullParameter(devices, "devices");
        this.role = role;
        this.registered = registered;
        this.devices = devices;
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof AccountRegistration) {
                AccountRegistration accountRegistration = (AccountRegistration) obj;
                return this.role.equals(accountRegistration.role) && this.registered == accountRegistration.registered && Intrinsics.areEqual(this.devices, accountRegistration.devices);
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        // The role hash times 31 is mixed with the registered flag, and then the list's hash is
        // added.
        return this.devices.hashCode() + app.renbero.internal.DigestMixer.mixBoolean(this.role.hashCode() * 31, 31, this.registered);
    }

    public String toString() {
        return "AndroidAccountV2Registration(role=" + this.role + ", registered=" + this.registered + ", devices=" + this.devices + ")";
    }
}
