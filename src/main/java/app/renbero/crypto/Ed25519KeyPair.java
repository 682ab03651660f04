/*
 * Holds an Ed25519 key pair whose private and public keys must each be 32 bytes, checked in the
 * constructor, and compares pairs by key content.
 */
package app.renbero.crypto;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

/**
 * Ed25519 key pair made of a 32-byte private key and a 32-byte public key.
 */
public final class Ed25519KeyPair {

    private final byte[] privateKey;

    private final byte[] publicKey;

    /**
     * Keeps the arrays as passed, then throws IllegalArgumentException("Failed requirement.") if
     * either key is not exactly 32 bytes.
     */
    public Ed25519KeyPair(byte[] privateKey, byte[] publicKey) {
        Intrinsics.checkNotNullParameter(privateKey, "privateKey");
        Intrinsics.checkNotNullParameter(publicKey, "publicKey");
        this.privateKey = privateKey;
        this.publicKey = publicKey;
        if (privateKey.length != 32) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        }
        if (publicKey.length != 32) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        }
    }

    /**
     * Two pairs are equal when both keys match byte for byte, even if they are different array
     * objects.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Ed25519KeyPair)) {
            return false;
        }
        Ed25519KeyPair ed25519KeyPair = (Ed25519KeyPair) obj;
        return Arrays.equals(this.privateKey, ed25519KeyPair.privateKey) && Arrays.equals(this.publicKey, ed25519KeyPair.publicKey);
    }

    public final byte[] getPrivateKey() {
        return this.privateKey;
    }

    public final byte[] getPublicKey() {
        return this.publicKey;
    }

    /**
     * Matches equals by combining the content hashes of both keys, with the private key weighted
     * by 31.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(this.publicKey) + (Arrays.hashCode(this.privateKey) * 31);
    }

    @Override
    public String toString() {
        return "Ed25519KeyPair(privateKey=" + Arrays.toString(this.privateKey) + ", publicKey="
                + Arrays.toString(this.publicKey) + ")";
    }
}
