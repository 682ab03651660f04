package app.renbero.protocol;

import app.renbero.regex.StringUtils;
import app.renbero.regex.StringUtils2;
import app.galrabex.CharUtil;

public abstract class HexKt {
    /**
     * Accepts pairs of hex digits with spaces and colons ignored, so "0a:ff" and "0a ff" both give
     * two bytes. Odd length after cleaning throws.
     */
    public static final byte[] hexToBytes(String hex) {
        String cleaned = StringUtils2.replace(StringUtils2.replace(StringUtils.trim(hex).toString(), " ", ""), ":", "");
        if (cleaned.length() % 2 != 0) {
            throw new IllegalArgumentException("hex length must be even");
        }
        int size = cleaned.length() / 2;
        byte[] out = new byte[size];
        for (int i = 0; i < size; i++) {
            String part = cleaned.substring(i * 2, (i * 2) + 2);
            // Values from 0x80 to 0xff wrap to negative bytes, and a non-hex pair throws
            // NumberFormatException.
            out[i] = (byte) Integer.parseInt(part, CharUtil.checkRadix(16));
        }
        return out;
    }

    public static final String toHex(byte[] bytes) {
        StringBuilder outPut = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking drops sign extension, so -1 becomes 255 and prints "ff" rather than a
            // negative value.
            int unsignedValue = b & 255;
            char[] digits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
            outPut.append(digits[unsignedValue >>> 4]);
            outPut.append(digits[unsignedValue & 15]);
        }
        return outPut.toString();
    }
}
