package app.browser;

/** An X25519 key pair made for one browser/native session. */
public final class EphemeralKeyPair {
    public final byte[] privateKey;
    public final byte[] publicKey;

    /**
     * Both arrays are kept as given, not copied.
     */
    public EphemeralKeyPair(byte[] privateKey, byte[] publicKey) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }
}
