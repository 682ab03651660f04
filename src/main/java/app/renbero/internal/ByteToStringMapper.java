package app.renbero.internal;

import kotlin.jvm.functions.Function1;

/**
 * The byte-to-two-hex-digits mapper the decompiled classes pass to joinToString (the full multi-kind
 * mapper in app.renbero.delivery2 is not in the build); every kind used here gives lowercase hex.
 */
public final class ByteToStringMapper implements Function1 {
    final int kind;

    public ByteToStringMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object value) {
        // The mask turns a negative byte into 0..255: (byte) -1 gives "ff", and 10 gives "0a".
        int b = ((Byte) value) & 0xff;
        return "" + "0123456789abcdef".charAt(b >> 4) + "0123456789abcdef".charAt(b & 15);
    }
}
