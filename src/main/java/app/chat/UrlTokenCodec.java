/*
 * Holds URL-safe Base64 helpers and hex patterns for 16- or 32-digit ids, plus a static decoder
 * from URL-safe Base64 tokens to UTF-8 text.
 */
package app.chat;

import app.renbero.dedup.SecureBlobStore;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class UrlTokenCodec {
    public static final Regex HEX16_PATTERN;
    public static final Regex HEX_ID_PATTERN;
    public static final Base64.Decoder URL_DECODER;
    public final SecureBlobStore store;

    static {
        Base64.getUrlEncoder().withoutPadding();
        URL_DECODER = Base64.getUrlDecoder();
        HEX16_PATTERN = new Regex("[0-9a-fA-F]{16}");
        // Accepts exactly 16 or 32 hex digits in either case, so a full match of 24 digits fails.
        HEX_ID_PATTERN = new Regex("(?:[0-9a-fA-F]{16}|[0-9a-fA-F]{32})");
    }

    public UrlTokenCodec(SecureBlobStore secureBlobStore) {
        this.store = secureBlobStore;
    }

    public static final String decodeUtf8(String encoded) {
        // Uses the URL alphabet with - and _. Malformed input throws IllegalArgumentException, and
        // invalid UTF-8 bytes become replacement characters.
        byte[] decodedBytes = URL_DECODER.decode(encoded);
        Intrinsics.checkNotNullExpressionValue(decodedBytes, "decode(...)");
        Charset charset = StandardCharsets.UTF_8;
        Intrinsics.checkNotNullExpressionValue(charset, "UTF_8");
        return new String(decodedBytes, charset);
    }
}
