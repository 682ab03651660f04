/*
 * Validates and decodes two text formats: a base64url 32-byte key, and a 16-digit hex id turned
 * into 8 bytes.
 */
package app.renbero.internal;

import android.util.Base64;

import kotlin.text.CharsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.regex.Pattern;

public abstract class Keys {

    public static byte[] decodeBase64UrlKey(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        // 43 URL-safe characters without padding carry 258 bits, enough for 32 bytes; flags 11
        // combine URL_SAFE, NO_WRAP and NO_PADDING, and the length check still rejects any decode
        // that is not 32 bytes.
        Pattern compile = Pattern.compile("^[A-Za-z0-9_-]{43}$");
        Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
        if (compile.matcher(value).matches()) {
            byte[] decode = Base64.decode(value, 11);
            if (decode.length != 32) {
                throw new IllegalArgumentException("Проверьте код с другого экрана.");
            }
            return decode;
        }
        throw new IllegalArgumentException("Проверьте код с другого экрана.");
    }

    public static byte[] parseHexMessageId(String hexId) {
        Pattern pattern = Pattern.compile("^[0-9a-fA-F]{16}$");
        Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
        if (!pattern.matcher(hexId).matches()) {
            throw new IllegalArgumentException("invalid reply message id");
        }
        byte[] bytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            int offset = i * 2;
            String substring = hexId.substring(offset, offset + 2);
            Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
            String str = substring;
            CharsKt.checkRadix(16);
            // parseInt yields 0 to 255 and the byte cast wraps, so "ff" becomes -1.
            bytes[i] = (byte) Integer.parseInt(str, 16);
        }
        return bytes;
    }
}
