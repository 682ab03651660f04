/*
 * Converts each 32-bit int half of a packed long to a float and repacks the floats' raw bits.
 */
package app.galrabex;

public abstract class FloatPairBits {
    public static final long toRawBitsPair(long packed) {
        return ((long) Float.floatToRawIntBits(((int) (packed >> 32)))) << 32 | ((long) Float.floatToRawIntBits(((int) (packed & 0xFFFFFFFFL)))) & 0xFFFFFFFFL;
    }
}
