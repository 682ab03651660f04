/*
 * Keeps mutable progress fields that callers set, and derives TransferRateEstimate values from
 * them. estimate computes rate and ETA from the startedAtMs baseline and the last sample time.
 * refine stamps a given estimate with how long ago progress was confirmed. Neither method writes
 * any field.
 */
package app.renbero.transfer;

public final class TransferRateEstimator {

    public Long startedAtMs;
    public long confirmedBytes;
    public Long lastSampleAtMs;
    public TransferRateEstimate lastEstimate;
    public Long fallbackStartMs;
    public Long lastConfirmedMs;

    // Bytes per second since the baseline sample; the ETA is rounded up to whole seconds.
    public final TransferRateEstimate estimate(long confirmedBytes, long totalBytes, long nowMs) {
        Long baseline = this.startedAtMs;
        if (baseline != null) {
            long baselineValue = baseline.longValue();
            Long sampleAt = this.lastSampleAtMs;
            if (sampleAt != null) {
                long sampleAtMs = sampleAt.longValue();
                long sentBytes = confirmedBytes - baselineValue;
                long elapsedMs = nowMs - sampleAtMs;
                // If no time has elapsed or no bytes lie past the baseline, the cached
                // lastEstimate is returned, and it may be null.
                if (elapsedMs <= 0 || sentBytes <= 0) {
                    return this.lastEstimate;
                }
                // For example, 5000 bytes over 2000 ms gives 2500 B/s; the floor of 1 keeps the
                // ETA division from dividing by zero.
                long bytesPerSecond = (sentBytes * 1000L) / elapsedMs;
                if (bytesPerSecond < 1) {
                    bytesPerSecond = 1;
                }
                long remainingBytes = totalBytes - confirmedBytes;
                if (remainingBytes < 0) {
                    remainingBytes = 0;
                }
                // For example, 2500 B/s with 6000 bytes left gives (2500+6000-1)/2500 = 3 seconds,
                // and an overshoot clamped to 0 gives 0.
                return new TransferRateEstimate(bytesPerSecond, Long.valueOf(((bytesPerSecond + remainingBytes) - 1) / bytesPerSecond));
            }
        }
        return this.lastEstimate;
    }

    public final TransferRateEstimate refine(TransferRateEstimate estimate, long nowMs, long totalBytes) {
        if (this.confirmedBytes >= totalBytes) {
            // Once confirmedBytes reaches the total, the age is 0; mask 3 keeps the estimate's
            // ETA.
            return TransferRateEstimate.copy(estimate, 0L, 3);
        }
        Long since = this.lastConfirmedMs;
        if (since == null) {
            since = this.fallbackStartMs;
        }
        // Age is measured from lastConfirmedMs, else from fallbackStartMs, else from now (age 0);
        // for example, a confirmation at 1000 with now at 4500 gives 3500.
        long referenceMs = since != null ? since.longValue() : nowMs;
        long ageMs = nowMs - referenceMs;
        if (ageMs < 0) {
            ageMs = 0;
        }
        return TransferRateEstimate.copy(estimate, ageMs, 3);
    }
}
