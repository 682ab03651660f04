/*
 * Derives the device's long-term identity from stored IdentityKeys: the Noise static key pair, a
 * peer id computed from its public key, and an Ed25519 signing pair whose public half is
 * recomputed from the private key. verifySignature checks Ed25519 signatures from other peers.
 */
package app.renbero.lan2;

import app.renbero.crypto.Ed25519Keys;
import app.renbero.crypto.IdentityKeys;
import app.renbero.crypto.noise.NoiseCrypto;

public final class LocalIdentity {
    public final NoiseCrypto.DhKeyPair noiseKeyPair;
    public final byte[] peerId;
    public final byte[] signingPrivateKey;
    public final byte[] signingPublicKey;

    public LocalIdentity(IdentityKeys keys) {
        NoiseCrypto.DhKeyPair dhKeyPair = new NoiseCrypto.DhKeyPair(keys.staticPrivateKey(), keys.staticPublicKey());
        byte[] signingPrivate = keys.signingPrivateKey();
        this.noiseKeyPair = dhKeyPair;
        this.signingPrivateKey = signingPrivate;
        NoiseCrypto noiseCrypto = NoiseCrypto.INSTANCE;
        // The peer id depends only on the static public key, so it changes only when that key
        // changes.
        this.peerId = noiseCrypto.peerIdFromStatic(dhKeyPair.getPublicKey());
        noiseCrypto.fingerprint(this.noiseKeyPair.getPublicKey());
        this.signingPublicKey = Ed25519Keys.INSTANCE.keyPairFromPrivate(this.signingPrivateKey).getPublicKey();
    }

    public static boolean verifySignature(byte[] publicKey, byte[] message, byte[] signature) {
        I6.m_2.e(publicKey, "publicKey");
        I6.m_2.e(signature, "signature");
        return Ed25519Keys.INSTANCE.verify(publicKey, message, signature);
    }
}
