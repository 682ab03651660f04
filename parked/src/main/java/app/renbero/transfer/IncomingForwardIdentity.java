/*
 * Holds a logical file ID and a content SHA-256 as raw byte arrays for an incoming forward, with
 * equals, hashCode and toString over both, and a close that hands both arrays to t6.l_2.o. The
 * constructor keeps the arrays exactly as passed, so this object and its caller share them.
 */
package app.renbero.transfer;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

import textutil.StringBuilders;

public final class IncomingForwardIdentity implements AutoCloseable {
    public final byte[] logicalFileId;
    public final byte[] contentSha256;

    public IncomingForwardIdentity(byte[] logicalFileId, byte[] contentSha256) {
        this.logicalFileId = logicalFileId;
        this.contentSha256 = contentSha256;
    }

    @Override
    public final void close() {
        t6.l_2.o(this.logicalFileId);
        t6.l_2.o(this.contentSha256);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof IncomingForwardIdentity) && Intrinsics.areEqual(this.logicalFileId, ((IncomingForwardIdentity) obj).logicalFileId) && Intrinsics.areEqual(this.contentSha256, ((IncomingForwardIdentity) obj).contentSha256);
    }

    @Override
    public final String toString() {
        return StringBuilders.concat("IncomingForwardIdentity(logicalFileId=", Arrays.toString(this.logicalFileId), ", contentSha256=", Arrays.toString(this.contentSha256), ")");
    }

    @Override
    public final int hashCode() {
        // Combines the content hashes of the two arrays in the usual 31-based way: 31 times the
        // logical ID's hash plus the SHA-256's hash.
        return Arrays.hashCode(this.contentSha256) + (Arrays.hashCode(this.logicalFileId) * 31);
    }
}
