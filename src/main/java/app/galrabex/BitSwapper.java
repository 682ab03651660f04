package app.galrabex;

/** Delta-swap bit helpers. */
public abstract class BitSwapper {
    /**
     * Swaps the bits selected by mask with the bits shift positions above them.
     */
    public static long deltaSwapLong(long word, int shift, long mask) {
        long diff = (word ^ (word >>> shift)) & mask; return word ^ diff ^ (diff << shift);
    }

    public static int deltaSwap(int word, int mask, int shift) { int diff = (word ^ (word >>> shift)) & mask; return word ^ diff ^ (diff << shift); }

    /** {@link #deltaSwap(int, int, int)} under the name {@link BitInterleave} calls. */
    public static int deltaSwapInt(int word, int mask, int shift) { return deltaSwap(word, mask, shift); }

    /** {@link #deltaSwapLong} under the name {@link BitInterleave} calls. */
    public static long deltaSwap(long word, int shift, long mask) { return deltaSwapLong(word, shift, mask); }
}
