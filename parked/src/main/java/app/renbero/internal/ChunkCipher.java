/*
 * Seals and opens file chunks with an authenticated cipher that uses a 128-bit tag. Both public
 * entry points validate the key, index and hash first. They then derive a per-chunk nonce from the
 * file id and chunk index, and bind the file id, index, plaintext length and content hash as
 * associated data, so a chunk moved to another file, position or length fails authentication.
 * runAeadCipher does the single cipher pass in either direction.
 */
package app.renbero.internal;

import app.galrabex.ChunkHeaderEncoder;
import cipher.GcmCipher;
import cipherparams.AuthenticatedParameters;
import cipherparams.SecretKeyParameter;
import filetransfer.FileId;
import runtime.Preconditions;

import java.util.Arrays;

public abstract class ChunkCipher {
    public static byte[] decryptSealedChunk(
            byte[] contentKey,
            FileId fileId,
            int chunkIndex,
            byte[] contentHash,
            byte[] sealedChunk
    ) {
        byte[] plaintext;
        Preconditions.checkNotNullParameter(
                contentKey,
                "contentKey"
        );
        validateChunkArgs(
                contentKey,
                chunkIndex,
                contentHash
        );
        int size = sealedChunk.length;
        // Sealed chunks run from 17 to 49168 bytes, that is 1 to 49152 plaintext bytes plus the
        // tag, and anything outside is rejected before any cipher work.
        if (17 <= size && size < 49169) {
            // The sealed chunk carries a 16-byte authentication tag.
            int plaintextSize = size - 16;
            // The header is built from the plaintext length, not the sealed length, so it matches
            // what encryptChunk bound: a 1000-byte sealed chunk is checked against a 984-byte
            // header.
            plaintext = runAeadCipher(
                    false,
                    contentKey,
                    ChunkHeaderEncoder.buildChunkNonce(
                            fileId, chunkIndex),
                    ChunkHeaderEncoder.buildChunkHeader(
                            fileId,
                            chunkIndex,
                            plaintextSize,
                            contentHash),
                    sealedChunk);
        } else {
            throw new IllegalArgumentException(
                    "invalid sealed chunk size");
        }
        return plaintext;
    }

    public static byte[] runAeadCipher(
            boolean forEncryption,
            byte[] key,
            byte[] nonce,
            byte[] associatedData,
            byte[] input
    ) {
        GcmCipher cipher = new GcmCipher();
        cipher.init(
                forEncryption,
                new AuthenticatedParameters(
                        new SecretKeyParameter(key),
                        128,
                        nonce,
                        associatedData
                )
        );
        // getOutputSize is an upper bound, so the array is trimmed below to the bytes processBytes
        // and doFinal actually produced.
        byte[] output = new byte[cipher.getOutputSize(input.length)];
        int processBytes = cipher.processBytes(
                input,
                0,
                input.length,
                output,
                0
        );
        try {
            // doFinal checks the tag on decryption; an x_2 thrown from it is rethrown as
            // SecurityException, so a tampered or wrongly keyed chunk surfaces as a security
            // failure and no plaintext is returned.
            output = Arrays.copyOf(
                    output,
                    processBytes + cipher.doFinal(output, processBytes)
            );
            byte[] result = output;
            Preconditions.checkNotNullExpressionValue(result, "copyOf(...)");
            return result;
        } catch (org.bouncycastle.crypto.x_2 e) {
            throw new SecurityException("file chunk authentication failed", e);
        }
    }

    public static void validateChunkArgs(
            byte[] contentKey,
            int chunkIndex,
            byte[] contentHash
    ) {
        // Checks run in this order, so a bad key is reported before a bad index or hash; the key
        // and the hash must each be exactly 32 bytes.
        if (contentKey.length != 32) {
            throw new IllegalArgumentException("content key must be 32 bytes");
        }
        if (chunkIndex < 0) {
            throw new IllegalArgumentException("chunk index must be non-negative");
        }
        if (contentHash.length != 32) {
            throw new IllegalArgumentException("content hash must be 32 bytes");
        }
    }

    public static byte[] encryptChunk(
            byte[] contentKey,
            FileId fileId,
            int chunkIndex,
            byte[] contentHash,
            byte[] plainChunk
    ) {
        byte[] sealed;
        Preconditions.checkNotNullParameter(
                contentKey,
                "contentKey"
        );
        validateChunkArgs(
                contentKey,
                chunkIndex,
                contentHash
        );
        int size = plainChunk.length;
        // Plaintext must be 1 to 49152 bytes, so an empty chunk is refused; the sealed result is
        // 16 bytes longer, e.g. 49152 becomes 49168, which is exactly the upper limit
        // decryptSealedChunk accepts.
        if (1 <= size && size < 49153) {
            sealed = runAeadCipher(
                    true,
                    contentKey,
                    ChunkHeaderEncoder.buildChunkNonce(
                            fileId, chunkIndex),
                    ChunkHeaderEncoder.buildChunkHeader(
                            fileId,
                            chunkIndex,
                            plainChunk.length,
                            contentHash),
                    plainChunk);
        } else {
            throw new IllegalArgumentException(
                    "invalid plaintext chunk size");
        }
        return sealed;
    }
}
