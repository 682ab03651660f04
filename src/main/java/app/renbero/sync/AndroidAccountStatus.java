/*
 * Immutable snapshot of an Android account's sign-in state: whether it is authenticated, its id,
 * display name, email, whether a password is set and any pending reset. All fields are final and
 * set once by the constructor, and equals, hashCode and toString each cover the same six fields,
 * so two snapshots holding the same values compare equal and hash alike.
 */
package app.renbero.sync;

public final class AndroidAccountStatus {
    public final boolean authenticated;
    public final String accountId;
    public final String displayName;
    public final String email;
    public final boolean passwordSet;
    public final AndroidAccountResetPending resetPending;

    /**
     * Empty status with no account id, name, email or pending reset, not authenticated and no
     * password set.
     */
    public AndroidAccountStatus() {
        this(null, null, null, null, false, false);
    }

    /**
     * Parameters come in a different order from the fields: the four references first, then the
     * two flags, so callers pass authenticated fifth and passwordSet sixth.
     */
    public AndroidAccountStatus(String accountId, String displayName, String email, AndroidAccountResetPending resetPending, boolean authenticated, boolean passwordSet) {
        this.authenticated = authenticated;
        this.accountId = accountId;
        this.displayName = displayName;
        this.email = email;
        this.passwordSet = passwordSet;
        this.resetPending = resetPending;
    }

    public final String getDisplayName() {
        return this.displayName;
    }

    public final String getEmail() {
        return this.email;
    }

    public final AndroidAccountResetPending getResetPending() {
        return this.resetPending;
    }

    /**
     * Compares all six fields; the reference fields use a null-safe check, so two null emails
     * count as equal.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AndroidAccountStatus)) {
            return false;
        }
        AndroidAccountStatus androidAccountStatus = (AndroidAccountStatus) obj;
        return this.authenticated == androidAccountStatus.authenticated && kotlin.jvm.internal.Intrinsics.areEqual(this.accountId, androidAccountStatus.accountId) && kotlin.jvm.internal.Intrinsics.areEqual(this.displayName, androidAccountStatus.displayName) && kotlin.jvm.internal.Intrinsics.areEqual(this.email, androidAccountStatus.email) && this.passwordSet == androidAccountStatus.passwordSet && kotlin.jvm.internal.Intrinsics.areEqual(this.resetPending, androidAccountStatus.resetPending);
    }

    /**
     * Folds the fields in the same order equals checks them, multiplying by 31 between steps; a
     * null reference field adds 0.
     */
    public final int hashCode() {
        int authenticatedHash = Boolean.hashCode(this.authenticated) * 31;
        String accountId = this.accountId;
        int accountIdHash = (authenticatedHash + (accountId == null ? 0 : accountId.hashCode())) * 31;
        String displayName = this.displayName;
        int displayNameHash = (accountIdHash + (displayName == null ? 0 : displayName.hashCode())) * 31;
        String email = this.email;
        int passwordSetHash = app.renbero.internal.DigestMixer.mixBoolean((displayNameHash + (email == null ? 0 : email.hashCode())) * 31, 31, this.passwordSet);
        AndroidAccountResetPending resetPending = this.resetPending;
        return passwordSetHash + (resetPending != null ? resetPending.hashCode() : 0);
    }

    public final String toString() {
        return "AndroidAccountStatus(authenticated=" + this.authenticated + ", accountId=" + this.accountId + ", displayName=" + this.displayName + ", email=" + this.email + ", passwordSet=" + this.passwordSet + ", resetPending=" + this.resetPending + ")";
    }
}
