/*
 * Immutable value holding the four strings of a registration ceremony, with equals, hashCode and
 * toString that each cover all four fields. Two instances are equal exactly when every field
 * matches, nulls included.
 */
package app.renbero.sync;

import app.renbero.internal.DigestMixer;

import kotlin.jvm.internal.Intrinsics;

public final class AndroidRegistrationCeremony {
    public final String accountId;
    public final String ceremonyId;
    public final String challenge;
    public final String requestJson;

    public AndroidRegistrationCeremony(String ceremonyId, String accountId, String challenge, String requestJson) {
        this.ceremonyId = ceremonyId;
        this.accountId = accountId;
        this.challenge = challenge;
        this.requestJson = requestJson;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AndroidRegistrationCeremony)) {
            return false;
        }
        AndroidRegistrationCeremony androidRegistrationCeremony = (AndroidRegistrationCeremony) obj;
        // Intrinsics.areEqual treats two nulls as equal and otherwise defers to String.equals, so
        // this check tolerates null fields.
        if (!Intrinsics.areEqual(this.ceremonyId, androidRegistrationCeremony.ceremonyId) || !Intrinsics.areEqual(this.accountId, androidRegistrationCeremony.accountId) || !Intrinsics.areEqual(this.challenge, androidRegistrationCeremony.challenge) || !Intrinsics.areEqual(this.requestJson, androidRegistrationCeremony.requestJson)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // ceremonyId and requestJson are dereferenced directly, so both must be non-null when
        // hashing. accountId and challenge go to DigestMixer.mix, which folds them into a running
        // value seeded from ceremonyId's hash times 31.
        return this.requestJson.hashCode() + app.renbero.internal.DigestMixer.mix(app.renbero.internal.DigestMixer.mix(this.ceremonyId.hashCode() * 31, 31, this.accountId), 31, this.challenge);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("AndroidRegistrationCeremony(ceremonyId=");
        sb.append(this.ceremonyId);
        sb.append(", accountId=");
        sb.append(this.accountId);
        sb.append(", challenge=");
        sb.append(this.challenge);
        sb.append(", requestJson=");
        return DigestMixer.appendAndClose(sb, this.requestJson, ")");
    }
}
