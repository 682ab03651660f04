/*
 * Immutable pair of sync counters, the next author sequence and the last hybrid clock time. They
 * are validated when built, so no instance holds out-of-range values; equality and hashing cover
 * both fields.
 */
package app.renbero.sync;

public final class AccountSyncCounters {
    public final long lastHybridTime;
    public final long nextAuthorSequence;

    static {
        new AccountSyncCounters(1, 0);
    }

    /**
     * Requires nextAuthorSequence ≥ 1 and lastHybridTime ≥ 0, checked in that order. (1, 0) is
     * accepted, (0, 5) throws "invalid author sequence", (3, -1) throws "invalid hybrid clock",
     * and (0, -1) reports only the sequence error.
     */
    public AccountSyncCounters(long nextAuthorSequence, long lastHybridTime) {
        this.nextAuthorSequence = nextAuthorSequence;
        this.lastHybridTime = lastHybridTime;
        if (nextAuthorSequence < 1) {
            throw new IllegalArgumentException("invalid author sequence".toString());
        } else if (lastHybridTime < 0) {
            throw new IllegalArgumentException("invalid hybrid clock".toString());
        }
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AccountSyncCounters)) {
            return false;
        }
        AccountSyncCounters accountSyncCounters = (AccountSyncCounters) obj;
        return this.nextAuthorSequence == accountSyncCounters.nextAuthorSequence && this.lastHybridTime == accountSyncCounters.lastHybridTime;
    }

    public int hashCode() {
        // The hash is nextAuthorSequence's hash times 31 plus lastHybridTime's hash.
        return Long.hashCode(this.lastHybridTime) + (Long.hashCode(this.nextAuthorSequence) * 31);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("AccountSyncCounters(nextAuthorSequence=");
        sb.append(this.nextAuthorSequence);
        sb.append(", lastHybridTime=");
        return sb.append(this.lastHybridTime).append(")").toString();
    }
}
