/*
 * Checks file-transfer inputs against fixed bounds and derives a chunk count, throwing an
 * IllegalArgumentException with a specific message on the first violation. The MIME and
 * display-name checks measure length in UTF-8 bytes from Kotlin's encodeToByteArray, not in chars.
 */
package app.galrabex;

import app.renbero.regex.StringUtils;
import kotlin.text.StringsKt;

public abstract class FileLimits {
    /**
     * Accepts 0 to 2147483648 bytes and chunk sizes 1024 to 49152 inclusive, then rounds up. For
     * example, 2048 bytes at 1024 gives (2047 / 1024) + 1 = 2, and 2049 gives 3.
     */
    public static final int chunkCount(int chunkSize, long byteCount) {
        if (!(0 <= byteCount && byteCount < 2147483649L)) {
            throw new IllegalArgumentException("file exceeds protocol beta limit");
        }
        if (!(1024 <= chunkSize && chunkSize < 48 * 1024 + 1)) {
            throw new IllegalArgumentException("invalid chunk size");
        }
        // Without this check, Java's truncating division would give (-1 / size) + 1 = 1 chunk for
        // an empty file.
        if (byteCount == 0) {
            return 0;
        }
        long count = (byteCount - 1) / chunkSize + 1;
        if (count > 2147483647L) {
            throw new IllegalArgumentException("too many chunks");
        }
        return (int) count;
    }

    public static final void validateMimeType(String value) {
        byte[] bytes = StringsKt.encodeToByteArray(value);
        if (bytes.length == 0 || bytes.length > 127) {
            throw new IllegalArgumentException("invalid MIME length");
        }
        for (byte item : bytes) {
            // Java bytes are signed, so every non-ASCII UTF-8 byte is negative and fails here, as
            // do space and control bytes.
            if (!(33 <= item && item < 127)) {
                throw new IllegalArgumentException("MIME must be printable ASCII");
            }
        }
        if (!StringUtils.contains(value, '/')) {
            throw new IllegalArgumentException("MIME must contain type/subtype");
        }
    }

    public static final void validateDisplayName(String name) {
        byte[] bytes = StringsKt.encodeToByteArray(name);
        if (bytes.length == 0 || bytes.length > 255) {
            throw new IllegalArgumentException("invalid display name length");
        }
        for (int index = 0; index < name.length(); index++) {
            char character = name.charAt(index);
            if (character == 0 || character == '/' || character == '\\') {
                throw new IllegalArgumentException("display name contains a path");
            }
        }
        if (name.equals(".") || name.equals("..")) {
            throw new IllegalArgumentException("display name contains traversal");
        }
    }
}
