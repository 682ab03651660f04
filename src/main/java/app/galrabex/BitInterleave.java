package app.galrabex;

/** Bit spreading and interleaving helpers built on {@link BitSwapper} swap steps. */
public abstract class BitInterleave {

    /** Spreads the low 16 bits of {@code v} onto the even bit positions. */
    public static int spreadBits16(int v) {
        // Example: 0b1011 becomes 0b01000101, with input bit k moved to bit 2k.
        v &= 0xFFFF;
        v = (v | (v << 8)) & 0x00FF00FF;
        v = (v | (v << 4)) & 0x0F0F0F0F;
        v = (v | (v << 2)) & 0x33333333;
        v = (v | (v << 1)) & 0x55555555;
        return v;
    }

    /** Applies the swap steps to {@code v}; its even bits go to the low word, its odd bits to the high word. */
    public static long spreadBits32(int v) {
        int x = BitSwapper.deltaSwapInt(v, 0x0000FF00, 8);
        x = BitSwapper.deltaSwapInt(x, 0x00F000F0, 4);
        x = BitSwapper.deltaSwapInt(x, 0x0C0C0C0C, 2);
        x = BitSwapper.deltaSwapInt(x, 0x22222222, 1);
        // After the swaps the even input bits sit in the low half and the odd ones in the high
        // half, and each half is widened onto even positions.
        return ((x >>> 1) & 0x55555555L) << 32 | (0x55555555L & x);
    }

    /** Writes the even and the odd bits of each source word into two consecutive output words. */
    public static void splitEvenOdd(
        final long[] src,
        final long[] evenWords,
        final int wordCount) {
        int outIdx = 0;
        // The output array must hold 2 * wordCount entries, because each source word writes two
        // output words.
        for (int i = 0; i < wordCount; i++) {
            long x = src[i];
            x = BitSwapper.deltaSwap(x, 16, 0x00000000FFFF0000L);
            x = BitSwapper.deltaSwap(x, 8, 0x0000FF000000FF00L);
            x = BitSwapper.deltaSwap(x, 4, 0x00F000F000F000F0L);
            x = BitSwapper.deltaSwap(x, 2, 0x0C0C0C0C0C0C0C0CL);
            x = BitSwapper.deltaSwap(x, 1, 0x2222222222222222L);
            evenWords[outIdx] = x & 0x5555555555555555L;
            evenWords[outIdx + 1] = (x >>> 1) & 0x5555555555555555L;
            outIdx += 2;
        }
    }

    /** Writes the bits of {@code p} onto the odd bit positions of {@code zWords[lo]} and {@code zWords[lo + 1]}. */
    public static void interleaveInto(
        final int lo, final long p, final long[] zWords) {
        long x = p;
        x = BitSwapper.deltaSwap(x, 16, 0x00000000FFFF0000L);
        x = BitSwapper.deltaSwap(x, 8, 0x0000FF000000FF00L);
        x = BitSwapper.deltaSwap(x, 4, 0x00F000F000F000F0L);
        x = BitSwapper.deltaSwap(x, 2, 0x0C0C0C0C0C0C0C0CL);
        x = BitSwapper.deltaSwap(x, 1, 0x2222222222222222L);
        // The result is placed on odd bits, so it can be OR-ed with spread even bits to interleave
        // two operands.
        zWords[lo] = x & 0xAAAAAAAAAAAAAAAAL;
        zWords[lo + 1] = (x << 1) & 0xAAAAAAAAAAAAAAAAL;
    }

    /** Applies the swap steps in reverse order. */
    public static long compactBits64(long x) {
        // The swap steps run in the reverse order of splitEvenOdd; each delta swap undoes itself,
        // so this inverts that permutation.
        x = BitSwapper.deltaSwap(x, 1, 0x2222222222222222L);
        x = BitSwapper.deltaSwap(x, 2, 0x0C0C0C0C0C0C0C0CL);
        x = BitSwapper.deltaSwap(x, 4, 0x00F000F000F000F0L);
        x = BitSwapper.deltaSwap(x, 8, 0x0000FF000000FF00L);
        x = BitSwapper.deltaSwap(x, 16, 0x00000000FFFF0000L);
        return x;
    }
}
