/*
 * Wraps one IncomingTransferSummary as a keyed, timestamped entry. The key is "incoming:" plus the
 * file id, so file id "a1" gives "incoming:a1". The label, byte count and creation time are read
 * from the summary once, in the constructor. Equality and hash depend only on the wrapped summary.
 */
package app.renbero.ui;

import app.renbero.file.IncomingTransferSummary;

public final class IncomingKey implements KeyedTimestamped {
    public final long createdAtMs;
    public final String key;
    public final String label;
    public final IncomingTransferSummary summary;
    public final long byteCount;

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof IncomingKey)) {
            return false;
        }
        IncomingKey incomingKey = (IncomingKey) other;
        // The derived fields are left out because the constructor reads each of them from summary.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.summary, incomingKey.summary)) {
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
        return "Incoming(summary=" + this.summary + ")";
    }

    public IncomingKey(IncomingTransferSummary summary) {
        // Each getter below returns the value stored here and never asks the summary again.
        this.summary = summary;
        this.key = "incoming:" + summary.getFileId();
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
