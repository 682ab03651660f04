package app.browser;

import java.util.Arrays;

/**
 * Holds four byte-array keys, each copied in the constructor so the bundle owns its arrays.
 * Getters that return fresh copies exist only for the second and fourth keys.
 */
public final class KeyBundle {

    public final byte[] firstKey;
    public final byte[] secondKey;
    public final byte[] thirdKey;
    public final byte[] fourthKey;

    public KeyBundle(byte[] firstKey, byte[] secondKey, byte[] thirdKey, byte[] fourthKey) {
        // Every argument must be non-null, since its length is read.
        this.firstKey = Arrays.copyOf(firstKey, firstKey.length);
        this.secondKey = Arrays.copyOf(secondKey, secondKey.length);
        this.thirdKey = Arrays.copyOf(thirdKey, thirdKey.length);
        this.fourthKey = Arrays.copyOf(fourthKey, fourthKey.length);
    }

    public byte[] getSecondKey() {
        return Arrays.copyOf(secondKey, secondKey.length);
    }

    public byte[] getFourthKey() {
        return Arrays.copyOf(fourthKey, fourthKey.length);
    }
}
