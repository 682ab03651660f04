/*
 * Holds one mailbox message: its send and receive times, a header and a body, with both arrays
 * copied on the way in.
 */
package app.call.mailbox;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class CallMailboxMessage {
    public final long sentAt;
    public final byte[] header;
    public final byte[] body;
    public final long receivedAt;

    @Override
    public final String toString() {
        return "CallMailboxMessage(<redacted>)";
    }

    /**
     * The parameter order is header, sentAt, receivedAt, body, which differs from the field order.
     * A null array fails when its length is read.
     */
    public CallMailboxMessage(byte[] header, long sentAt, long receivedAt, byte[] body) {
        this.sentAt = sentAt;
        this.receivedAt = receivedAt;
        byte[] headerCopy = Arrays.copyOf(header, header.length);
        Intrinsics.checkNotNullExpressionValue(headerCopy, "copyOf(...)");
        this.header = headerCopy;
        byte[] copyOf = Arrays.copyOf(body, body.length);
        Intrinsics.checkNotNullExpressionValue(copyOf, "copyOf(...)");
        this.body = copyOf;
    }

    /**
     * Returns a fresh copy on each call, so callers cannot alter the stored body.
     */
    public final byte[] getBody() {
        byte[] bArr = this.body;
        byte[] copyOf = Arrays.copyOf(bArr, bArr.length);
        Intrinsics.checkNotNullExpressionValue(copyOf, "copyOf(...)");
        return copyOf;
    }
}
