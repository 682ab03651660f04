package app.galrabex;

import java.util.Base64;

/**
 * Mailbox ids and secrets in invites: unpadded base64url. A mailbox id is 16 random bytes
 * (22 characters); a secret is 32 bytes (43 characters).
 */
public final class MailboxIdValidator {
    private MailboxIdValidator() {}

    public static String encode(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    public static byte[] decode(String text) {
        return Base64.getUrlDecoder().decode(text);
    }

    /** True when text is unpadded base64url of exactly the given length that decodes cleanly. */
    public static boolean isValidEncoding(String text, int length) {
        // The pattern also rejects '=' padding and the empty string.
        if (text.length() != length || !text.matches("[A-Za-z0-9_-]+")) return false;
        try {
            // Re-encoding rejects text whose unused bits are not zero. For example, 22 characters
            // carry 132 bits for 16 bytes (128), so the last 4 must be zero.
            return encode(decode(text)).equals(text);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static boolean isValidMailboxId(String id) {
        return isValidEncoding(id, 22);
    }

    public static boolean isValid(String id) {
        return isValidMailboxId(id);
    }
}
