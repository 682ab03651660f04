/*
 * Checks and holds the byte material that identifies one call mailbox: a grant id and four keys.
 * The constructor rejects bad input before anything is stored, and getContext hands out copies of
 * the stored bytes.
 */
package app.call.mailbox;

import P5.V7_2;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class CallMailboxContext {
    // 16-byte grant id followed by the four 32-byte keys
    public final byte[] context;

    public CallMailboxContext(byte[] grantId, byte[] firstKey, byte[] signingPublicKey, byte[] secondKey, byte[] lastKey) {
        // valid becomes true only if every check below passes; otherwise the constructor throws.
        boolean valid = false;
        boolean grantIdSet = false;
        // An all-zero grant id fails the check, and so does an empty one, because the loop then
        // never sets grantIdSet.
        for (byte b : grantId) {
            if (b != 0) {
                grantIdSet = true;
                break;
            }
        }
        if (grantId.length == 16 && grantIdSet) {
            List keys = V7_2.h(new byte[][]{firstKey, signingPublicKey, secondKey, lastKey});
            boolean keysSized = true;
            if (!keys.isEmpty()) {
                Iterator iterator = keys.iterator();
                while (iterator.hasNext()) {
                    // Each of the four keys must be exactly 32 bytes; the first wrong length stops
                    // the scan.
                    if (((byte[]) iterator.next()).length != 32) {
                        keysSized = false;
                        break;
                    }
                }
            }
            // The first and second keys must differ, so passing the same array twice is rejected.
            if (keysSized && !Arrays.equals(firstKey, secondKey)) {
                valid = true;
            }
        }
        if (!valid) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        this.context = t6.l_2.y(t6.l_2.y(t6.l_2.y(t6.l_2.y(grantId, firstKey), signingPublicKey), secondKey), lastKey);
    }

    public final byte[] getContext() {
        byte[] bytes = this.context;
        // Returns a copy, so changes a caller makes to the result do not reach the stored bytes.
        return Arrays.copyOf(bytes, bytes.length);
    }

    public String toString() {
        return "CallMailboxContext(<redacted>)";
    }
}
