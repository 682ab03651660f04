package galrabex;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The transfer-code helpers of the later identity transfer (app.sorting.ChatScreenParams): the
 * 4-byte tag at the head of a code body, and the code text, base64url without padding as the
 * built IdentityTransfer reads it.
 */
public final class WebRtcGeneration {
    private WebRtcGeneration() {}

    /** Writes the tag's ASCII bytes at the start of the payload. */
    public static void writeTag(String tag, byte[] payload) {
        byte[] bytes = tag.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, payload, 0, bytes.length);
    }

    /** The payload as base64url without padding. */
    public static String encode(byte[] payload) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(payload);
    }
}
