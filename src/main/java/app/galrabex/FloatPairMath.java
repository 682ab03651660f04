package app.galrabex;

/**
 * Pairs are packed as two 32-bit halves of a long: the high float is in bits 63..32 and the low
 * float in bits 31..0.
 */
public abstract class FloatPairMath {
    // Adds a packed pair of ints to a packed pair of floats, component by component.
    public static final long addFloatPairs(long floatPair, long intPair) {
        float high = Float.intBitsToFloat(((int) (floatPair >> 32))) + (((int) (intPair >> 32)));
        float low = Float.intBitsToFloat(((int) (floatPair & 0xFFFFFFFFL))) + (((int) (intPair & 0xFFFFFFFFL)));
        // The low half is masked so that sign extension of its bits cannot overwrite the high
        // half.
        return (((long) Float.floatToRawIntBits(high))) << 32 | (((long) Float.floatToRawIntBits(low))) & 0xFFFFFFFFL;
    }

    /**
     * Rounds each float half to an int; results beyond the int range are clamped by Math.round.
     */
    public static final long roundFloatPair(long packed) {
        return ((long) Math.round(Float.intBitsToFloat(((int) (packed >> 32))))) << 32 | ((long) Math.round(Float.intBitsToFloat(((int) (packed & 0xFFFFFFFFL))))) & 0xFFFFFFFFL;
    }
}
