/*
 * Pairs the time a reset was requested with the time it takes effect. Only effectiveAt has a
 * getter, while both fields drive equals, hashCode and toString.
 */
package app.renbero.sync;


public final class AndroidAccountResetPending {
    public final long requestedAt;
    public final long effectiveAt;

    public AndroidAccountResetPending(long requestedAt, long effectiveAt) {
        this.requestedAt = requestedAt;
        this.effectiveAt = effectiveAt;
    }

    public final long getEffectiveAt() {
        return this.effectiveAt;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AndroidAccountResetPending)) {
            return false;
        }
        AndroidAccountResetPending androidAccountResetPending = (AndroidAccountResetPending) obj;
        return this.requestedAt == androidAccountResetPending.requestedAt && this.effectiveAt == androidAccountResetPending.effectiveAt;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Long.hashCode folds a long to an int, and for small non-negative values it equals the
        // value itself, so requestedAt 2 and effectiveAt 3 hash to 2 * 31 + 3 = 65.
        return Long.hashCode(this.effectiveAt) + (Long.hashCode(this.requestedAt) * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        StringBuilder sb = new StringBuilder("AndroidAccountResetPending(requestedAt=");
        sb.append(this.requestedAt);
        sb.append(", effectiveAt=");
        return sb.append(this.effectiveAt).append(")").toString();
    }
}
