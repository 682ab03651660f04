/*
 * Holds a status, a primary action and an optional section as one immutable value with public
 * final fields, and builds equality, hashing and text from those three fields.
 */
package app.renbero.help;

import Preconditions.Intrinsics;

import app.renbero.shared.ui.ContactDirectoryPrimaryAction;
import app.renbero.shared.ui.ContactDirectorySection;
import app.renbero.shared.ui.ContactDirectoryStatus;

/**
 * Status and primary action are required; section is not null-checked when set.
 */
public final class ContactDirectoryPresentation {
    public final ContactDirectoryStatus status;
    public final ContactDirectoryPrimaryAction primaryAction;
    /**
     * May be null; equals, hashCode and toString each handle a null section without failing.
     */
    public final ContactDirectorySection section;

    public ContactDirectoryPresentation(ContactDirectoryStatus contactDirectoryStatus, ContactDirectoryPrimaryAction contactDirectoryPrimaryAction, ContactDirectorySection contactDirectorySection) {
        // Null status or primary action is rejected at construction.
        Intrinsics.checkNotNullParameter(contactDirectoryStatus, "status");
        Intrinsics.checkNotNullParameter(contactDirectoryPrimaryAction, "primaryAction");
        this.status = contactDirectoryStatus;
        this.primaryAction = contactDirectoryPrimaryAction;
        this.section = contactDirectorySection;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ContactDirectoryPresentation)) {
            return false;
        }
        ContactDirectoryPresentation contactDirectoryPresentation = (ContactDirectoryPresentation) obj;
        // Fields are compared with ==, so two presentations are equal only when each field is the
        // very same instance, not merely equal by equals.
        return this.status == contactDirectoryPresentation.status && this.primaryAction == contactDirectoryPresentation.primaryAction && this.section == contactDirectoryPresentation.section;
    }

    public final int hashCode() {
        // A null section contributes 0 to the hash.
        return (this.section == null ? 0 : this.section.hashCode()) + ((this.primaryAction.hashCode() + (this.status.hashCode() * 31)) * 31);
    }

    public final String toString() {
        // String concatenation prints a null section as "null".
        return "ContactDirectoryPresentation(status=" + this.status + ", primaryAction=" + this.primaryAction + ", section=" + this.section + ")";
    }
}
