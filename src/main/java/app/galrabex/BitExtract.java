package app.galrabex;

public abstract class BitExtract {

    /** Reads the 5-bit field of {@code x} that starts at bit {@code shift}. */
    public static final int extractBits(final int x, final int shift) {
        // An arithmetic shift, but the mask keeps only 5 bits, so for shift at most 27 the sign
        // does not matter.
        return (x >> shift) & 0x1F;
    }
}
