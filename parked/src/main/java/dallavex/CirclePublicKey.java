/*
 * Wraps exactly 16 bytes, copied on the way in through the constructor and on the way out through
 * toBytes, and compares and hashes them by content; CertCodec.parsePairingQr builds one from the
 * 16 bytes that follow the challenge.
 */
package dallavex;

import I6.m_2;

import java.util.Arrays;

public final class CirclePublicKey {
    public final byte[] value;

    /**
     * A null argument throws NullPointerException at value.length before any copy; a wrong length
     * is caught only after copying.
     */
    public CirclePublicKey(byte[] value) {
        byte[] copiedValue = Arrays.copyOf(value, value.length);
        m_2.d(copiedValue, "copyOf(...)");
        this.value = copiedValue;
        if (this.value.length != 16) {
            throw new IllegalArgumentException("invalid device serial");
        }
    }

    public byte[] toBytes() {
        byte[] copy = Arrays.copyOf(this.value, this.value.length);
        m_2.d(copy, "copyOf(...)");
        return copy;
    }

    public boolean equals(Object other) {
        boolean sameType = other instanceof CirclePublicKey;
        if (sameType) {
            return Arrays.equals(this.value, ((CirclePublicKey) other).value);
        }
        return false;
    }

    public int hashCode() {
        return Arrays.hashCode(this.value);
    }
}
