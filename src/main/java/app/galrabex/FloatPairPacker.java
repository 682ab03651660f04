package app.galrabex;

/**
 * Utility class for packing two IEEE 754 floats (32 bits each) into a single Long.
 * Float bits are stored raw: first float in the high 32 bits,
 * second float in the low 32 bits.
 */
public abstract class FloatPairPacker {
    public static final long packFloatPair(float first, float second) {
        // The mask keeps the sign extension of a negative second float from overwriting the high
        // half.
        return ((long) Float.floatToRawIntBits(first) << 32)
            |  (Float.floatToRawIntBits(second) & 0xFFFFFFFFL);
    }
}
