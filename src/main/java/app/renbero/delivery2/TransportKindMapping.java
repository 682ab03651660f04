/*
 * Static lookup table from TransportKind ordinals to small case numbers, filled once when the
 * class loads. Each entry is set inside its own try block, and an entry that is never set stays 0.
 */
package app.renbero.delivery2;

import app.renbero.shared.routing.TransportKind;

// Lookup table from TransportKind ordinals to switch case numbers.
public abstract class TransportKindMapping {
    public static final int[] $SwitchMap$app$renbero$shared$routing$TransportKind;

    static {
        // The table has one slot per TransportKind constant, indexed by ordinal.
        int[] table = new int[TransportKind.values().length];
        try {
            TransportKind kind = TransportKind.LOCAL_LAN;
            // Slots 5, 6, 0 and 1 get the case numbers 1 to 4 in turn.
            table[5] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            TransportKind kind = TransportKind.LOCAL_LAN;
            table[6] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            TransportKind kind = TransportKind.LOCAL_LAN;
            table[0] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            TransportKind kind = TransportKind.LOCAL_LAN;
            table[1] = 4;
        } catch (NoSuchFieldError e) {}
        // The array is published only after all four assignments, and the field is final so the
        // reference is never replaced.
        $SwitchMap$app$renbero$shared$routing$TransportKind = table;
    }
}
