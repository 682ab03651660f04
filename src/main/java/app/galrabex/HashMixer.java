package app.galrabex;

/**
 * Each compound assignment with a long constant narrows back to int, so every multiply wraps
 * modulo 2^32.
 */
public abstract class HashMixer {
    /**
     * Mix a hash code using murmur-style scrambling.
     * Produces 32-bit signed hash from object's hashCode() (0 if null).
     */
    public static int mixHash(Object obj) {
        // [0] Initialize hash to 0
        int hash = 0;
        // A null object hashes as 0, and 0 stays 0 through every step.
        if (obj != null) {
            // [1] Get object's hash code
            hash = obj.hashCode();
        }

        // [2] Multiply by murmur3 constant coefficient 0xCC9E2D51
        hash *= -862048943L;

        // [3] Rotate left 15 bits
        hash = Integer.rotateLeft(hash, 15);

        // [4] Multiply by murmur3 constant coefficient 0x1B873593
        hash *= 461845907L;

        // [5] Return signed 32-bit result
        return (int) hash;
    }
}
