/*
 * Holds a sealed sync index with its circle, epoch, signer key, manifest hash, nonce and
 * signature. SyncIndexCodec.decode builds one from wire bytes and returns null when these checks
 * throw. encodeSigned writes it only when the signature is 64 bytes.
 */
package app.circle;

import dallavex.CirclePublicKey;

import java.util.Arrays;

public final class SyncIndexEnvelope {
    public final CircleId2 circleId;
    public final long epoch;
    public final CirclePublicKey signerKey;
    public final byte[] manifestHash;
    public final byte[] nonce;
    public final byte[] sealedIndex;
    public final byte[] signature;

    public SyncIndexEnvelope(
        CircleId2 circleId,
        long epoch,
        CirclePublicKey signerKey,
        byte[] manifestHash,
        byte[] nonce,
        byte[] sealedIndex,
        byte[] signature
    ) {
        this.circleId = circleId;
        this.epoch = epoch;
        this.signerKey = signerKey;
        this.manifestHash = Arrays.copyOf(manifestHash, manifestHash.length);
        this.nonce = Arrays.copyOf(nonce, nonce.length);
        this.sealedIndex = Arrays.copyOf(sealedIndex, sealedIndex.length);
        this.signature = Arrays.copyOf(signature, signature.length);
        // The epoch starts at 1; the manifest hash must be 32 bytes and the nonce 12 bytes.
        if (!(epoch >= 1)) {
            throw new IllegalArgumentException("invalid sync-index envelope epoch");
        }
        if (!(this.manifestHash.length == 32)) {
            throw new IllegalArgumentException("invalid sync-index manifest hash");
        }
        if (!(this.nonce.length == 12)) {
            throw new IllegalArgumentException("invalid sync-index nonce");
        }
        // The sealed length runs from 17 to 65536 inclusive: 16 throws and 65536 passes. An empty
        // signature is allowed here, though encodeSigned refuses it.
        if (!(17 <= this.sealedIndex.length && this.sealedIndex.length < 65537)) {
            throw new IllegalArgumentException("invalid sealed sync-index size");
        }
        if (!(this.signature.length == 0 || this.signature.length == 64)) {
            throw new IllegalArgumentException("invalid sync-index signature");
        }
    }

}
