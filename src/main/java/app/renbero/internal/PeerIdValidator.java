/*
 * Cleans a candidate peer id against the local one. It returns "" when the candidate is blank or
 * is a hex prefix of peerIdHex, and otherwise returns the trimmed candidate. With peerIdHex
 * "0a1b2c3d4e5f6a7b", " 0A1B2C3D " gives "", while "bob" and "0a1b2c3" come back as they are.
 */
package app.renbero.internal;

import kotlin.jvm.internal.Intrinsics;
import java.util.Locale;
import kotlin.text.StringsKt;

public abstract class PeerIdValidator {

    public static final String normalizeCandidate(String peerIdHex, String candidate) {
        Intrinsics.checkNotNullParameter(peerIdHex, "peerIdHex");
        Intrinsics.checkNotNullParameter(candidate, "candidate");
        String trimmed = StringsKt.trim(candidate).toString();
        if (!trimmed.isEmpty()) {
            Locale locale = Locale.ROOT;
            String lowerCase = peerIdHex.toLowerCase(locale);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
            String lowerCase2 = trimmed.toLowerCase(locale);
            Intrinsics.checkNotNullExpressionValue(lowerCase2, "toLowerCase(...)");
            int length = lowerCase.length();
            int length2 = lowerCase2.length();
            boolean hexCandidate = false;
            // Only candidates from eight characters up to the length of peerIdHex are checked for
            // hex, and the rest are returned trimmed.
            if (8 <= length2 && length2 <= length) {
                boolean allHex = true;
                int i = 0;
                while (true) {
                    if (i >= lowerCase2.length()) {
                        break;
                    }
                    char charAt = lowerCase2.charAt(i);
                    // ':' follows '9' and 'g' follows 'f', so these two tests accept 0-9 and a-f.
                    if ('0' > charAt || charAt >= ':') {
                        if ('a' > charAt || charAt >= 'g') {
                            allHex = false;
                            break;
                        }
                        i++;
                    } else {
                        i++;
                    }
                }
                hexCandidate = allHex;
            }
            // Both strings were lower-cased, so the prefix test ignores case, but the value
            // returned keeps the candidate's own case.
            if (!hexCandidate || !StringsKt.startsWith(lowerCase, lowerCase2, false)) {
                return trimmed;
            }
        }
        return "";
    }
}
