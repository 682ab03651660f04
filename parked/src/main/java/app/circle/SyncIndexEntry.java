/*
 * Validates one sync-index entry's revision, timestamp and content hash, and keeps its object id.
 */
package app.circle;

import app.renbero.shared.circle.CircleIndexKind;
import app.renbero.shared.circle.CircleIndexState;
import dallavex.CirclePublicKey;

import java.util.Arrays;

public final class SyncIndexEntry {
    public final ObjectId objectId;

    public SyncIndexEntry(
        ObjectId objectId,
        CirclePublicKey signerKey,
        long revision,
        long timestamp,
        CircleIndexKind kind,
        CircleIndexState state,
        byte[] contentHash
    ) {
        this.objectId = objectId;
        byte[] contentHashCopy = Arrays.copyOf(contentHash, contentHash.length);
        // Checks run in the order revision, timestamp, hash, each with its own message, so
        // revision 0 fails before a bad hash is seen. The content hash must be 32 bytes, checked
        // on the copy.
        if (!(revision >= 1)) {
            throw new IllegalArgumentException("invalid sync-index revision");
        }
        if (!(timestamp >= 0)) {
            throw new IllegalArgumentException("invalid sync-index timestamp");
        }
        if (!(contentHashCopy.length == 32)) {
            throw new IllegalArgumentException("invalid sync-index content hash");
        }
    }

}
