/*
 * Holds a session id with its shared key and refuses, through IllegalArgumentException, any pair
 * whose sizes or id content break the rules, with equality and hashing by content.
 */
package app.browser;

import java.util.Arrays;

public final class BrowserNativeSessionKeys {
    public final byte[] sessionId;
    public final byte[] sharedKey;

    public BrowserNativeSessionKeys(byte[] sessionId, byte[] sharedKey) {
        super();
        this.sessionId = sessionId;
        this.sharedKey = sharedKey;
        // The id must be exactly 8 bytes and the key exactly 32. Checks run in order: id length,
        // then id content, then key length.
        if (this.sessionId.length != 8) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // The session id must not be all zero bytes.
        boolean anyNonZero = false;
        // The scan stops at the first non-zero byte, so only an id of eight zero bytes fails.
        for (byte value : this.sessionId) {
            if (value != 0) {
                anyNonZero = true;
                break;
            }
        }
        if (!anyNonZero) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (this.sharedKey.length == 32) return;
        throw new IllegalArgumentException("Failed requirement.");
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof BrowserNativeSessionKeys)) {
            return false;
        }
        BrowserNativeSessionKeys browserNativeSessionKeys = (BrowserNativeSessionKeys)other;
        return Arrays.equals(this.sessionId, browserNativeSessionKeys.sessionId) && Arrays.equals(this.sharedKey, browserNativeSessionKeys.sharedKey);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(this.sessionId) * 31 + Arrays.hashCode(this.sharedKey);
    }
}
