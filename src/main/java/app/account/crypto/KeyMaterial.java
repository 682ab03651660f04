/*
 * Holds the auth and wrap keys and zeroes both on close, so read them before closing, for example
 * inside try-with-resources.
 */
package app.account.crypto;


public final class KeyMaterial implements AutoCloseable {
    public final byte[] authKey;
    public final byte[] wrapKey;

    /**
     * Keeps the caller's arrays by reference, so close also wipes them.
     */
    public KeyMaterial(byte[] authKey, byte[] wrapKey) {
        this.authKey = authKey;
        this.wrapKey = wrapKey;
    }

    @Override
    public final void close() {
        java.util.Arrays.fill(this.authKey, (byte) 0);
        java.util.Arrays.fill(this.wrapKey, (byte) 0);
    }
}
