package app.renbero.delivery2;

import java.util.Locale;

import app.renbero.regex.StringUtils2;

public abstract class FanoutTags {
    public static final byte[] fanoutDomainTag = StringUtils2.toBytes("RenbeRo fanout v1\u0000");

    public static String toRootUpperCase(String $this$hexUpper) {
        Locale locale = Locale.ROOT;
        String string2 = $this$hexUpper.toUpperCase(locale);
        return string2;
    }
}
