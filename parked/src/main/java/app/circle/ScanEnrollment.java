/*
 * Validates a scanned enrollment entry as it is built: a 16-byte nonce that is copied, a
 * non-negative timestamp, a version from 1 to 20, a constrained label, and an enrollment bundle
 * that CircleCodec.parseText must accept. Each failed check throws IllegalArgumentException, so no
 * instance is produced.
 */
package app.circle;

import app.renbero.regex.StringUtils;
import app.renbero.regex.StringUtils2;

import java.util.Arrays;

public final class ScanEnrollment {
    public final byte[] scanNonce;
    public final long timestamp;
    public final int version;
    public final String label;
    public final String enrollmentBundle;

    public ScanEnrollment(byte[] scanNonce, long timestamp, int version, String label, String enrollmentBundle) {
        Preconditions.Intrinsics.checkNotNullParameter(scanNonce, "scanNonce");
        Preconditions.Intrinsics.checkNotNullParameter(enrollmentBundle, "enrollmentBundle");

        this.timestamp = timestamp;
        this.version = version;
        this.label = label;
        this.enrollmentBundle = enrollmentBundle;

        this.scanNonce = Arrays.copyOf(scanNonce, scanNonce.length);
        Preconditions.Intrinsics.checkNotNullExpressionValue(this.scanNonce, "copyOf(...)");

        if (!(this.scanNonce.length == 16)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (!(timestamp >= 0L)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // (int)21L is 21 and the bound is exclusive, so version 20 passes and 21 throws.
        if (!(1 <= version && version < (int)21L)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // The label must be trimmed, at most 48 bytes long and free of control characters
        if (!(label.equals(StringUtils.trim(label).toString()) && (StringUtils2.encodeToByteArray(label)).length <= 48)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // Scans the label one char at a time; a char below space or DEL breaks out to the final
        // throw, while reaching the end moves on to the bundle checks.
        int i = 0;
        while (true) {
            if (i >= label.length()) {
                // The bundle is measured in encoded bytes, so an empty bundle is rejected and 4096
                // bytes is the maximum.
                int s = StringUtils2.encodeToByteArray(enrollmentBundle).length;
                if (!(1 <= s && s < 4097)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                if (!(CircleCodec.parseText(enrollmentBundle) != null)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                return;
            }
            char c = label.charAt(i);
            if (c < ' ' || c == '\u007f') {
                break;
            }
            ++i;
        }
        throw new IllegalArgumentException("Failed requirement.");
    }
}
