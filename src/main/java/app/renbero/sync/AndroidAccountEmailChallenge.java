/*
 * Holds a request id and its expiry time as one value, compared and hashed by both fields.
 */
package app.renbero.sync;

public final class AndroidAccountEmailChallenge {
    public final String requestId;
    public final long expiresAt;

    /**
     * Takes expiresAt first although the fields are declared requestId then expiresAt; keep that
     * order when calling.
     */
    public AndroidAccountEmailChallenge(long expiresAt, String requestId) {
        this.requestId = requestId;
        this.expiresAt = expiresAt;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AndroidAccountEmailChallenge)) {
            return false;
        }
        AndroidAccountEmailChallenge androidAccountEmailChallenge = (AndroidAccountEmailChallenge) obj;
        return kotlin.jvm.internal.Intrinsics.areEqual(this.requestId, androidAccountEmailChallenge.requestId) && this.expiresAt == androidAccountEmailChallenge.expiresAt;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // requestId must be non-null to hash. For requestId "a" (hash 97) and expiresAt 5, the
        // result is 97 * 31 + 5 = 3012.
        return Long.hashCode(this.expiresAt) + (this.requestId.hashCode() * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        StringBuilder sb = new StringBuilder("AndroidAccountEmailChallenge(requestId=");
        sb.append(this.requestId);
        sb.append(", expiresAt=");
        sb.append(this.expiresAt);
        sb.append(")");
        return sb.toString();
    }
}
