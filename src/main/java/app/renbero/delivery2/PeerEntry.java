/*
 * Immutable view of a person plus three flags (saved, verified on this device, verified on another
 * device), with value equality over all four fields.
 */
package app.renbero.delivery2;

import app.renbero.mesh.PersonInfo;
import java.util.Objects;

public final class PeerEntry {
    public final PersonInfo person;
    public final boolean saved;
    public final boolean locallyVerified;
    public final boolean verifiedOnAnotherDevice;

    public PeerEntry(PersonInfo person, boolean saved, boolean locallyVerified, boolean verifiedOnAnotherDevice) {
        this.person = person;
        this.saved = saved;
        this.locallyVerified = locallyVerified;
        this.verifiedOnAnotherDevice = verifiedOnAnotherDevice;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PeerEntry)) return false;
        PeerEntry that = (PeerEntry) other;
        if (!Objects.equals(this.person, that.person)) return false;
        if (this.saved != that.saved) return false;
        if (this.locallyVerified != that.locallyVerified) return false;
        return this.verifiedOnAnotherDevice == that.verifiedOnAnotherDevice;
    }

    @Override
    public final int hashCode() {
        // Computes ((person*31 + saved)*31 + locallyVerified)*31 + verifiedOnAnotherDevice, where
        // true hashes to 1231 and false to 1237; person is dereferenced directly, so it must be
        // non-null before hashing.
        int result = this.person.hashCode() * 31;
        result = (result + Boolean.hashCode(this.saved)) * 31;
        result = (result + Boolean.hashCode(this.locallyVerified)) * 31;
        return result + Boolean.hashCode(this.verifiedOnAnotherDevice);
    }

    @Override
    public final String toString() {
        // The printed label is ContactPersonInfo rather than the class name, so log searches
        // should use that label.
        return "ContactPersonInfo(person=" + this.person + ", saved=" + this.saved
                + ", locallyVerified=" + this.locallyVerified
                + ", verifiedOnAnotherDevice=" + this.verifiedOnAnotherDevice + ")";
    }
}
