/*
 * Wraps one OutgoingTransferSummary as a keyed, timestamped entry, built the same way as
 * IncomingKey but with the prefix "outgoing:", so file id "b2" gives "outgoing:b2". The label,
 * byte count and creation time are read from the summary once, in the constructor. Equality and
 * hash use only the summary.
 */
package app.renbero.ui;

import app.renbero.file.OutgoingTransferSummary;

public final class OutgoingKey implements KeyedTimestamped {
    public final long createdAtMs;
    public final String key;
    public final String label;
    public final OutgoingTransferSummary summary;
    public final long byteCount;

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof OutgoingKey)) {
            return false;
        }
        OutgoingKey outgoingKey = (OutgoingKey) other;
        // The derived fields are not compared, because each comes from summary in the constructor.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.summary, outgoingKey.summary)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.summary.hashCode();
    }

    @Override
    public final String toString() {
        return "Outgoing(summary=" + this.summary + ")";
    }

    public OutgoingKey(OutgoingTransferSummary summary) {
        this.summary = summary;
        // The "outgoing:" prefix keeps this key distinct from an IncomingKey that has the same
        // file id.
        this.key = "outgoing:" + summary.getFileId();
        this.label = summary.getDisplayName();
        this.byteCount = summary.getByteCount();
        this.createdAtMs = summary.getCreatedAtMs();
    }

    @Override
    public final long getCreatedAtMs() {
        return this.createdAtMs;
    }

    @Override
    public final String getKey() {
        return this.key;
    }

    @Override
    public final String getLabel() {
        return this.label;
    }

    @Override
    public final long getByteCount() {
        return this.byteCount;
    }
}
