/*
 * Cleans a peer's advertised display name. Blank names give null, and a trailing "-" followed by
 * the peer id's 8-hex-digit prefix is stripped. A "ChatOffline · " prefix is removed together with
 * any later " · " section. Bare placeholder names become null.
 */
package app.galrabex;

import kotlin.jvm.internal.Intrinsics;
import app.text.StringExt;
import kotlin.text.StringsKt;

public abstract class ContactNameResolver {
    public static String parsePeerName(String advertisedName, String peerId) {
        String trimToNull = trimToNull(advertisedName);
        if (trimToNull != null) {
            String stringExt = StringExt.trim(peerId).toString();
            String take;
            if (stringExt != null) {
                // The id is only used when its first 8 characters are hex digits.
                hexPrefix:
                {
                    notHex:
                    {
                        if (stringExt.length() >= 8) {
                            String head = StringExt.take(8, stringExt);
                            for (int i = 0; i < head.length(); i++) {
                                char ch = head.charAt(i);
                                // ':' follows '9', and 'g' and 'G' follow 'f' and 'F', so these
                                // ranges accept exactly 0-9, a-f and A-F. Any other character
                                // breaks to notHex, which clears the id, while a full pass breaks
                                // past that clearing.
                                if (('0' > ch || ch >= ':') && ('a' > ch || ch >= 'g')
                                        && ('A' > ch || ch >= 'G')) {
                                    break notHex;
                                }
                            }
                            break hexPrefix;
                        }
                    }
                    stringExt = null;
                }
                take = stringExt != null ? StringExt.take(8, stringExt) : null;
            } else {
                take = null;
            }
            // The match ignores case. For example, the name "Alice-1A2B3C4D" with peer id
            // "1a2b3c4d9f" becomes "Alice".
            if (take != null && StringsKt.endsWith(trimToNull, "-".concat(take), true)) {
                trimToNull = StringExt.trim(StringExt.dropLast(take.length() + 1, trimToNull)).toString();
            }
            if (StringsKt.startsWith(trimToNull, "ChatOffline · ", true)) {
                // 14 is the length of "ChatOffline · ", so only the text after the prefix is kept.
                String stringExt2 = StringExt.trim(StringExt.drop(14, trimToNull)).toString();
                int indexOfFrom = StringExt.indexOfFrom(6, stringExt2, " · ");
                if (indexOfFrom >= 0) {
                    stringExt2 = stringExt2.substring(0, indexOfFrom);
                    Intrinsics.checkNotNullExpressionValue(stringExt2, "substring(...)");
                }
                return trimToNull(stringExt2);
            }
            // Checked after the prefix step, so these exact names, in any case, count as having no
            // real name.
            if (!trimToNull.equalsIgnoreCase("ChatOffline") && !trimToNull.equalsIgnoreCase("ChatOffline peer")) {
                return trimToNull;
            }
        }
        return null;
    }

    /**
     * Returns null for null, empty or whitespace-only text, and the trimmed text otherwise.
     */
    public static String trimToNull(String text) {
        String stringExt;
        if (text == null || (stringExt = StringExt.trim(text).toString()) == null || stringExt.length() <= 0) {
            return null;
        }
        return stringExt;
    }
}
