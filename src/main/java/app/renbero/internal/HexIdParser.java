/*
 * Accepts an id only if it is exactly sixteen hex digits in any case and returns it lower-cased.
 * For example, "ABCDEF0123456789" becomes "abcdef0123456789", while "abc" or null gives null.
 */
package app.renbero.internal;

import kotlin.jvm.internal.Intrinsics;
import java.util.Locale;
import java.util.regex.Pattern;

public abstract class HexIdParser {

    public static final String parseHexId(String id) {
        if (id == null) {
            return null;
        }
        Locale locale = Locale.ROOT;
        Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
        String lowerCase = id.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        Pattern compile = Pattern.compile("[0-9a-f]{16}");
        Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
        // matches() needs the whole string to fit, so surrounding spaces or extra characters are
        // rejected.
        if (compile.matcher(lowerCase).matches()) {
            return lowerCase;
        }
        return null;
    }
}
