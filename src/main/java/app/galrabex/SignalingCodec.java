package app.galrabex;

import app.renbero.shared.routing.EncryptedSignalingKind;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

/** Base64 (standard, padded) for the IV and ciphertext of a signaling envelope, and the envelope's AAD. */
public final class SignalingCodec {
    private SignalingCodec() {}

    public static String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    public static byte[] decode(String text) {
        return Base64.getDecoder().decode(text);
    }

    /** True when text is canonical padded base64, of the given length in characters when one is given. */
    public static boolean isValidEncoding(String text, Integer encodedLength) {
        if (text.isEmpty() || text.length() % 4 != 0 || !text.matches("[A-Za-z0-9+/]+={0,2}")) return false;
        try {
            byte[] bytes = decode(text);
            return encode(bytes).equals(text) && (encodedLength == null || text.length() == encodedLength);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Binds an envelope to its mailbox and to whether it is the offer or the answer. */
    public static byte[] additionalData(String context, EncryptedSignalingKind kind) {
        return ("RenbeRo signaling v1\u0000" + context + "\u0000" + kind.name().toLowerCase(Locale.ROOT))
                .getBytes(StandardCharsets.UTF_8);
    }
}
