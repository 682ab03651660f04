/*
 * Holds the shared payload limits used by ChatAction's constructor: the permitted expiry values
 * and the text payload check.
 */
package app.chat.action;

import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

import java.util.Arrays;
import java.util.Set;

public abstract class ChatPayloadRules {
    /**
     * The only four-byte values that a kind-5 payload may decode to.
     */
    public static final Set allowedTtls = SetsKt.setOf(new Long[]{ 0L, 86400L, 604800L, 7776000L });

    /**
     * Accepts 1 to maxSize bytes only, so an empty payload always throws.
     */
    public static void requireNullTerminated(int maxSize, byte[] bytes) {
        int n = bytes.length;
        if (1 <= n && n <= maxSize) {
            String decoded = StringsKt.decodeToString(bytes, 0, bytes.length, false);
            boolean ok;
            // Decoding replaces malformed sequences instead of failing, so re-encoding and
            // comparing rejects any byte sequence that is not exact UTF-8.
            if (Arrays.equals(StringsKt.encodeToByteArray(decoded), bytes)) {
            loop:
                {
                    // Any NUL character inside the text also rejects it.
                    for (int i = 0; i < decoded.length(); ++i)
                        if (decoded.charAt(i) == 0) {
                            ok = false;
                            break loop;
                        }
                    ok = true;
                }
                if (ok) return;
            }
        }
        throw new IllegalArgumentException("Failed requirement.");
    }
}
