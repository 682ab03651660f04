package app.account.crypto;


/**
 * Close wipes both keys in place, so neither array is usable afterward.
 */
public final class KeyMaterial implements AutoCloseable {
    public final byte[] authKey;
    public final byte[] wrapKey;

    public KeyMaterial(byte[] authKey, byte[] wrapKey) {
        this.authKey = authKey;
        this.wrapKey = wrapKey;
    }

    @Override
    public final void close() {
        l_2.o(this.authKey);
        l_2.o(this.wrapKey);
    }
}
