/*
 * One unit of outgoing work for OutboundQueue. Its id is used to find duplicates and to remove it,
 * and its QueueClass rank drives eviction. Its encoded size counts against the queue total, and
 * its sequence number picks the oldest entry when ranks are equal. The constructor stores the
 * values and then rejects invalid ones; equality, hash and text use all four fields.
 */
package app.transport.session;

import app.renbero.regex.StringUtils;

import app.renbero.shared.core.QueueClass;

import runtime.Intrinsics;

public final class OutboundWork {

    public final String id;

    public final QueueClass queueClass;

    public final long encodedBytes;

    public final long sequence;

    public OutboundWork(String id, QueueClass queueClass, long encodedBytes, long sequence) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(queueClass, "queueClass");
        this.id = id;
        this.queueClass = queueClass;
        this.encodedBytes = encodedBytes;
        this.sequence = sequence;
        // The id must not be blank according to StringUtils.isBlank and must be at most 160
        // characters long; 161 characters throws.
        if (StringUtils.isBlank(id) || id.length() > 160) {
            throw new IllegalArgumentException("invalid work id");
        }
        // Work of zero bytes throws, so every queued item adds at least one byte to the queue
        // total.
        if (encodedBytes <= 0) {
            throw new IllegalArgumentException("encodedBytes must be positive");
        }
        // Sequence 0 is allowed. OutboundQueue treats the lower sequence as the older entry when
        // ranks tie.
        if (sequence < 0) {
            throw new IllegalArgumentException("sequence must not be negative");
        }
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof OutboundWork)) {
            return false;
        }
        OutboundWork outboundWork = (OutboundWork) other;
        if (!Intrinsics.areEqual(this.id, outboundWork.id)) {
            return false;
        }
        if (this.queueClass != outboundWork.queueClass) {
            return false;
        }
        if (this.encodedBytes != outboundWork.encodedBytes) {
            return false;
        }
        if (this.sequence == outboundWork.sequence) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        return Long.hashCode(this.sequence) + (Long.hashCode(this.encodedBytes) + (this.queueClass.hashCode() + (this.id.hashCode() * 31)) * 31) * 31;
    }

    public final String toString() {
        return "OutboundWork(id=" + this.id + ", queueClass=" + this.queueClass + ", encodedBytes=" + this.encodedBytes + ", sequence=" + this.sequence + ")";
    }
}
