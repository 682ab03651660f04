/*
 * Holds a peer's identity key, a timestamp, a flag and two optional payloads, copying each array
 * on the way in so that later changes to the caller's arrays don't reach the stored state. Either
 * payload can be parsed on demand into a BrowserReconnectGrant. Each parse copies the payload,
 * checks its length and its prefix against BrowserNativeSignals.RECONNECT_GRANT_PREFIX, and slices
 * the rest into four fields.
 */
package app.browser;

import collections.ByteArrays;

import java.util.Arrays;

public final class BrowserReconnectPeer {
    public final long timestamp;
    public final boolean trusted;
    public final byte[] identityKey;
    public final byte[] primaryPayload;
    public final byte[] secondaryPayload;

    public BrowserReconnectPeer(byte[] identityKey, long timestamp, boolean trusted, byte[] primaryPayload, byte[] secondaryPayload) {
        this.timestamp = timestamp;
        this.trusted = trusted;
        // identityKey must be non-null because its length is read directly; the payloads may be
        // null and then stay null.
        this.identityKey = Arrays.copyOf(identityKey, identityKey.length);
        byte[] secondaryCopy = null;
        this.primaryPayload = primaryPayload != null ? Arrays.copyOf(primaryPayload, primaryPayload.length) : null;
        if (secondaryPayload != null) {
            secondaryCopy = Arrays.copyOf(secondaryPayload, secondaryPayload.length);
        }
        this.secondaryPayload = secondaryCopy;
    }

    public final byte[] getIdentityKey() {
        return Arrays.copyOf(this.identityKey, this.identityKey.length);
    }

    /** The identity key under the name the link manager's dropPeer reads: a copy, which it may zero. */
    public final byte[] getPeerIdentity() {
        return getIdentityKey();
    }

    // A payload is 117 bytes: a 5-byte prefix followed by fields of 16, 32, 32 and 32 bytes.
    public final BrowserReconnectGrant parsePrimaryPayload() {
        byte[] payload = this.primaryPayload;
        if (payload != null) {
            byte[] copy = Arrays.copyOf(payload, payload.length);
            // Any other length, such as 116 or 118, or a different 5-byte prefix yields null
            // rather than an exception.
            if (copy.length == 117 && Arrays.equals(ByteArrays.copyRange(0, 5, copy), BrowserNativeSignals.RECONNECT_GRANT_PREFIX)) {
                try {
                    // The end-exclusive ranges 5–21, 21–53, 53–85 and 85–117 give 16 + 32 + 32 +
                    // 32 = 112 bytes after the prefix.
                    return new BrowserReconnectGrant(ByteArrays.copyRange(5, 21, copy), ByteArrays.copyRange(21, 53, copy), ByteArrays.copyRange(53, 85, copy), ByteArrays.copyRange(85, 117, copy));
                } catch (IllegalArgumentException ignored) {
                    // An IllegalArgumentException from the grant constructor is turned into null,
                    // so callers handle every failure with one null check.
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Same checks and slicing as parsePrimaryPayload, applied to the secondary payload.
     */
    public final BrowserReconnectGrant parseSecondaryPayload() {
        byte[] payload = this.secondaryPayload;
        if (payload != null) {
            byte[] copy = Arrays.copyOf(payload, payload.length);
            if (copy.length == 117 && Arrays.equals(ByteArrays.copyRange(0, 5, copy), BrowserNativeSignals.RECONNECT_GRANT_PREFIX)) {
                try {
                    return new BrowserReconnectGrant(ByteArrays.copyRange(5, 21, copy), ByteArrays.copyRange(21, 53, copy), ByteArrays.copyRange(53, 85, copy), ByteArrays.copyRange(85, 117, copy));
                } catch (IllegalArgumentException ignored) {
                    return null;
                }
            }
        }
        return null;
    }

    public final String toString() {
        // Prints no field contents, so key and payload bytes stay out of logs.
        return "BrowserReconnectPeer(<redacted>)";
    }
}
