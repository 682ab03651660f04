/*
 * Lookup table from a PacketType ordinal to a case number from 1 to 10, for switch statements over
 * PacketType. Any constant not listed keeps 0.
 */
package app.renbero.delivery2;

import app.renbero.protocol.PacketType;

public abstract class PacketTypeMapping {
    public static final int[] $SwitchMap$app$renbero$protocol$PacketType;

    static {
        // Sized from the enum at run time, so every ordinal has a slot even for constants not
        // listed here.
        int[] is = new int[PacketType.values().length];
        try {
            // Each entry sits in its own try, so a constant missing from the runtime enum skips
            // only that entry.
            is[PacketType.MESSAGE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is[PacketType.ANNOUNCE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is[PacketType.FRAGMENT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            is[PacketType.NOISE_HANDSHAKE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            is[PacketType.NOISE_ENCRYPTED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            is[PacketType.REQUEST_SYNC.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            is[PacketType.SEALED_MAIL.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            is[PacketType.COURIER.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            is[PacketType.DEVICE_REVOCATION.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            is[PacketType.CIRCLE_DISCOVERY.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$renbero$protocol$PacketType = is;
    }
}
