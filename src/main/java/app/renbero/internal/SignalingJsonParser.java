package app.renbero.internal;

import app.renbero.lan.SealedRecord;
import app.renbero.regex.TextCharsets;
import app.renbero.runtime.ByteCursor;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.SetsKt;

import java.nio.ByteBuffer;
import java.nio.charset.CodingErrorAction;
import java.util.LinkedHashMap;

public abstract class SignalingJsonParser {
    /**
     * Strict parser for one flat object with no whitespace. "ciphertext" is an optional string,
     * "expiresAt" is a required positive integer, and each key may appear at most once.
     */
    public static SealedRecord parse(byte[] payload) {
        try {
            long parseLong;
            // Bytes that are malformed or unmappable throw here instead of being silently
            // replaced.
            String json = TextCharsets.charset.newDecoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(payload)).toString();
            Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
            ByteCursor byteCursor = new ByteCursor();
            expectChar(byteCursor, json, '{');
            LinkedHashMap linkedHashMap = new LinkedHashMap();
            while (byteCursor.position < json.length() && json.charAt(byteCursor.position) != '}') {
                // Every field after the first must be preceded by a comma.
                if (!linkedHashMap.isEmpty()) {
                    expectChar(byteCursor, json, ',');
                }
                String parseString = parseString(byteCursor, json);
                // An unknown key, or a second copy of a known one, is rejected.
                if (!SetsKt.setOf(new String[]{"ciphertext", "expiresAt"}).contains(parseString) || linkedHashMap.containsKey(parseString)) {
                    throw new IllegalArgumentException("unexpected signaling JSON field");
                }
                expectChar(byteCursor, json, ':');
                if (parseString.equals("ciphertext")) {
                    linkedHashMap.put(parseString, parseString(byteCursor, json));
                } else {
                    int i = byteCursor.position;
                    while (byteCursor.position < json.length()) {
                        char charAt = json.charAt(byteCursor.position);
                        // ':' is the character right after '9', so the scan stops at the first
                        // non-digit.
                        if ('0' > charAt || charAt >= ':') {
                            break;
                        }
                        byteCursor.position++;
                    }
                    int i2 = byteCursor.position;
                    // Non-empty digits only, with no leading zero.
                    if (i2 <= i || (i2 - i != 1 && json.charAt(i) == '0')) {
                        throw new IllegalArgumentException("invalid signaling JSON integer");
                    }
                    String substring = json.substring(i, byteCursor.position);
                    Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                    // Digits past the long range make parseLong throw. A lone "0" passes the digit
                    // check but fails the positive check below.
                    parseLong = Long.parseLong(substring);
                    if (parseLong <= 0) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    linkedHashMap.put(parseString, Long.valueOf(parseLong));
                }
            }
            expectChar(byteCursor, json, '}');
            // Any characters after the closing brace make the input invalid.
            if (byteCursor.position != json.length() || !linkedHashMap.containsKey("expiresAt")) {
                throw new IllegalArgumentException("invalid signaling JSON");
            }
            return new SealedRecord(linkedHashMap);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Advances the cursor even on a mismatch; the caller gets an exception either way.
     */
    public static final void expectChar(ByteCursor byteCursor, String str, char expected) {
        if (byteCursor.position >= str.length() || str.charAt(byteCursor.position++) != expected) {
            throw new IllegalArgumentException("invalid signaling JSON");
        }
    }

    public static final String parseString(ByteCursor byteCursor, String str) {
        expectChar(byteCursor, str, '\"');
        StringBuilder sb = new StringBuilder();
        while (byteCursor.position < str.length() && str.charAt(byteCursor.position) != '\"') {
            int i = byteCursor.position;
            byteCursor.position = i + 1;
            char charAt = str.charAt(i);
            if (charAt != '\\') {
                // Only printable ASCII from space through '~' is accepted unescaped.
                if (' ' <= charAt && charAt < 127) {
                    sb.append(charAt);
                } else {
                    throw new IllegalArgumentException("invalid signaling JSON string");
                }
            } else {
                // A backslash as the last character has nothing to escape.
                if (byteCursor.position >= str.length()) {
                    throw new IllegalArgumentException("invalid signaling JSON escape");
                }
                int i2 = byteCursor.position;
                byteCursor.position = i2 + 1;
                char charAt2 = str.charAt(i2);
                // Only the escapes for quote, slash and backslash are accepted; any other escape
                // throws IllegalStateException, not IllegalArgumentException.
                if (charAt2 != '\"' && charAt2 != '/' && charAt2 != '\\') {
                    throw new IllegalStateException("unsupported signaling JSON escape");
                }
                sb.append(charAt2);
            }
        }
        expectChar(byteCursor, str, '\"');
        String sb2 = sb.toString();
        Intrinsics.checkNotNullExpressionValue(sb2, "toString(...)");
        return sb2;
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
