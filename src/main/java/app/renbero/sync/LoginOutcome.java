/*
 * Immutable outcome of a login: account id, role and epoch, compared and hashed by all three.
 */
package app.renbero.sync;

import kotlin.jvm.internal.Intrinsics;

public final class LoginOutcome {
    public final String accountId;
    public final long epoch;
    public final String role;

    public LoginOutcome(String accountId, long epoch, String role) {
        // accountId must be non-null. role may be null, and equals compares it null-safely.
        Intrinsics.checkNotNullParameter(accountId, "accountId");
        this.accountId = accountId;
        this.role = role;
        this.epoch = epoch;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LoginOutcome)) {
            return false;
        }
        LoginOutcome loginOutcome = (LoginOutcome) obj;
        return Intrinsics.areEqual(this.accountId, loginOutcome.accountId) && Intrinsics.areEqual(this.role, loginOutcome.role) && this.epoch == loginOutcome.epoch;
    }

    public int hashCode() {
        // The accountId hash times 31 is mixed with role, then the epoch's hash is added,
        // following the same order equals uses.
        return Long.hashCode(this.epoch) + app.renbero.internal.DigestMixer.mix(this.accountId.hashCode() * 31, 31, this.role);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("AndroidAccountV2LoginOutcome(accountId=");
        sb.append(this.accountId);
        sb.append(", role=");
        sb.append(this.role);
        sb.append(", epoch=");
        return sb.append(this.epoch).append(")").toString();
    }
}
