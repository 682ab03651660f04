/*
 * Returns true only when text is exactly length characters long and each character is an ASCII
 * letter, a digit, '-' or '_'; for length zero the empty string passes.
 */
package app.wire;

public abstract class Base64UrlChecks {
    public static boolean isBase64UrlOfLength(final int length, final String text) {
        if (text.length() == length) {
            for (int i = 0; i < text.length(); ++i) {
                final char ch = text.charAt(i);
                if (('A' > ch || ch >= '[') && ('a' > ch || ch >= '{')
                        && ('0' > ch || ch >= ':') && ch != '-' && ch != '_') {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
