/*
 * Parses a compact, strict JSON object into a SealedRecord. The bytes must be valid UTF-8, and the
 * object may hold only a string "ciphertext" and a positive integer "expiresAt", each at most
 * once, with expiresAt required. Whitespace is rejected anywhere, since expectChar matches the
 * next character exactly. Fields keep their input order in a LinkedHashMap.
 */
package app.renbero.internal;

import app.renbero.lan.SealedRecord;
import kotlin.text.Charsets;
import app.renbero.runtime.ByteCursor;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.SetsKt;

import java.nio.ByteBuffer;
import java.nio.charset.CodingErrorAction;
import java.util.LinkedHashMap;

public abstract class SignalingJsonParser {
    public static SealedRecord parse(byte[] payload) {
        try {
            long expiresAt;
            // REPORT makes bad bytes throw a CharacterCodingException instead of becoming
            // replacement characters; the catch below rethrows it unchanged.
            String json = Charsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(payload)).toString();
            Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
            ByteCursor byteCursor = new ByteCursor();
            expectChar(byteCursor, json, '{');
            LinkedHashMap fields = new LinkedHashMap();
            while (byteCursor.position < json.length() && json.charAt(byteCursor.position) != '}') {
                // A comma is required before every field but the first; a trailing comma fails
                // because parseString then meets '}' instead of a quote.
                if (!fields.isEmpty()) {
                    expectChar(byteCursor, json, ',');
                }
                String fieldName = parseString(byteCursor, json);
                // Unknown names and repeats are rejected, so fields gains one entry per pass.
                if (!SetsKt.setOf(new String[]{"ciphertext", "expiresAt"}).contains(fieldName) || fields.containsKey(fieldName)) {
                    throw new IllegalArgumentException("unexpected signaling JSON field");
                }
                expectChar(byteCursor, json, ':');
                if (fieldName.equals("ciphertext")) {
                    fields.put(fieldName, parseString(byteCursor, json));
                } else {
                    int digitsStart = byteCursor.position;
                    while (byteCursor.position < json.length()) {
                        char ch = json.charAt(byteCursor.position);
                        // ':' follows '9', so only ASCII digits are taken; a sign or fraction ends
                        // the number.
                        if ('0' > ch || ch >= ':') {
                            break;
                        }
                        byteCursor.position++;
                    }
                    int digitsEnd = byteCursor.position;
                    // Non-empty digits only, with no leading zero.
                    if (digitsEnd <= digitsStart || (digitsEnd - digitsStart != 1 && json.charAt(digitsStart) == '0')) {
                        throw new IllegalArgumentException("invalid signaling JSON integer");
                    }
                    String digits = json.substring(digitsStart, byteCursor.position);
                    Intrinsics.checkNotNullExpressionValue(digits, "substring(...)");
                    // Values above Long.MAX_VALUE throw NumberFormatException, an
                    // IllegalArgumentException; "0" passes the digit rules but fails the positive
                    // check, while "007" fails above.
                    expiresAt = Long.parseLong(digits);
                    if (expiresAt <= 0) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    fields.put(fieldName, Long.valueOf(expiresAt));
                }
            }
            expectChar(byteCursor, json, '}');
            // Trailing text is rejected; e.g. {"expiresAt":42} gives fields {expiresAt=42}, but
            // {"expiresAt":42}x and {} both throw.
            if (byteCursor.position != json.length() || !fields.containsKey("expiresAt")) {
                throw new IllegalArgumentException("invalid signaling JSON");
            }
            return new SealedRecord(fields);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public static final void expectChar(ByteCursor byteCursor, String json, char expected) {
        // The length check comes first, so running off the end throws IllegalArgumentException
        // rather than StringIndexOutOfBoundsException.
        if (byteCursor.position >= json.length() || json.charAt(byteCursor.position++) != expected) {
            throw new IllegalArgumentException("invalid signaling JSON");
        }
    }

    public static final String parseString(ByteCursor byteCursor, String json) {
        expectChar(byteCursor, json, '\"');
        StringBuilder sb = new StringBuilder();
        while (byteCursor.position < json.length() && json.charAt(byteCursor.position) != '\"') {
            int index = byteCursor.position;
            byteCursor.position = index + 1;
            char ch = json.charAt(index);
            if (ch != '\\') {
                // Only printable ASCII, space through '~', is kept.
                if (' ' <= ch && ch < 127) {
                    sb.append(ch);
                } else {
                    throw new IllegalArgumentException("invalid signaling JSON string");
                }
            } else {
                if (byteCursor.position >= json.length()) {
                    throw new IllegalArgumentException("invalid signaling JSON escape");
                }
                int escapeIndex = byteCursor.position;
                byteCursor.position = escapeIndex + 1;
                char escaped = json.charAt(escapeIndex);
                // Only these three escapes are allowed, each yielding the character itself; any
                // other, such as \n, throws IllegalStateException instead.
                if (escaped != '\"' && escaped != '/' && escaped != '\\') {
                    throw new IllegalStateException("unsupported signaling JSON escape");
                }
                sb.append(escaped);
            }
        }
        // An unterminated string leaves the cursor at the end, so this check throws.
        expectChar(byteCursor, json, '\"');
        String text = sb.toString();
        Intrinsics.checkNotNullExpressionValue(text, "toString(...)");
        return text;
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
