/*
 * Immutable view of one person grouped from one or more peer devices, with an identity key, an
 * optional profile name and local alias, and two flags about how the grouping was formed.
 * displayName picks the name to show. Equality and hashing cover all six fields, including the
 * device list.
 */
package app.renbero.delivery2;

import runtime.Checks;

import java.util.List;

public final class PersonInfo {
    public final String identityKey;
    public final String profileName;
    public final String localAlias;
    /**
     * Each device's lastSeenMs is what the person ordering in SortComparator reads; an empty list
     * sorts as last seen at 0.
     */
    public final List<PeerInfo> devices;
    /**
     * Only stored and compared here; this class never reads it to decide anything.
     */
    public final boolean linkedByAuthenticatedRoot;
    public final boolean conflictingProfileNames;

    public PersonInfo(String identityKey, String profileName, String localAlias, List<PeerInfo> devices, boolean linkedByAuthenticatedRoot, boolean conflictingProfileNames) {
        this.identityKey = identityKey;
        this.profileName = profileName;
        this.localAlias = localAlias;
        this.devices = devices;
        this.linkedByAuthenticatedRoot = linkedByAuthenticatedRoot;
        this.conflictingProfileNames = conflictingProfileNames;
    }

    public final String displayName() {
        // A local alias wins even when it is an empty string, because only null falls through to
        // profileName; both null gives null.
        return this.localAlias != null ? this.localAlias : this.profileName;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PersonInfo)) return false;
        PersonInfo otherInfo = (PersonInfo) other;
        if (!Checks.areEqual(this.identityKey, otherInfo.identityKey)) return false;
        if (!Checks.areEqual(this.profileName, otherInfo.profileName)) return false;
        if (!Checks.areEqual(this.localAlias, otherInfo.localAlias)) return false;
        // The lists are compared element by element, so equality also depends on each PeerInfo's
        // equals, which compares arrays by content.
        if (!Checks.areEqual(this.devices, otherInfo.devices)) return false;
        if (this.linkedByAuthenticatedRoot != otherInfo.linkedByAuthenticatedRoot) return false;
        return this.conflictingProfileNames == otherInfo.conflictingProfileNames;
    }

    @Override
    public int hashCode() {
        // identityKey and devices are hashed without null checks, unlike profileName and
        // localAlias.
        int result = this.identityKey.hashCode();
        result = (result * 31) + (this.profileName != null ? this.profileName.hashCode() : 0);
        result = (result * 31) + (this.localAlias != null ? this.localAlias.hashCode() : 0);
        result = (result * 31) + this.devices.hashCode();
        result = (result * 31) + Boolean.hashCode(this.linkedByAuthenticatedRoot);
        return (result * 31) + Boolean.hashCode(this.conflictingProfileNames);
    }

    @Override
    public String toString() {
        return "PersonInfo(identityKey=" + this.identityKey + ", profileName=" + this.profileName + ", localAlias=" + this.localAlias + ", devices=" + this.devices + ", linkedByAuthenticatedRoot=" + this.linkedByAuthenticatedRoot + ", conflictingProfileNames=" + this.conflictingProfileNames + ")";
    }
}
