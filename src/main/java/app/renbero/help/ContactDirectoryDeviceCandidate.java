/*
 * Carries one device that may be listed in a contact directory: its id and five yes/no facts about
 * it. These are whether it is nearby now, connected now, allowed to communicate, has an incoming
 * request, and has an authenticated announce. It has no logic beyond equality, hashing and a text
 * form over all six fields.
 */
package app.renbero.help;

import kotlin.jvm.internal.Intrinsics;

import com.google.crypto.tink.shaded.protobuf.DataClassSupport;

public final class ContactDirectoryDeviceCandidate {
    public final String id;
    public final boolean nearbyNow;
    public final boolean connectedNow;
    public final boolean communicationAllowed;
    public final boolean hasIncomingRequest;
    public final boolean authenticatedAnnounce;

    /**
     * The values are stored as given, with no checks. The id is compared null-safely in equals but
     * dereferenced in hashCode, so it must be non-null for hashing.
     */
    public ContactDirectoryDeviceCandidate(String id, boolean nearbyNow, boolean connectedNow, boolean communicationAllowed, boolean hasIncomingRequest, boolean authenticatedAnnounce) {
        this.id = id;
        this.nearbyNow = nearbyNow;
        this.connectedNow = connectedNow;
        this.communicationAllowed = communicationAllowed;
        this.hasIncomingRequest = hasIncomingRequest;
        this.authenticatedAnnounce = authenticatedAnnounce;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ContactDirectoryDeviceCandidate)) {
            return false;
        }
        ContactDirectoryDeviceCandidate contactDirectoryDeviceCandidate = (ContactDirectoryDeviceCandidate) obj;
        return Intrinsics.areEqual(this.id, contactDirectoryDeviceCandidate.id) && this.nearbyNow == contactDirectoryDeviceCandidate.nearbyNow && this.connectedNow == contactDirectoryDeviceCandidate.connectedNow && this.communicationAllowed == contactDirectoryDeviceCandidate.communicationAllowed && this.hasIncomingRequest == contactDirectoryDeviceCandidate.hasIncomingRequest && this.authenticatedAnnounce == contactDirectoryDeviceCandidate.authenticatedAnnounce;
    }

    public final int hashCode() {
        // Starts from the id's hash times 31, folds in nearbyNow, connectedNow,
        // communicationAllowed and hasIncomingRequest in that order, then adds the hash of
        // authenticatedAnnounce last.
        return Boolean.hashCode(this.authenticatedAnnounce) + DataClassSupport.hashBoolean(DataClassSupport.hashBoolean(DataClassSupport.hashBoolean(DataClassSupport.hashBoolean(this.id.hashCode() * 31, 31, this.nearbyNow), 31, this.connectedNow), 31, this.communicationAllowed), 31, this.hasIncomingRequest);
    }

    public final String toString() {
        // Lists every field as name=value in declaration order, wrapped in the class name and
        // parentheses.
        return "ContactDirectoryDeviceCandidate(id=" + this.id + ", nearbyNow=" + this.nearbyNow + ", connectedNow=" + this.connectedNow + ", communicationAllowed=" + this.communicationAllowed + ", hasIncomingRequest=" + this.hasIncomingRequest + ", authenticatedAnnounce=" + this.authenticatedAnnounce + ")";
    }
}
