package app.renbero.lan;

/** A 32-byte public key with a 64-byte signature; only the sizes are checked here. */
public final class PeerIdentityBlob {
    public final byte[] publicKey;
    public final byte[] signature;

    /**
     * Fields are assigned before the checks and the arrays are stored as passed, not copied.
     */
    public PeerIdentityBlob(byte[] publicKey, byte[] signature) {
        this.publicKey = publicKey;
        this.signature = signature;
        if (publicKey.length != 32) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (signature.length != 64) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }
}
