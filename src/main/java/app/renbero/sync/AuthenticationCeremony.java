/*
 * Immutable pair of a ceremony id and its request JSON text, compared and hashed by both fields.
 */
package app.renbero.sync;

import kotlin.jvm.internal.Intrinsics;

public final class AuthenticationCeremony {
    public final String ceremonyId;
    public final String requestJson;

    /**
     * The JSON is kept as an unparsed string, so equality is exact text equality; two documents
     * that differ only in whitespace or key order are not equal.
     */
    public AuthenticationCeremony(final String ceremonyId, final String requestJson) {
        this.ceremonyId = ceremonyId;
        this.requestJson = requestJson;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof AuthenticationCeremony)) {
            return false;
        } else {
            AuthenticationCeremony otherCeremony = (AuthenticationCeremony)other;
            if (!Intrinsics.areEqual(this.ceremonyId, otherCeremony.ceremonyId)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.requestJson, otherCeremony.requestJson);
            }
        }
    }

    /**
     * Combines ceremonyId, then requestJson, with multiplier 31, matching the two fields equals
     * compares.
     */
    public final int hashCode() {
        int result = this.ceremonyId.hashCode();
        result = result * 31 + this.requestJson.hashCode();
        return result;
    }

    public final String toString() {
        return "AndroidAuthenticationCeremony(ceremonyId=" + this.ceremonyId + ", requestJson=" + this.requestJson + ")";
    }
}
