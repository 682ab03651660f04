/*
 * A LoginStep carrying a request id and an email, compared, hashed and printed by both fields.
 */
package app.renbero.sync;

import app.renbero.internal.DigestMixer;

import kotlin.jvm.internal.Intrinsics;

public final class EnterCode implements LoginStep {
    public final String requestId;
    public final String email;

    public EnterCode(String requestId, String email) {
        this.requestId = requestId;
        this.email = email;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EnterCode)) {
            return false;
        }
        EnterCode enterCode = (EnterCode) obj;
        // Request ids are compared first; the email is checked only when they match.
        if (!Intrinsics.areEqual(this.requestId, enterCode.requestId)) {
            return false;
        }
        return Intrinsics.areEqual(this.email, enterCode.email);
    }

    public int hashCode() {
        // The requestId hash times 31 plus the email hash, the same two-field pattern as the other
        // values in this package.
        return this.email.hashCode() + (this.requestId.hashCode() * 31);
    }

    public String toString() {
        StringBuilder builder = new StringBuilder("EnterCode(requestId=");
        builder.append(this.requestId);
        builder.append(", email=");
        return DigestMixer.appendAndClose(builder, this.email, ")");
    }
}
