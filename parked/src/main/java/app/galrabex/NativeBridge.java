/*
 * Builds two byte layouts for a file chunk. One is a 12-byte nonce made from file id bytes and the
 * chunk index. The other is a 60-byte version 1 header made of three magic bytes, a version byte,
 * file id bytes, the chunk index, the plaintext size and a content hash. Both builders reject a
 * negative index, and both write integers through writeBigEndianInt.
 */
package app.galrabex;

import app.arrays.ArrayHelpers;
import filetransfer.FileId;

// =========================================================
// Chunk header (version 1) and nonce
// =========================================================

public abstract class NativeBridge {

    // Magic (0..2)
    private static final byte MAGIC_0 = 'C';
    private static final byte MAGIC_1 = 'F';
    private static final byte MAGIC_2 = 'C';

    // Version (3)
    private static final byte VERSION = 1;

    // Offsets
    private static final int OFFSET_MAGIC = 0;
    private static final int OFFSET_VERSION = 3;
    private static final int OFFSET_FILE_ID = 4;
    /**
     * The offsets lay out the fields back to back. Magic is 0 to 2, version is 3, the file id
     * region is 4 to 19, chunk index is 20 to 23, plaintext size is 24 to 27, and the 32-byte hash
     * is 28 to 59.
     */
    private static final int OFFSET_CHUNK_INDEX = 20;
    private static final int OFFSET_PLAINTEXT_SIZE = 24;
    private static final int OFFSET_CONTENT_HASH = 28;
    // total = 60

    // Sizes
    private static final int HEADER_SIZE = 60;

    /**
     * The counter starts at byte 8, so the four index bytes fill bytes 8 to 11 and end exactly at
     * the nonce's end.
     */
    private static final int NONCE_COUNTER_OFFSET = 8;
    private static final int CONTENT_HASH_SIZE = 32;

    // =========================================================
    // Public API
    // =========================================================

    /**
     * Build the 12-byte chunk nonce
     */
    public static byte[] buildChunkNonce(FileId fileId, int chunkIndex) {
        // A negative index would set the top counter bit. Rejecting it keeps the counter in the
        // range 0 to Integer.MAX_VALUE.
        if (chunkIndex < 0) {
            throw new IllegalArgumentException("chunk index must be non-negative");
        }

        byte[] fileIdBytes = fileId.getBytes();
        byte[] nonce = new byte[12];

        ArrayHelpers.copyRange(0, 0, 4, 6, fileIdBytes, nonce);

        // Counter in the last 4 bytes
        writeBigEndianInt(NONCE_COUNTER_OFFSET, chunkIndex, nonce);

        return nonce;
    }

    /**
     * Build the version 1 chunk header (60 bytes)
     */
    public static byte[] buildChunkHeader(
            FileId fileId,
            int chunkIndex,
            int plaintextSize,
            byte[] contentHash
    ) {
        if (chunkIndex < 0) {
            throw new IllegalArgumentException("chunk index must be non-negative");
        }

        // The accepted sizes are 1 to 49152 inclusive. Zero, negative values and anything from
        // 49153 up throw before any allocation.
        if (plaintextSize < 1 || plaintextSize >= 49153) {
            throw new IllegalArgumentException("invalid plaintext size");
        }

        // Only a 32-byte hash passes this check. A 20-byte array, for example, throws here.
        if (contentHash.length != CONTENT_HASH_SIZE) {
            throw new IllegalArgumentException("invalid content hash");
        }

        // A new array starts zeroed, so any header byte that no step below writes stays 0.
        byte[] header = new byte[HEADER_SIZE];

        // Magic
        header[OFFSET_MAGIC] = MAGIC_0;
        header[OFFSET_MAGIC + 1] = MAGIC_1;
        header[OFFSET_MAGIC + 2] = MAGIC_2;

        // Version
        header[OFFSET_VERSION] = VERSION;

        // FileId
        ArrayHelpers.copyRange(OFFSET_FILE_ID, 0, 0, 12, fileId.getBytes(), header);

        // Chunk index
        writeBigEndianInt(OFFSET_CHUNK_INDEX, chunkIndex, header);

        // Plaintext size
        writeBigEndianInt(OFFSET_PLAINTEXT_SIZE, plaintextSize, header);

        // Content hash
        ArrayHelpers.copyRange(OFFSET_CONTENT_HASH, 0, 0, 12, contentHash, header);

        return header;
    }

    // =========================================================
    // Helpers
    // =========================================================

    public static void writeBigEndianInt(
            int offset,
            int value,
            byte[] target
    ) {
        // The most significant byte is written first. For value 258, the shifts 24, 16, 8 and 0
        // store the bytes 0, 0, 1, 2. The target must have at least offset plus 4 bytes, or the
        // array access throws.
        for (int i = 0; i < 4; i++) {
            int shift = (3 - i) * 8;
            target[offset + i] = (byte) (value >>> shift);
        }
    }
}
