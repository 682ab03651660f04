/*
 * Holder for the result of applying contact changes: the resulting contacts plus two peer-id
 * lists, one to republish and one of removed peers. Equality, hash and toString cover all three
 * lists.
 */
package app.renbero.sync;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ContactsApplyResult {
    public final List<ContactsSyncLocalContact> contacts;
    public final List<String> republishPeerIds;
    public final List removedPeerIds;

    /**
     * The lists are stored by reference, so a caller that later mutates one also changes this
     * result and its hash.
     */
    public ContactsApplyResult(final List contacts, final List republishPeerIds, final List removedPeerIds) {
        this.contacts = contacts;
        this.republishPeerIds = republishPeerIds;
        this.removedPeerIds = removedPeerIds;
    }

    /**
     * Equality delegates to List.equals, so order matters: the same peer ids in a different order
     * make two results unequal.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ContactsApplyResult)) {
            return false;
        } else {
            ContactsApplyResult otherResult = (ContactsApplyResult)other;
            if (!Intrinsics.areEqual(this.contacts, otherResult.contacts)) {
                return false;
            } else if (!Intrinsics.areEqual(this.republishPeerIds, otherResult.republishPeerIds)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.removedPeerIds, otherResult.removedPeerIds);
            }
        }
    }

    public final int hashCode() {
        int result = this.contacts.hashCode();
        result = result * 31 + this.republishPeerIds.hashCode();
        return result * 31 + this.removedPeerIds.hashCode();
    }

    public final String toString() {
        return "ApplyResult(contacts=" + this.contacts + ", republishPeerIds=" + this.republishPeerIds + ", removedPeerIds=" + this.removedPeerIds + ")";
    }
}
