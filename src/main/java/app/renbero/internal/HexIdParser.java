package app.renbero.internal;

import checks.NullChecks;
import java.util.Locale;
import java.util.regex.Pattern;

public abstract class HexIdParser {

    /**
     * Returns the lowercased id only when it is exactly 16 hex characters; null input or any other
     * shape gives null.
     */
    public static final String parseHexId(String str) {
        if (str == null) {
            return null;
        }
        Locale locale = Locale.ROOT;
        NullChecks.checkValue(locale, "ROOT");
        String lowerCase = str.toLowerCase(locale);
        NullChecks.checkValue(lowerCase, "toLowerCase(...)");
        // matches() needs the whole string to fit, so no anchors are needed in the pattern.
        Pattern compile = Pattern.compile("[0-9a-f]{16}");
        NullChecks.checkValue(compile, "compile(...)");
        if (compile.matcher(lowerCase).matches()) {
            return lowerCase;
        }
        return null;
    }
}
