/*
 * Immutable result of an account login: account id, display name, email, a pending-reset value,
 * and flags for password-set and account-created. equals, hashCode and toString each cover all six
 * fields, so two instances built from the same values compare equal and hash alike.
 */
package app.renbero.sync;

public final class AccountLogin {
    public final String accountId;
    public final String displayName;
    public final String email;
    public final boolean accountCreated;
    public final boolean passwordSet;
    public final AndroidAccountResetPending resetPending;

    /**
     * The parameter order differs from the field order: resetPending comes fourth, then
     * passwordSet, with accountCreated last, so positional calls must follow this signature. No
     * argument is checked here.
     */
    public AccountLogin(String accountId, String displayName, String email, AndroidAccountResetPending resetPending, boolean passwordSet, boolean accountCreated) {
        this.accountId = accountId;
        this.displayName = displayName;
        this.email = email;
        this.passwordSet = passwordSet;
        this.accountCreated = accountCreated;
        this.resetPending = resetPending;
    }

    /**
     * Strings and resetPending are compared with Kotlin's null-safe equality, so two null emails
     * count as equal; the booleans are compared directly.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AccountLogin)) {
            return false;
        }
        AccountLogin accountLogin = (AccountLogin) obj;
        return kotlin.jvm.internal.Intrinsics.areEqual(this.accountId, accountLogin.accountId) && kotlin.jvm.internal.Intrinsics.areEqual(this.displayName, accountLogin.displayName) && kotlin.jvm.internal.Intrinsics.areEqual(this.email, accountLogin.email) && this.passwordSet == accountLogin.passwordSet && this.accountCreated == accountLogin.accountCreated && kotlin.jvm.internal.Intrinsics.areEqual(this.resetPending, accountLogin.resetPending);
    }

    /**
     * The hash is built in the same field order as equals, with a 31 multiplier per step; a null
     * displayName, email or resetPending adds 0 instead of its own hash.
     */
    public int hashCode() {
        int hashCode = this.accountId.hashCode() * 31;
        String displayName = this.displayName;
        int hashCode2 = (hashCode + (displayName == null ? 0 : displayName.hashCode())) * 31;
        String email = this.email;
        int d = app.renbero.internal.DigestMixer.mixBoolean(app.renbero.internal.DigestMixer.mixBoolean((hashCode2 + (email == null ? 0 : email.hashCode())) * 31, 31, this.passwordSet), 31, this.accountCreated);
        AndroidAccountResetPending androidAccountResetPending = this.resetPending;
        return d + (androidAccountResetPending != null ? androidAccountResetPending.hashCode() : 0);
    }

    public String toString() {
        return "AndroidAccountV2Login(accountId=" + this.accountId + ", displayName=" + this.displayName + ", email=" + this.email + ", passwordSet=" + this.passwordSet + ", accountCreated=" + this.accountCreated + ", resetPending=" + this.resetPending + ")";
    }
}
