/*
 * Immutable value pairing a count with a millisecond timestamp; equals and hashCode use both
 * fields, so two reports match only when count and time are identical.
 */
package app.renbero.dedup;

public final class LocalReport {
    public final int count;
    public final long lastReportedAtMs;

    public LocalReport(int count, long lastReportedAtMs) {
        this.count = count;
        this.lastReportedAtMs = lastReportedAtMs;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LocalReport)) {
            return false;
        }
        LocalReport localReport = (LocalReport) other;
        return this.count == localReport.count && this.lastReportedAtMs == localReport.lastReportedAtMs;
    }

    public int hashCode() {
        // The count is weighted by 31 before the timestamp hash is added, so count 2 at time 0
        // hashes to 62.
        return Long.hashCode(this.lastReportedAtMs) + (Integer.hashCode(this.count) * 31);
    }

    public String toString() {
        return "LocalReport(count=" + this.count + ", lastReportedAtMs=" + this.lastReportedAtMs + ")";
    }
}
