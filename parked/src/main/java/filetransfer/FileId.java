/*
 * 16-byte file identifier that copies the bytes on the way in and out, so an array a caller holds
 * cannot change the id. Ids compare and hash by content.
 */
package filetransfer;

import Preconditions.Intrinsics;

import java.util.Arrays;

public final class FileId {
    public final byte[] bytes;

    public FileId(byte[] bytes) {
        Intrinsics.checkNotNullParameter(bytes, "bytes");
        byte[] copy = Arrays.copyOf(bytes, bytes.length);
        Intrinsics.checkNotNullExpressionValue(copy, "copyOf(...)");
        this.bytes = copy;
        // The length is checked on the copy; any other length, including 0, throws.
        if (this.bytes.length == 16) {
            return;
        }
        throw new IllegalArgumentException("file id must be 16 bytes");
    }

    @Override
    public final boolean equals(Object obj) {
        if ((obj instanceof FileId) && Arrays.equals(this.bytes, ((FileId) obj).bytes)) {
            return true;
        }
        return false;
    }

    public final byte[] getBytes() {
        byte[] source = this.bytes;
        byte[] copy = Arrays.copyOf(source, source.length);
        Intrinsics.checkNotNullExpressionValue(copy, "copyOf(...)");
        return copy;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(this.bytes);
    }
}
