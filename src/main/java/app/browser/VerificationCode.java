/*
 * Holds the two 32-byte halves of the 64-byte HKDF output, a transcript hash copy and the
 * formatted code. The constructor stores the arrays it is given without copying them.
 * BrowserNativeSession closes a previous instance before creating a new one.
 */
package app.browser;

import java.util.Arrays;
import java.util.regex.Pattern;

/** Session keys, transcript hash and six-digit SAS derived from a completed handshake. */
public final class VerificationCode implements AutoCloseable {
    public final byte[] firstPqKey;
    public final byte[] secondPqKey;
    public final byte[] transcriptHash;
    public final String sasCode;

    public VerificationCode(byte[] firstPqKey, byte[] secondPqKey, String sasCode, byte[] transcriptHash) {
        this.firstPqKey = firstPqKey;
        this.secondPqKey = secondPqKey;
        this.transcriptHash = transcriptHash;
        this.sasCode = sasCode;
        if (!(
                firstPqKey.length == 32 && secondPqKey.length == 32 && transcriptHash.length == 32
        )) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // matches() tests the whole string, so "004213" passes but "4213" or "1234567" fail.
        if (!Pattern.compile("[0-9]{6}").matcher(sasCode).matches()) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    @Override
    public void close() {
        // Only the arrays are zeroed; sasCode stays readable after close.
        Arrays.fill(this.firstPqKey, (byte) 0);
        Arrays.fill(this.secondPqKey, (byte) 0);
        Arrays.fill(this.transcriptHash, (byte) 0);
    }
}
