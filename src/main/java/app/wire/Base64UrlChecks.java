package app.wire;

public abstract class Base64UrlChecks {
    /**
     * Same character rule as EnvelopeCodec.isBase64UrlChar, but returns false instead of throwing;
     * a wrong length returns false.
     */
    public static boolean isBase64UrlOfLength(final int length, final String str) {
        if (str.length() == length) {
            for (int i = 0; i < str.length(); ++i) {
                final char char1 = str.charAt(i);
                if (('A' > char1 || char1 >= '[') && ('a' > char1 || char1 >= '{')
                        && ('0' > char1 || char1 >= ':') && char1 != '-' && char1 != '_') {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
