/*
 * Reads packet flag bits: hasRecipient tests the lowest bit (value 1) and hasSignature the next
 * bit (value 2), and all other bits are ignored.
 */
package app.renbero.protocol;

public final class PacketFlags {
    public static final PacketFlags INSTANCE = new PacketFlags();

    private PacketFlags() {
    }

    public static boolean hasRecipient(int flags) {
        return (flags & 1) != 0;
    }

    public static boolean hasSignature(int flags) {
        return (flags & 2) != 0;
    }
}
