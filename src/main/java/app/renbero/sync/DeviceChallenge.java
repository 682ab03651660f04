/*
 * Immutable pair of a challenge id and a challenge string, compared, hashed and printed by both.
 */
package app.renbero.sync;

import app.renbero.internal.DigestMixer;

public final class DeviceChallenge {
    public final String challenge;
    public final String challengeId;

    public DeviceChallenge(String challengeId, String challenge) {
        this.challengeId = challengeId;
        this.challenge = challenge;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeviceChallenge)) {
            return false;
        }
        DeviceChallenge deviceChallenge = (DeviceChallenge) obj;
        // Ids are compared first, so the challenge string is examined only when the ids match.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.challengeId, deviceChallenge.challengeId)) {
            return false;
        }
        return kotlin.jvm.internal.Intrinsics.areEqual(this.challenge, deviceChallenge.challenge);
    }

    public int hashCode() {
        // The id's hash times 31 plus the challenge's hash; for example, id "a" with challenge "b"
        // gives 97 * 31 + 98 = 3105.
        return this.challenge.hashCode() + (this.challengeId.hashCode() * 31);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("AndroidAccountV2DeviceChallenge(challengeId=");
        sb.append(this.challengeId);
        sb.append(", challenge=");
        return DigestMixer.appendAndClose(sb, this.challenge, ")");
    }
}
