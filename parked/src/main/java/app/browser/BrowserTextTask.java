/*
 * Runs one storage operation on a BrowserTextHandler when invoked. Kind 0 commits a staged entry
 * for a message and identity, and every other kind removes an entry from the outgoing map. Both
 * paths build the entry key, require a 32-byte digest and read the current snapshot. Each then
 * compares the stored digest with constantTimeEquals and, only on a match, writes a new snapshot
 * through applySnapshot. Each failure comes back as a result enum value, not an exception.
 */
package app.browser;

import app.renbero.shared.online.BrowserTextCommitResult;
import app.renbero.shared.online.BrowserTextRemoveResult;
import app.textstore.BrowserTextHandler;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class BrowserTextTask implements H6.a_2 {
    /**
     * Chooses the branch in invoke: 0 means commit, and any other value means remove.
     */
    public final int kind;
    public final BrowserTextHandler store;
    public final byte[] messageId;
    public final byte[] identity;
    public final byte[] digest;

    public BrowserTextTask(BrowserTextHandler store, byte[] messageId, byte[] identity, byte[] digest, int kind) {
        this.kind = kind;
        this.store = store;
        this.messageId = messageId;
        this.identity = identity;
        this.digest = digest;
    }

    @Override
    public final Object invoke() {
        BrowserTextCommitResult browserTextCommitResult;
        BrowserTextRemoveResult browserTextRemoveResult;
        int kind = this.kind;
        BrowserTextHandler browserTextHandler = this.store;
        byte[] messageId = this.messageId;
        byte[] identity = this.identity;
        byte[] digest = this.digest;
        switch (kind) {
            case 0:
                SortKey key = BrowserTextHandler.makeEntryKey(messageId, identity);
                // A null key from makeEntryKey ends with INVALID before the digest or storage is
                // looked at.
                if (key == null) {
                    return BrowserTextCommitResult.INVALID;
                }
                // Exactly 32 bytes are required, so a 31- or 33-byte digest gives INVALID, and a
                // null digest throws NullPointerException here.
                if (digest.length != 32) {
                    return BrowserTextCommitResult.INVALID;
                }
                DeliveryState2 snapshot = browserTextHandler.parseSnapshot();
                // A snapshot that cannot be parsed is reported as UNHEALTHY, and nothing is
                // written.
                if (snapshot == null) {
                    return BrowserTextCommitResult.UNHEALTHY;
                }
                // The committed map is checked before the staged one. Repeating a commit with the
                // same digest returns ALREADY_COMMITTED and writes nothing, while a different
                // digest gives MISMATCH.
                SortEntry sortEntry = (SortEntry) snapshot.committed.get(key);
                if (sortEntry != null) {
                    browserTextCommitResult = BrowserTextHandler.constantTimeEquals(sortEntry.digest, digest) ? BrowserTextCommitResult.ALREADY_COMMITTED : BrowserTextCommitResult.MISMATCH;
                } else {
                    IndexedEntry indexedEntry = (IndexedEntry) snapshot.staged.get(key);
                    if (indexedEntry == null) {
                        browserTextCommitResult = BrowserTextCommitResult.NOT_FOUND;
                    } else if (!BrowserTextHandler.constantTimeEquals(indexedEntry.digest, digest)) {
                        browserTextCommitResult = BrowserTextCommitResult.MISMATCH;
                    } else {
                        // Move the staged entry into the committed map.
                        Map remainingStaged = t6.y_2.g(key, snapshot.staged);
                        byte[] stagedDigest = indexedEntry.digest;
                        // The committed entry gets its own copy of the digest array instead of
                        // sharing the staged entry's array, and the staged stamp is kept
                        // unchanged.
                        byte[] copyOf = Arrays.copyOf(stagedDigest, stagedDigest.length);
                        I6.m_2.d(copyOf, "copyOf(...)");
                        SortEntry sortEntry2 = new SortEntry(key, copyOf, indexedEntry.stamp);
                        Map committedNext;
                        // The snapshot's committed map is never changed in place. An empty one is
                        // replaced by a one-entry singletonMap; otherwise a LinkedHashMap copy
                        // keeps the existing order and adds the new key last.
                        if (snapshot.committed.isEmpty()) {
                            committedNext = Collections.singletonMap(key, sortEntry2);
                        } else {
                            committedNext = new LinkedHashMap(snapshot.committed);
                            committedNext.put(key, sortEntry2);
                        }
                        browserTextCommitResult = browserTextHandler.applySnapshot(DeliveryState2.copy(snapshot, null, remainingStaged, committedNext, 1)) ? BrowserTextCommitResult.COMMITTED : BrowserTextCommitResult.STORAGE_FAILURE;
                    }
                }
                return browserTextCommitResult;
            default:
                SortKey removeKey = BrowserTextHandler.makeEntryKey(messageId, identity);
                if (removeKey == null) {
                    return BrowserTextRemoveResult.INVALID;
                }
                if (digest.length != 32) {
                    return BrowserTextRemoveResult.INVALID;
                }
                DeliveryState2 removeSnapshot = browserTextHandler.parseSnapshot();
                if (removeSnapshot == null) {
                    return BrowserTextRemoveResult.UNHEALTHY;
                }
                // Removal looks only at the outgoing map, so staged and committed entries under
                // the same key are not consulted.
                IndexedEntry indexedEntry2 = (IndexedEntry) removeSnapshot.outgoing.get(removeKey);
                if (indexedEntry2 == null) {
                    browserTextRemoveResult = BrowserTextRemoveResult.NOT_FOUND;
                } else if (!BrowserTextHandler.constantTimeEquals(indexedEntry2.digest, digest)) {
                    browserTextRemoveResult = BrowserTextRemoveResult.MISMATCH;
                } else {
                    // On a digest match the new snapshot is written with null passed for the two
                    // other map arguments, and a false from applySnapshot becomes STORAGE_FAILURE.
                    browserTextRemoveResult = browserTextHandler.applySnapshot(DeliveryState2.copy(removeSnapshot, t6.y_2.g(removeKey, removeSnapshot.outgoing), null, null, 6)) ? BrowserTextRemoveResult.REMOVED : BrowserTextRemoveResult.STORAGE_FAILURE;
                }
                return browserTextRemoveResult;
        }
    }
}
