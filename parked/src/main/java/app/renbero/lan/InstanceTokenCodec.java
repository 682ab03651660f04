/*
 * Formats a 6-byte instance token as text: the bytes are grouped by ByteArrays.encodeGroups with a
 * ValueFormatter(4) and prefixed with "RenbeRo-".
 */
package app.renbero.lan;

import app.renbero.text.StringBuilders;
import app.renbero.util.ByteArrays;
import app.renbero.util.SetFactory;
import app.circle.ValueFormatter;

public abstract class InstanceTokenCodec {
    public static final int initialVersion;

    static {
        initialVersion = 0;
        SetFactory.setOf(new String[]{"id", "peer", "person", "device", "name", "nick"});
    }

    public static String formatInstanceToken(byte[] token) {
        // Any other length, an empty array included, throws IllegalArgumentException before any
        // formatting.
        if (token.length != 6) {
            throw new IllegalArgumentException("instance token must be 6 bytes");
        }
        return StringBuilders.concat("RenbeRo-", ByteArrays.encodeGroups(token, new ValueFormatter(4)));
    }


}
