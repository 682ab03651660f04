/*
 * Carries one rate reading: bytes per second, an optional ETA in seconds, and the age of the last
 * confirmed progress. The two-argument constructor fixes that age at 0. copy rebuilds a reading
 * with a new age while keeping the rate.
 */
package app.renbero.transfer;

import kotlin.jvm.internal.Intrinsics;

public final class TransferRateEstimate {

    public final long bytesPerSecond;
    /**
     * Boxed and nullable; equals compares it null-safely, and a null ETA hashes as 0, the same as
     * an ETA of 0.
     */
    public final Long etaSeconds;
    public final long lastConfirmedAgeMs;

    public TransferRateEstimate(long bytesPerSecond, Long etaSeconds) {
        this(bytesPerSecond, etaSeconds, 0L);
    }

    public TransferRateEstimate(long bytesPerSecond, Long etaSeconds, long lastConfirmedAgeMs) {
        this.bytesPerSecond = bytesPerSecond;
        this.etaSeconds = etaSeconds;
        this.lastConfirmedAgeMs = lastConfirmedAgeMs;
    }

    // Bit 2 in changes keeps the source's ETA; otherwise it is reset to zero.
    public static TransferRateEstimate copy(TransferRateEstimate source, long lastConfirmedAgeMs, int changes) {
        // For example, changes 3 has bit 2 set and keeps the ETA, while changes 1 yields an ETA of
        // 0 even when the source had null.
        long zeroEta = 0L;
        long bytesPerSecond = source.bytesPerSecond;
        Long eta = (changes & 2) != 0 ? source.etaSeconds : Long.valueOf(zeroEta);
        return new TransferRateEstimate(bytesPerSecond, eta, lastConfirmedAgeMs);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TransferRateEstimate)) {
            return false;
        }
        TransferRateEstimate other = (TransferRateEstimate) o;
        if (this.bytesPerSecond != other.bytesPerSecond) {
            return false;
        }
        if (!Intrinsics.areEqual(this.etaSeconds, other.etaSeconds)) {
            return false;
        }
        if (this.lastConfirmedAgeMs != other.lastConfirmedAgeMs) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines rate, ETA and age in that order with multiplier 31, the same fields that equals
        // checks.
        int result = Long.hashCode(this.bytesPerSecond) * 31;
        Long eta = this.etaSeconds;
        return Long.hashCode(this.lastConfirmedAgeMs) + ((result + (eta == null ? 0 : eta.hashCode())) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("TransferRateEstimate(bytesPerSecond=");
        sb.append(this.bytesPerSecond);
        sb.append(", etaSeconds=");
        sb.append(this.etaSeconds);
        sb.append(", lastConfirmedAgeMs=");
        sb.append(this.lastConfirmedAgeMs);
        sb.append(")");
        return sb.toString();
    }
}
