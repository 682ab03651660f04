/*
 * Runs one of three deferred actions, chosen by operation. The first stages a decoded record into
 * a TrustStore snapshot, the second stores a decoded record as outgoing, and the third finishes a
 * LAN text retry on a PendingDirectLanTextQueue. The two store actions follow the same path:
 * validate the TTL and key, decode the token, read a snapshot, reject duplicates or conflicts,
 * check size limits, then write a new snapshot through applySnapshot and report the outcome as a
 * result enum. The queue action only touches the queue's in-flight set and its sequence counter.
 */
package app.browser;

import app.renbero.internal.ListUtils;
import app.renbero.shared.online.BrowserTextRecordResult;
import app.renbero.shared.online.BrowserTextStageResult;
import app.renbero.trust.TrustStore;
import app.renbero.lan2.PendingDirectLanText;
import app.renbero.lan2.PendingDirectLanTextQueue;
import app.circle.ValueFormatter;
import app.collections.ByteArrays;
import app.core.Unit;
import app.function.Function0;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class BrowserTextOperation implements Function0 {
    /**
     * Selects the branch in invoke: 0 stages a record, 1 stores an outgoing record, and any other
     * value runs the queue retry.
     */
    public final int operation;
    /**
     * Record lifetime for operations 0 and 1, which must be positive; for the queue action it
     * holds the sequence number captured at construction.
     */
    public final long ttl;
    /**
     * A TrustStore for operations 0 and 1, a PendingDirectLanTextQueue otherwise, so the field is
     * untyped and each branch casts it.
     */
    public final Object store;
    /**
     * Raw key bytes for the store actions, or the text key string that is removed from the queue's
     * in-flight set.
     */
    public final Serializable key;
    /**
     * Encoded record bytes passed to decodeRecord, or the PendingDirectLanText to retry.
     */
    public final Object token;

    /**
     * The operation passed here must be 0 or 1, since the default branch casts store to
     * PendingDirectLanTextQueue.
     */
    public BrowserTextOperation(long ttl, TrustStore trustStore, byte[] key, byte[] token, int operation) {
        this.operation = operation;
        this.ttl = ttl;
        this.store = trustStore;
        this.key = key;
        this.token = token;
    }

    /**
     * Always builds the queue action (operation 2), keeping the sequence in ttl so invoke can tell
     * whether the queue has moved on since.
     */
    public BrowserTextOperation(PendingDirectLanTextQueue pendingDirectLanTextQueue, String textKey, long sequence, PendingDirectLanText pendingDirectLanText) {
        operation = 2;
        store = pendingDirectLanTextQueue;
        key = textKey;
        ttl = sequence;
        token = pendingDirectLanText;
    }

    @Override // Function0
    public final Object invoke() {
        BlobChunkReceipt stagedEntry;
        BlobChunkReceipt outgoingEntry;
        Map linkedHashMap;
        int operation = this.operation;
        boolean matches = true;
        switch (operation) {
            case 0:
                long ttl = this.ttl;
                // A zero or negative TTL is rejected before any store access, so no snapshot is
                // read for it.
                if (ttl <= 0) {
                    return BrowserTextStageResult.INVALID;
                }
                TrustStore trustStore = (TrustStore) this.store;
                // Fails at once with NullPointerException if the store is null.
                trustStore.getClass();
                byte[] keyBytes = (byte[]) this.key;
                // A null key string from TrustStore gives INVALID rather than an exception.
                String keyString = TrustStore.toKeyString(keyBytes);
                if (keyString == null) {
                    return BrowserTextStageResult.INVALID;
                }
                DecodedRecord decodeRecord = trustStore.decodeRecord((byte[]) this.token);
                if (decodeRecord == null) {
                    return BrowserTextStageResult.INVALID;
                }
                // A missing snapshot is reported as UNHEALTHY, kept apart from INVALID input.
                DeliveryState2 snapshot = trustStore.parseSnapshot();
                if (snapshot == null) {
                    return BrowserTextStageResult.UNHEALTHY;
                }
                byte[] digest = decodeRecord.digest;
                // Entries are keyed by the key string plus a string form of the record id, so the
                // same id under two keys gives two distinct entries.
                RecordKey recordKey = new RecordKey(keyString, ByteArrays.joinToString(decodeRecord.id, new ValueFormatter(17)));
                Map committed = snapshot.committed;
                SortEntry sortEntry = (SortEntry) committed.get(recordKey);
                // Committed entries are checked first: a matching digest is DUPLICATE_COMMITTED
                // and any other digest is CONFLICT; the payload is not compared here.
                if (sortEntry != null) {
                    if (!TrustStore.constantTimeEquals(sortEntry.digest, digest)) {
                        return BrowserTextStageResult.CONFLICT;
                    }
                    return BrowserTextStageResult.DUPLICATE_COMMITTED;
                }
                Map staged = snapshot.staged;
                BlobChunkReceipt existingStaged = (BlobChunkReceipt) staged.get(recordKey);
                byte[] payload = decodeRecord.payload;
                // A staged entry counts as a duplicate only if both digest and payload match; a
                // difference in either gives CONFLICT.
                if (existingStaged != null) {
                    if (!TrustStore.constantTimeEquals(existingStaged.digest, digest) || !Arrays.equals(existingStaged.payload, payload)) {
                        return BrowserTextStageResult.CONFLICT;
                    }
                    return BrowserTextStageResult.DUPLICATE_STAGED;
                }
                // Total entries across the staged and committed maps, checked against 16384 below.
                int size = staged.size() + committed.size();
                Iterable<RecordKey> committedKeys = (Iterable) committed.keySet();
                int committedCount = 0;
                // An empty key set leaves the count at 0 without iterating.
                if (!(committedKeys instanceof Collection) || !((Collection) committedKeys).isEmpty()) {
                    int count = 0;
                    for (RecordKey entryKey : committedKeys) {
                        if (entryKey.keyString.equals(keyString)) {
                            count++;
                            // The count only goes negative if it wraps past Integer.MAX_VALUE;
                            // ListUtils.throwCountOverflow is called there and the throw null ends
                            // the branch.
                            if (count < 0) {
                                ListUtils.throwCountOverflow();
                                throw null;
                            }
                        }
                    }
                    committedCount = count;
                }
                Iterable<RecordKey> stagedKeys = (Iterable) staged.keySet();
                int stagedCount = 0;
                if (!(stagedKeys instanceof Collection) || !((Collection) stagedKeys).isEmpty()) {
                    int count = 0;
                    for (RecordKey entryKey : stagedKeys) {
                        if (entryKey.keyString.equals(keyString)) {
                            count++;
                            if (count < 0) {
                                ListUtils.throwCountOverflow();
                                throw null;
                            }
                        }
                    }
                    stagedCount = count;
                }
                // Entries already held for this key across both maps, checked against 8192 below.
                int keyCount = committedCount + stagedCount;
                StoreLimits storeLimits = (StoreLimits) trustStore.entries;
                storeLimits.getClass();
                int stagedSize = staged.size();
                // Limits on staged entries, entries per key, total entries and staged payload bytes.
                if (stagedSize < 64) {
                    Iterable<RecordKey> stagedKeysForLimit = (Iterable) staged.keySet();
                    int stagedKeyCount = 0;
                    if (!(stagedKeysForLimit instanceof Collection) || !((Collection) stagedKeysForLimit).isEmpty()) {
                        int count = 0;
                        for (RecordKey entryKey : stagedKeysForLimit) {
                            if (entryKey.keyString.equals(keyString)) {
                                count++;
                                if (count < 0) {
                                    ListUtils.throwCountOverflow();
                                    throw null;
                                }
                            }
                        }
                        stagedKeyCount = count;
                    }
                    // All three limits are strict: fewer than 16 staged for this key, fewer than
                    // 16384 in total, and fewer than 8192 for this key across both maps.
                    if (stagedKeyCount < 16 && size < 16384 && keyCount < 8192) {
                        Iterator it = staged.values().iterator();
                        // The sum is kept as a long so the byte total cannot wrap.
                        long stagedBytes = 0;
                        while (it.hasNext()) {
                            stagedBytes += ((BlobChunkReceipt) it.next()).payload.length;
                        }
                        // The new payload counts toward the limit: 2,000,000 staged bytes plus a
                        // 100,000-byte payload gives 2,100,000, which is above 2,097,152, so the
                        // result is CAPACITY_EXCEEDED.
                        if (stagedBytes + payload.length <= 2097152) {
                            // Digest and payload are copied with Arrays.copyOf, so later writes to
                            // the decoded record's arrays do not reach the stored receipt.
                            byte[] copyOf = Arrays.copyOf(digest, digest.length);
                            Preconditions.Intrinsics.checkNotNullExpressionValue(copyOf, "copyOf(...)");
                            byte[] payloadCopy = Arrays.copyOf(payload, payload.length);
                            Preconditions.Intrinsics.checkNotNullExpressionValue(payloadCopy, "copyOf(...)");
                            BlobChunkReceipt newStaged = new BlobChunkReceipt(recordKey, copyOf, payloadCopy, ttl);
                            // An empty map gets an immutable one-entry map. Otherwise the
                            // snapshot's map is copied into a LinkedHashMap before put, which
                            // leaves the snapshot read above unchanged and keeps insertion order.
                            if (staged.isEmpty()) {
                                stagedEntry = newStaged;
                                linkedHashMap = Collections.singletonMap(recordKey, newStaged);
                                Preconditions.Intrinsics.checkNotNullExpressionValue(linkedHashMap, "singletonMap(...)");
                            } else {
                                linkedHashMap = new LinkedHashMap(staged);
                                stagedEntry = newStaged;
                                linkedHashMap.put(recordKey, stagedEntry);
                            }
                            // The updated staged map goes into DeliveryState2.copy together with
                            // the old snapshot; applySnapshot returning false gives
                            // STORAGE_FAILURE, and true gives STAGED.
                            return !trustStore.applySnapshot(DeliveryState2.copy(snapshot, null, linkedHashMap, null, 5)) ? BrowserTextStageResult.STORAGE_FAILURE : BrowserTextStageResult.STAGED;
                        }
                    }
                }
                // Reached when any of the limit checks above fails.
                return BrowserTextStageResult.CAPACITY_EXCEEDED;
            // Same validation as case 0, but only the outgoing map is consulted; committed and
            // staged entries play no part.
            case 1:
                long recordTtl = this.ttl;
                if (recordTtl <= 0) {
                    return BrowserTextRecordResult.INVALID;
                }
                TrustStore recordStore = (TrustStore) this.store;
                recordStore.getClass();
                String recordKeyString = TrustStore.toKeyString((byte[]) this.key);
                if (recordKeyString == null) {
                    return BrowserTextRecordResult.INVALID;
                }
                DecodedRecord decodedRecord = recordStore.decodeRecord((byte[]) this.token);
                if (decodedRecord == null) {
                    return BrowserTextRecordResult.INVALID;
                }
                DeliveryState2 recordSnapshot = recordStore.parseSnapshot();
                if (recordSnapshot == null) {
                    return BrowserTextRecordResult.UNHEALTHY;
                }
                byte[] recordDigest = decodedRecord.digest;
                RecordKey outgoingKey = new RecordKey(recordKeyString, ByteArrays.joinToString(decodedRecord.id, new ValueFormatter(17)));
                Map outgoing = recordSnapshot.outgoing;
                BlobChunkReceipt existingOutgoing = (BlobChunkReceipt) outgoing.get(outgoingKey);
                byte[] recordPayload = decodedRecord.payload;
                // Matching digest and payload is DUPLICATE and any difference is CONFLICT; matches
                // starts true and is cleared only here.
                if (existingOutgoing != null) {
                    if (!TrustStore.constantTimeEquals(existingOutgoing.digest, recordDigest) || !Arrays.equals(existingOutgoing.payload, recordPayload)) {
                        matches = false;
                    }
                    return matches ? BrowserTextRecordResult.DUPLICATE : BrowserTextRecordResult.CONFLICT;
                }
                StoreLimits recordLimits = (StoreLimits) recordStore.entries;
                recordLimits.getClass();
                // Limits on stored entries, entries per key and stored payload bytes.
                if (outgoing.size() < 256) {
                    Iterable<RecordKey> outgoingKeys = (Iterable) outgoing.keySet();
                    int outgoingKeyCount = 0;
                    if (!(outgoingKeys instanceof Collection) || !((Collection) outgoingKeys).isEmpty()) {
                        int count = 0;
                        for (RecordKey entryKey : outgoingKeys) {
                            if (entryKey.keyString.equals(recordKeyString)) {
                                count++;
                                if (count < 0) {
                                    ListUtils.throwCountOverflow();
                                    throw null;
                                }
                            }
                        }
                        outgoingKeyCount = count;
                    }
                    if (outgoingKeyCount < 64) {
                        Iterator iterator = outgoing.values().iterator();
                        long outgoingBytes = 0;
                        while (iterator.hasNext()) {
                            outgoingBytes += ((BlobChunkReceipt) iterator.next()).payload.length;
                        }
                        // Example: 8,000,000 stored bytes plus a 400,000-byte payload is
                        // 8,400,000, which is over 8,388,608, so the result is CAPACITY_EXCEEDED.
                        if (outgoingBytes + recordPayload.length <= 8388608) {
                            byte[] digestCopy = Arrays.copyOf(recordDigest, recordDigest.length);
                            Preconditions.Intrinsics.checkNotNullExpressionValue(digestCopy, "copyOf(...)");
                            byte[] recordPayloadCopy = Arrays.copyOf(recordPayload, recordPayload.length);
                            Preconditions.Intrinsics.checkNotNullExpressionValue(recordPayloadCopy, "copyOf(...)");
                            BlobChunkReceipt newOutgoing = new BlobChunkReceipt(outgoingKey, digestCopy, recordPayloadCopy, recordTtl);
                            if (outgoing.isEmpty()) {
                                outgoingEntry = newOutgoing;
                                linkedHashMap = Collections.singletonMap(outgoingKey, newOutgoing);
                                Preconditions.Intrinsics.checkNotNullExpressionValue(linkedHashMap, "singletonMap(...)");
                            } else {
                                linkedHashMap = new LinkedHashMap(outgoing);
                                outgoingEntry = newOutgoing;
                                linkedHashMap.put(outgoingKey, outgoingEntry);
                            }
                            // The new outgoing map fills the first map argument of
                            // DeliveryState2.copy; applySnapshot returning false gives
                            // STORAGE_FAILURE.
                            return !recordStore.applySnapshot(DeliveryState2.copy(recordSnapshot, linkedHashMap, null, null, 6)) ? BrowserTextRecordResult.STORAGE_FAILURE : BrowserTextRecordResult.STORED;
                        }
                    }
                }
                return BrowserTextRecordResult.CAPACITY_EXCEEDED;
            default:
                PendingDirectLanTextQueue pendingDirectLanTextQueue = (PendingDirectLanTextQueue) this.store;
                // The key leaves the in-flight set whether or not a retry follows.
                pendingDirectLanTextQueue.inFlightKeys.remove((String) this.key);
                // Retries only when the queue's sequence still equals the one captured at
                // construction; if the sequence has changed, this retry is skipped.
                if (pendingDirectLanTextQueue.sequence.get() == this.ttl) {
                    pendingDirectLanTextQueue.retryPending((PendingDirectLanText) this.token);
                }
                // Returns Unit because this action produces no value.
                return Unit.INSTANCE;
        }
    }
}
