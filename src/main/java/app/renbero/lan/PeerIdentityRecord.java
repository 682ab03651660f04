/*
 * The constructor throws IllegalArgumentException unless the key is 32 bytes and the signature 64
 * bytes. Both arrays are stored as passed.
 */
package app.renbero.lan;

public final class PeerIdentityRecord {
    public final byte[] publicKey;
    public final byte[] signature;

    public PeerIdentityRecord(byte[] publicKey, byte[] signature) {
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
