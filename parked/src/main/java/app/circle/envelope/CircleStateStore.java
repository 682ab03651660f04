/*
 * Holds each circle's signed manifest chain, the epoch secrets opened from sealed envelopes, and
 * the join receipts, and stores all of it as one line-based text blob in a SecureBlobStore. The
 * constructor reads the blob once and rebuilds and rechecks every record: chains are verified in
 * epoch order, each secret must match an allowed envelope, and each receipt must pass a
 * stored-join check. Any failure leaves the store empty with health CORRUPT_OR_UNAVAILABLE, and
 * the import, append, commit and decrypt methods then refuse to act. Each mutator copies the
 * circle map, adds its re-decoded objects to the copy, validates through verifyChain,
 * applyManifest and checkTransition, calls persist on the copy, and swaps the copy into circles
 * only after the write succeeds. So a failed write leaves the in-memory state as it was. The
 * import, append, commit and read methods are synchronized on the instance.
 */
package app.circle.envelope;

import app.renbero.circle.CircleJoinCommitResult;
import app.renbero.circle.CircleStateStoreHealth;
import app.renbero.crypto.Ed25519Keys;
import app.renbero.shared.circle.CircleApplyResult;
import app.renbero.shared.circle.CircleEnvelopeResult;
import app.renbero.shared.circle.CircleJoinTransitionResult;
import app.renbero.shared.circle.CircleManifestTransitionResult;
import app.renbero.shared.circle.CircleRole;
import app.circle.CircleCodec;
import circle.CircleDevice;
import app.circle.CircleEnvelopeVerifier;
import app.circle.CircleId;
import app.circle.CircleJoinAccept;
import app.circle.CircleJoinOffer;
import app.circle.CircleJoinRequest;
import circle.CircleJoinTransitionChecker;
import circle.CircleManifest;
import app.circle.CircleMember;
import app.circle.CircleMessage;
import circle.DecryptedMessage;
import circle.IdentityId;
import app.circle.SealedEnvelope;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import app.circle.CircleContent;
import platform.MethodReference;
import app.renbero.dedup.SecureBlobStore;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

/**
 * Capacity limits enforced across the class: at most 128 circles, and per circle at most 256
 * manifests, 256 epoch keys and 256 join receipts. Loading rejects a blob that exceeds any of
 * them, and the mutators return false or a failure result rather than grow past them.
 */
public final class CircleStateStore {
    /**
     * Must be exactly the first line of the stored text; persist always writes it first, and the
     * constructor rejects anything else.
     */
    private static final String FORMAT_HEADER = "circle-state-v1";

    /**
     * Read once in the constructor and rewritten in full by every successful persist.
     */
    public final SecureBlobStore storage;
    /**
     * Maps an identity id to key bytes, or null when unknown. It supplies the sender key when
     * envelopes are opened and is handed to each CircleEnvelopeVerifier built by verifyChain.
     */
    public final Function1 keyWrapper;
    /**
     * Replaced as a whole by each successful mutator and never edited in place. After loading,
     * each record's manifests are kept in ascending epoch order, so the last value is the head.
     */
    public LinkedHashMap<CircleId, CircleRecord> circles;
    /**
     * Set only in the constructor; no method in this class sets it back to HEALTHY, so a store
     * that failed to load stays read-only and empty.
     */
    public CircleStateStoreHealth health;

    /**
     * A read exception or any parse or validation exception leaves circles empty and marks the
     * store corrupt. Blank stored text yields a fresh, healthy, empty store.
     */
    public CircleStateStore(SecureBlobStore storage, Function1 keyWrapper) {
        this.storage = storage;
        this.keyWrapper = keyWrapper;
        this.circles = new LinkedHashMap<>();
        this.health = CircleStateStoreHealth.HEALTHY;
        String state;
        try {
            state = storage.read();
        } catch (Exception e) {
            this.health = CircleStateStoreHealth.CORRUPT_OR_UNAVAILABLE;
            return;
        }
        if (StringsKt.isBlank(state)) {
            return;
        }
        try {
            List<String> lines = StringsKt.split(state, new char[]{}, false, 0);
            // drop trailing empty lines
            int end = lines.size();
            while (end > 0 && lines.get(end - 1).length() == 0) {
                end--;
            }
            // persist ends its text with a newline, so splitting produces a trailing empty
            // element; only trailing empties are trimmed here, and a blank line in the middle is
            // rejected by the loop below.
            lines = end == 0 ? Collections.<String>emptyList() : new ArrayList<>(lines.subList(0, end));
            if (lines.isEmpty() || !FORMAT_HEADER.equals(lines.get(0))) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            // Everything after the header is a record; at least the header line must be present,
            // otherwise the requirement at the previous check fails.
            List<String> records = lines.subList(1, lines.size());
            for (String record : records) {
                if (StringsKt.isBlank(record)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
            }
            // Records are gathered in three lists first because secrets and receipts can only be
            // checked once every manifest of their circle is known, whatever order the lines
            // appear in.
            LinkedHashMap<CircleId, CircleRecord> parsed = new LinkedHashMap<>();
            ArrayList<EpochSecret> epochSecrets = new ArrayList<>();
            ArrayList<CircleJoinAccept> receipts = new ArrayList<>();
            for (String record : records) {
                List<String> parts = StringsKt.split(record, new char[]{}, false, 0);
                // The first part picks the record kind; a matched kind always ends in continue, so
                // falling out of the switch means an unknown kind or an unmatched tag.
                String kind = parts.isEmpty() ? null : parts.get(0);
                if (kind != null) {
                    // the first part tags the record kind
                    switch (kind.hashCode()) {
                        case 75:
                            if (kind.equals("")) {
                                // This kind carries exactly two payload fields: an encoded
                                // envelope and the secret it delivered, both URL-safe base64.
                                if (parts.size() != 3) {
                                    throw new IllegalArgumentException("Failed requirement.");
                                }
                                byte[] envelopeBytes = Base64.getUrlDecoder().decode(parts.get(1));
                                SealedEnvelope envelope = CircleCodec.decodeEnvelope(envelopeBytes);
                                if (envelope == null) {
                                    throw new IllegalStateException("invalid epoch envelope");
                                }
                                byte[] secret = Base64.getUrlDecoder().decode(parts.get(2));
                                // Epoch secrets are always 32 bytes here; the import paths enforce
                                // the same length before storing one.
                                if (secret.length != 32) {
                                    throw new IllegalArgumentException("Failed requirement.");
                                }
                                // Only collected here; whether the envelope belongs to a known
                                // circle and passes the chain check is decided after all manifests
                                // are read.
                                epochSecrets.add(new EpochSecret(envelope, secret));
                                continue;
                            }
                            break;
                        case 77:
                            if (kind.equals("")) {
                                if (parts.size() != 2) {
                                    throw new IllegalArgumentException("Failed requirement.");
                                }
                                byte[] manifestBytes = Base64.getUrlDecoder().decode(parts.get(1));
                                CircleManifest manifest = CircleCodec.decodeManifest(manifestBytes);
                                if (manifest == null) {
                                    throw new IllegalStateException("invalid manifest");
                                }
                                // The first manifest seen for a circle creates its record, so the
                                // 128-circle limit counts distinct circle ids, not manifest lines.
                                CircleRecord circleRecord = parsed.get(manifest.circleId);
                                if (circleRecord == null) {
                                    if (parsed.size() >= 128) {
                                        throw new IllegalArgumentException("Failed requirement.");
                                    }
                                    // empty record
                                    circleRecord = new CircleRecord(null, null, 7);
                                    parsed.put(manifest.circleId, circleRecord);
                                }
                                LinkedHashMap<Long, CircleManifest> manifests = circleRecord.manifests;
                                if (manifests.size() >= 256) {
                                    throw new IllegalArgumentException("Failed requirement.");
                                }
                                // A second manifest for the same circle and epoch is rejected even
                                // when it is byte-identical to the first.
                                if (manifests.put(manifest.epoch, manifest) != null) {
                                    throw new IllegalArgumentException("Failed requirement.");
                                }
                                continue;
                            }
                            break;
                        case 82:
                            if (kind.equals("")) {
                                if (parts.size() != 2) {
                                    throw new IllegalArgumentException("Failed requirement.");
                                }
                                byte[] receiptBytes = Base64.getUrlDecoder().decode(parts.get(1));
                                CircleJoinAccept receipt = CircleCodec.decodeJoinReceipt(receiptBytes);
                                if (receipt == null) {
                                    throw new IllegalStateException("invalid join receipt");
                                }
                                receipts.add(receipt);
                                continue;
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Reached only when no case matched and continued, so any unrecognised record
                // fails the whole load.
                throw new IllegalStateException("unknown circle state record");
            }
            // every circle must hold a valid manifest chain, stored in epoch order
            for (CircleRecord circleRecord : parsed.values()) {
                // A TreeMap orders the manifests by epoch because the file order may differ. If
                // the chain verifies, the record's map is refilled in that order so that
                // lastOrNull on it returns the highest epoch.
                TreeMap<Long, CircleManifest> sorted = new TreeMap<>(circleRecord.manifests);
                if (verifyChain(sorted.values()) == null) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                circleRecord.manifests.clear();
                circleRecord.manifests.putAll(sorted);
            }
            for (EpochSecret epochSecret : epochSecrets) {
                CircleRecord circleRecord = parsed.get(epochSecret.envelope.circleId);
                if (circleRecord == null) {
                    throw new IllegalStateException("epoch key without manifest");
                }
                // The chain is re-verified for each secret; it always succeeds here because every
                // chain already passed the loop above, but it provides the verifier that
                // checkEnvelope needs.
                CircleEnvelopeVerifier chain = verifyChain(circleRecord.manifests.values());
                if (chain == null) {
                    throw new IllegalStateException("invalid manifest chain");
                }
                SealedEnvelope envelope = epochSecret.envelope;
                if (chain.checkEnvelope(envelope) != CircleEnvelopeResult.ALLOWED) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                if (circleRecord.epochKeys.size() >= 256) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                // Two secrets for the same epoch of one circle reject the whole file.
                if (circleRecord.epochKeys.put(envelope.epoch, epochSecret) != null) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
            }
            // These nonce sets live outside the receipt loop, so an offer or request nonce may
            // appear only once across all circles in the file, not just once per circle.
            Set<String> seenOffers = new LinkedHashSet<>();
            Set<String> seenRequests = new LinkedHashSet<>();
            CircleJoinTransitionChecker checker = new CircleJoinTransitionChecker(new StoreLambda(this, 0),
                    new MethodReference(3, Ed25519Keys.INSTANCE, Ed25519Keys.class, "verify",
                    "verify([B[B[B)Z", 0, 15));
            // For each receipt, the code finds the manifest it leads to, requires that manifest's
            // predecessor to be stored, and re-runs the stored-join check on that pair.
            for (CircleJoinAccept receipt : receipts) {
                CircleRecord circleRecord = parsed.get(receipt.circleId);
                if (circleRecord == null) {
                    throw new IllegalStateException("receipt without circle");
                }
                LinkedHashMap<Long, CircleManifest> manifests = circleRecord.manifests;
                LinkedHashMap<String, CircleJoinAccept> joinReceipts = circleRecord.joinReceipts;
                if (joinReceipts.size() >= 256) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                CircleManifest nextManifest = null;
                // Linear scan comparing the SHA-256 of each manifest's encoding with the receipt's
                // nextManifestHash; the first match wins.
                for (CircleManifest manifest : manifests.values()) {
                    if (Arrays.equals(sha256(CircleCodec.encodeManifest(manifest)), receipt.nextManifestHash())) {
                        nextManifest = manifest;
                        break;
                    }
                }
                if (nextManifest == null) {
                    throw new IllegalStateException("receipt without next manifest");
                }
                // A join always moves from epoch N-1 to N. A receipt whose target is the lowest
                // stored epoch fails here, since its predecessor is absent.
                CircleManifest previousManifest = manifests.get(nextManifest.epoch - 1L);
                if (previousManifest == null) {
                    throw new IllegalStateException("receipt without previous manifest");
                }
                if (checker.checkStoredJoin(previousManifest, nextManifest, receipt) != CircleJoinTransitionResult.ALLOWED) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                if (!seenOffers.add(hex(receipt.offerNonce()))) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                if (!seenRequests.add(hex(receipt.requestNonce()))) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                // Receipts are keyed by the lowercase hex SHA-256 of their encoding, the same key
                // commitJoin uses, so two identical receipt lines collide and are rejected.
                if (joinReceipts.put(hex(sha256(CircleCodec.encodeJoinReceipt(receipt))), receipt) != null) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
            }
            // a manifest that adds members needs a join receipt pointing at it
            for (CircleRecord circleRecord : parsed.values()) {
                Set<String> receiptTargets = new LinkedHashSet<>();
                for (CircleJoinAccept receipt : circleRecord.joinReceipts.values()) {
                    receiptTargets.add(hex(receipt.nextManifestHash()));
                }
                List<CircleManifest> ordered = new ArrayList<>(circleRecord.manifests.values());
                for (int i = 1; i < ordered.size(); i++) {
                    CircleManifest previous = ordered.get(i - 1);
                    CircleManifest current = ordered.get(i);
                    for (CircleMember member : current.members) {
                        if (previous.member(member.identityId) == null) {
                            if (!receiptTargets.contains(hex(sha256(CircleCodec.encodeManifest(current))))) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            break;
                        }
                    }
                }
            }
            // The parsed map is published only after every check above has passed.
            this.circles = parsed;
        } catch (Exception e) {
            for (CircleRecord circleRecord : this.circles.values()) {
                for (EpochSecret epochSecret : circleRecord.epochKeys.values()) {
                    Arrays.fill(epochSecret.secret, (byte) 0);
                }
            }
            this.circles.clear();
            // Base64 errors, codec failures and every failed requirement in the parse all end
            // here, so the store cannot be left half-loaded.
            this.health = CircleStateStoreHealth.CORRUPT_OR_UNAVAILABLE;
        }
    }

    /**
     * URL-safe base64 without padding; the constructor's URL decoder accepts the unpadded form.
     */
    public static String encodeUrlSafe(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /**
     * MessageDigest.getInstance declares a checked exception; sneakyThrow rethrows whatever is
     * thrown without wrapping it.
     */
    public static byte[] sha256(byte[] bytes) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(bytes);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Creates a circle that is not yet stored from a single manifest at any epoch, together with
     * that epoch's key envelope. It returns true only after the new state is persisted; every
     * failed check returns false and leaves state unchanged. Because verifyChain takes its first
     * epoch from the lowest manifest, the lone manifest becomes the chain start, and only its
     * signature and the envelope are checked.
     */
    public final synchronized boolean importEnvelope(CircleManifest manifest, SealedEnvelope envelope,
            IdentityId localRootIdentityId, byte[] recipientNoisePrivateKey) {
        if (health == CircleStateStoreHealth.HEALTHY && Objects.equals(envelope.circleId, manifest.circleId)
                && envelope.epoch == manifest.epoch && !this.circles.containsKey(manifest.circleId)
                && this.circles.size() < 128) {
            CircleEnvelopeVerifier chain = verifyChain(Collections.singletonList(manifest));
            if (chain == null) {
                return false;
            }
            if (chain.checkEnvelope(envelope) == CircleEnvelopeResult.ALLOWED
                    && chain.isRecipient(localRootIdentityId, envelope.recipient, manifest.epoch)) {
                // The sender key comes from keyWrapper and is copied, so the finally block can
                // zero the copy without touching the array keyWrapper returned.
                byte[] senderKey = (byte[]) keyWrapper.invoke(envelope.senderId);
                if (senderKey != null) {
                    byte[] senderKeyCopy = Arrays.copyOf(senderKey, senderKey.length);
                    Ed25519Keys keys = Ed25519Keys.INSTANCE;
                    // Yields the decrypted epoch secret, or null when the envelope cannot be
                    // opened or verified with these keys.
                    byte[] secret = CircleEpochKeyEnvelopeCodec.open(envelope, recipientNoisePrivateKey, senderKeyCopy,
                            new MethodReference(3, keys, Ed25519Keys.class, "verify", "verify([B[B[B)Z", 0, 8));
                    if (secret == null) {
                        return false;
                    }
                    try {
                        if (secret.length != 32) {
                            return false;
                        }
                        // The manifest and envelope are encoded and re-decoded, so the store keeps
                        // instances built from bytes rather than the caller's objects; a null from
                        // the decoder aborts the import.
                        CircleManifest manifestCopy = CircleCodec.decodeManifest(CircleCodec.encodeManifest(manifest));
                        if (manifestCopy == null) {
                            return false;
                        }
                        SealedEnvelope envelopeCopy = CircleCodec.decodeEnvelope(CircleCodec.encodeEnvelope(envelope));
                        if (envelopeCopy == null) {
                            return false;
                        }
                        LinkedHashMap<Long, CircleManifest> manifests = new LinkedHashMap<>();
                        manifests.put(manifest.epoch, manifestCopy);
                        LinkedHashMap<Long, EpochSecret> epochKeys = new LinkedHashMap<>();
                        // The secret is copied into the record because the opened array is zeroed
                        // in the finally block.
                        epochKeys.put(manifest.epoch, new EpochSecret(envelopeCopy, Arrays.copyOf(secret, secret.length)));
                        // join receipts start empty
                        CircleRecord circleRecord = new CircleRecord(manifests, epochKeys, 4);
                        LinkedHashMap<CircleId, CircleRecord> updated = new LinkedHashMap<>(this.circles);
                        updated.put(manifest.circleId, circleRecord);
                        // The write must succeed before circles is replaced; on failure the
                        // updated map is discarded.
                        if (!persist(updated)) {
                            return false;
                        }
                        this.circles = updated;
                    } finally {
                        // Runs on every exit after the secret was opened, including the length
                        // check, decode failures, a persist failure and success.
                        Arrays.fill(secret, (byte) 0);
                        Arrays.fill(senderKeyCopy, (byte) 0);
                    }
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * Same flow as importEnvelope, but only for a circle's very first epoch: both the manifest and
     * the envelope must be at epoch 1, and recipient membership is checked at epoch 1.
     */
    public final synchronized boolean importInitialEnvelope(CircleManifest manifest, SealedEnvelope envelope,
            IdentityId localRootIdentityId, byte[] recipientNoisePrivateKey) {
        if (health == CircleStateStoreHealth.HEALTHY && manifest.epoch == 1L
                && Objects.equals(envelope.circleId, manifest.circleId) && envelope.epoch == 1L
                && !this.circles.containsKey(manifest.circleId) && this.circles.size() < 128) {
            CircleEnvelopeVerifier chain = verifyChain(Collections.singletonList(manifest));
            if (chain == null) {
                return false;
            }
            if (chain.checkEnvelope(envelope) == CircleEnvelopeResult.ALLOWED
                    && chain.isRecipient(localRootIdentityId, envelope.recipient, 1L)) {
                byte[] senderKey = (byte[]) keyWrapper.invoke(envelope.senderId);
                if (senderKey != null) {
                    byte[] senderKeyCopy = Arrays.copyOf(senderKey, senderKey.length);
                    Ed25519Keys keys = Ed25519Keys.INSTANCE;
                    byte[] secret = CircleEpochKeyEnvelopeCodec.open(envelope, recipientNoisePrivateKey, senderKeyCopy,
                            new MethodReference(3, keys, Ed25519Keys.class, "verify", "verify([B[B[B)Z", 0, 10));
                    if (secret == null) {
                        return false;
                    }
                    try {
                        if (secret.length != 32) {
                            return false;
                        }
                        CircleManifest manifestCopy = CircleCodec.decodeManifest(CircleCodec.encodeManifest(manifest));
                        if (manifestCopy == null) {
                            return false;
                        }
                        SealedEnvelope envelopeCopy = CircleCodec.decodeEnvelope(CircleCodec.encodeEnvelope(envelope));
                        if (envelopeCopy == null) {
                            return false;
                        }
                        LinkedHashMap<Long, CircleManifest> manifests = new LinkedHashMap<>();
                        manifests.put(1L, manifestCopy);
                        LinkedHashMap<Long, EpochSecret> epochKeys = new LinkedHashMap<>();
                        epochKeys.put(1L, new EpochSecret(envelopeCopy, Arrays.copyOf(secret, secret.length)));
                        // join receipts start empty
                        CircleRecord circleRecord = new CircleRecord(manifests, epochKeys, 4);
                        LinkedHashMap<CircleId, CircleRecord> updated = new LinkedHashMap<>(this.circles);
                        updated.put(manifest.circleId, circleRecord);
                        if (!persist(updated)) {
                            return false;
                        }
                        this.circles = updated;
                    } finally {
                        Arrays.fill(secret, (byte) 0);
                        Arrays.fill(senderKeyCopy, (byte) 0);
                    }
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * Records a join that moves the circle's head to nextManifest and stores its receipt, without
     * importing an epoch key. A missing circle or a failed check gives INVALID_TRANSITION, and a
     * stored receipt with either the same offer nonce or the same request nonce gives REPLAYED
     * before any signature work. An unhealthy store, a full receipt or manifest map, or a failed
     * write gives STORAGE_UNAVAILABLE.
     */
    public final synchronized CircleJoinCommitResult commitJoin(CircleJoinOffer offer, CircleJoinRequest request,
            CircleJoinAccept accept, CircleManifest nextManifest, long signerDeadlineEpochSeconds) {
        if (health != CircleStateStoreHealth.HEALTHY) {
            return CircleJoinCommitResult.STORAGE_UNAVAILABLE;
        }
        CircleRecord circleRecord = this.circles.get(offer.circleId);
        if (circleRecord == null) {
            return CircleJoinCommitResult.INVALID_TRANSITION;
        }
        // lastOrNull walks the epoch-ordered map, so this is the highest stored epoch; the join is
        // always checked against it.
        CircleManifest latest = lastOrNull(circleRecord.manifests.values());
        if (latest == null) {
            return CircleJoinCommitResult.INVALID_TRANSITION;
        }
        for (CircleJoinAccept existing : circleRecord.joinReceipts.values()) {
            if (Arrays.equals(existing.offerNonce(), accept.offerNonce())
                    || Arrays.equals(existing.requestNonce(), accept.requestNonce())) {
                return CircleJoinCommitResult.REPLAYED;
            }
        }
        if (circleRecord.joinReceipts.size() < 256 && circleRecord.manifests.size() < 256) {
            // checkJoin decides whether the offer, request, accept and deadline allow moving from
            // latest to nextManifest; anything other than ALLOWED ends the commit.
            if (new CircleJoinTransitionChecker(new StoreLambda(this, 2),
                    new MethodReference(3, Ed25519Keys.INSTANCE, Ed25519Keys.class, "verify", "verify([B[B[B)Z", 0, 11))
                    .checkJoin(latest, offer, request, accept, nextManifest, signerDeadlineEpochSeconds)
                    != CircleJoinTransitionResult.ALLOWED) {
                return CircleJoinCommitResult.INVALID_TRANSITION;
            }
            // updatedRecord wraps these copied maps, so the puts below land in the new record
            // while the stored one stays untouched.
            LinkedHashMap<Long, CircleManifest> manifests = new LinkedHashMap<>(circleRecord.manifests);
            LinkedHashMap<String, CircleJoinAccept> joinReceipts = new LinkedHashMap<>(circleRecord.joinReceipts);
            CircleRecord updatedRecord = new CircleRecord(manifests, new LinkedHashMap<>(circleRecord.epochKeys),
                    joinReceipts);
            CircleManifest manifestCopy = CircleCodec.decodeManifest(CircleCodec.encodeManifest(nextManifest));
            if (manifestCopy == null) {
                return CircleJoinCommitResult.INVALID_TRANSITION;
            }
            manifests.put(nextManifest.epoch, manifestCopy);
            byte[] receiptBytes;
            try {
                // Encoding can reject the receipt with IllegalArgumentException, which is reported
                // as an invalid transition instead of propagating.
                receiptBytes = CircleCodec.encodeJoinReceipt(accept);
            } catch (IllegalArgumentException e) {
                return CircleJoinCommitResult.INVALID_TRANSITION;
            }
            // Keyed exactly as the constructor keys receipts, so a reload rebuilds the same map.
            String receiptKey = hex(sha256(receiptBytes));
            CircleJoinAccept receiptCopy = CircleCodec.decodeJoinReceipt(receiptBytes);
            if (receiptCopy == null) {
                return CircleJoinCommitResult.INVALID_TRANSITION;
            }
            joinReceipts.put(receiptKey, receiptCopy);
            // The whole chain with the new manifest must still pass applyManifest, which also
            // enforces epoch succession, the previous-hash link and the admin rules.
            if (verifyChain(manifests.values()) == null) {
                return CircleJoinCommitResult.INVALID_TRANSITION;
            }
            LinkedHashMap<CircleId, CircleRecord> updated = new LinkedHashMap<>(this.circles);
            updated.put(offer.circleId, updatedRecord);
            if (!persist(updated)) {
                return CircleJoinCommitResult.STORAGE_UNAVAILABLE;
            }
            this.circles = updated;
            return CircleJoinCommitResult.ALLOWED;
        }
        return CircleJoinCommitResult.STORAGE_UNAVAILABLE;
    }

    /**
     * Like commitJoin, but also opens and stores the key envelope for the new epoch in the same
     * write. On a nonce replay it returns REPLAYED only when the stored envelope for that epoch
     * encodes byte-for-byte like the given one; any other replay is INVALID_TRANSITION. That lets
     * a repeated identical commit be recognised.
     */
    public final synchronized CircleJoinCommitResult commitJoinWithEnvelope(CircleJoinOffer offer,
            CircleJoinRequest request, CircleJoinAccept accept, CircleManifest nextManifest, SealedEnvelope envelope,
            IdentityId localRootIdentityId, byte[] recipientNoisePrivateKey, long signerDeadlineEpochSeconds) {
        if (health != CircleStateStoreHealth.HEALTHY) {
            return CircleJoinCommitResult.STORAGE_UNAVAILABLE;
        }
        CircleRecord circleRecord = this.circles.get(offer.circleId);
        if (circleRecord == null) {
            return CircleJoinCommitResult.INVALID_TRANSITION;
        }
        CircleManifest latest = lastOrNull(circleRecord.manifests.values());
        if (latest == null) {
            return CircleJoinCommitResult.INVALID_TRANSITION;
        }
        for (CircleJoinAccept existing : circleRecord.joinReceipts.values()) {
            if (Arrays.equals(existing.offerNonce(), accept.offerNonce())
                    || Arrays.equals(existing.requestNonce(), accept.requestNonce())) {
                EpochSecret epochSecret = circleRecord.epochKeys.get(envelope.epoch);
                if (epochSecret == null) {
                    return CircleJoinCommitResult.INVALID_TRANSITION;
                }
                return Arrays.equals(CircleCodec.encodeEnvelope(epochSecret.envelope), CircleCodec.encodeEnvelope(envelope))
                        ? CircleJoinCommitResult.REPLAYED
                        : CircleJoinCommitResult.INVALID_TRANSITION;
            }
        }
        // The epoch key map is also checked here because this commit adds one key alongside the
        // manifest and receipt.
        if (circleRecord.joinReceipts.size() < 256 && circleRecord.manifests.size() < 256
                && circleRecord.epochKeys.size() < 256) {
            StoreLambda latestKeys = new StoreLambda(this, 3);
            Ed25519Keys keys = Ed25519Keys.INSTANCE;
            MethodReference verify = new MethodReference(3, keys, Ed25519Keys.class, "verify", "verify([B[B[B)Z", 0, 13);
            if (new CircleJoinTransitionChecker(latestKeys, verify).checkJoin(latest, offer, request, accept,
                    nextManifest, signerDeadlineEpochSeconds) != CircleJoinTransitionResult.ALLOWED) {
                return CircleJoinCommitResult.INVALID_TRANSITION;
            }
            LinkedHashMap<Long, CircleManifest> manifests = new LinkedHashMap<>(circleRecord.manifests);
            LinkedHashMap<Long, EpochSecret> epochKeys = new LinkedHashMap<>(circleRecord.epochKeys);
            LinkedHashMap<String, CircleJoinAccept> joinReceipts = new LinkedHashMap<>(circleRecord.joinReceipts);
            CircleRecord updatedRecord = new CircleRecord(manifests, epochKeys, joinReceipts);
            CircleManifest manifestCopy = CircleCodec.decodeManifest(CircleCodec.encodeManifest(nextManifest));
            if (manifestCopy == null) {
                return CircleJoinCommitResult.INVALID_TRANSITION;
            }
            manifests.put(nextManifest.epoch, manifestCopy);
            byte[] receiptBytes;
            try {
                receiptBytes = CircleCodec.encodeJoinReceipt(accept);
            } catch (IllegalArgumentException e) {
                return CircleJoinCommitResult.INVALID_TRANSITION;
            }
            String receiptKey = hex(sha256(receiptBytes));
            CircleJoinAccept receiptCopy = CircleCodec.decodeJoinReceipt(receiptBytes);
            if (receiptCopy == null) {
                return CircleJoinCommitResult.INVALID_TRANSITION;
            }
            joinReceipts.put(receiptKey, receiptCopy);
            CircleEnvelopeVerifier chain = verifyChain(manifests.values());
            if (chain == null) {
                return CircleJoinCommitResult.INVALID_TRANSITION;
            }
            // The envelope must be for the new manifest's circle and epoch and must be allowed by
            // the chain that already includes the new manifest.
            if (Objects.equals(envelope.circleId, nextManifest.circleId) && envelope.epoch == nextManifest.epoch
                    && chain.checkEnvelope(envelope) == CircleEnvelopeResult.ALLOWED
                    && chain.isRecipient(localRootIdentityId, envelope.recipient, envelope.epoch)) {
                byte[] senderKey = (byte[]) this.keyWrapper.invoke(envelope.senderId);
                if (senderKey != null) {
                    byte[] senderKeyCopy = Arrays.copyOf(senderKey, senderKey.length);
                    byte[] secret = CircleEpochKeyEnvelopeCodec.open(envelope, recipientNoisePrivateKey, senderKeyCopy,
                            new MethodReference(3, keys, Ed25519Keys.class, "verify", "verify([B[B[B)Z", 0, 12));
                    if (secret == null) {
                        // The try block has not been entered yet, so the sender key copy is zeroed
                        // here by hand.
                        Arrays.fill(senderKeyCopy, (byte) 0);
                        return CircleJoinCommitResult.INVALID_TRANSITION;
                    }
                    try {
                        if (secret.length != 32) {
                            return CircleJoinCommitResult.INVALID_TRANSITION;
                        }
                        Long epoch = envelope.epoch;
                        SealedEnvelope envelopeCopy = CircleCodec.decodeEnvelope(CircleCodec.encodeEnvelope(envelope));
                        if (envelopeCopy == null) {
                            return CircleJoinCommitResult.INVALID_TRANSITION;
                        }
                        epochKeys.put(epoch, new EpochSecret(envelopeCopy, Arrays.copyOf(secret, secret.length)));
                        LinkedHashMap<CircleId, CircleRecord> updated = new LinkedHashMap<>(this.circles);
                        updated.put(offer.circleId, updatedRecord);
                        if (!persist(updated)) {
                            // The copy just placed in the discarded epochKeys map is zeroed too,
                            // since that record is dropped and circles keeps its old value.
                            EpochSecret stored = epochKeys.get(envelope.epoch);
                            if (stored != null) {
                                Arrays.fill(stored.secret, (byte) 0);
                            }
                            return CircleJoinCommitResult.STORAGE_UNAVAILABLE;
                        }
                        this.circles = updated;
                        return CircleJoinCommitResult.ALLOWED;
                    } finally {
                        Arrays.fill(secret, (byte) 0);
                        Arrays.fill(senderKeyCopy, (byte) 0);
                    }
                }
                return CircleJoinCommitResult.INVALID_TRANSITION;
            }
            return CircleJoinCommitResult.INVALID_TRANSITION;
        }
        return CircleJoinCommitResult.STORAGE_UNAVAILABLE;
    }

    /**
     * Stores a manifest without a key. Re-submitting a manifest whose encoding equals the stored
     * one at its epoch returns true without writing, while a different manifest at an occupied
     * epoch returns false. A new circle can start only at epoch 1 and only under the 128-circle
     * limit. Every member must already be in the latest manifest, so this path can remove members
     * but never add them; additions go through the join commits.
     */
    public final synchronized boolean appendManifest(CircleManifest manifest) {
        if (health != CircleStateStoreHealth.HEALTHY) {
            return false;
        }
        CircleId circleId = manifest.circleId;
        CircleRecord circleRecord = this.circles.get(circleId);
        if (circleRecord != null) {
            CircleManifest existing = circleRecord.manifests.get(manifest.epoch);
            if (existing != null
                    && Arrays.equals(CircleCodec.encodeManifest(existing), CircleCodec.encodeManifest(manifest))) {
                return true;
            }
        }
        if (circleRecord != null && circleRecord.manifests.containsKey(manifest.epoch)) {
            return false;
        }
        if (circleRecord == null && manifest.epoch != 1L) {
            return false;
        }
        if (circleRecord == null && this.circles.size() >= 128) {
            return false;
        }
        // A new circle starts from zero manifests, so the 256 check only bites for existing
        // circles.
        int size = circleRecord != null ? circleRecord.manifests.size() : 0;
        if (size >= 256) {
            return false;
        }
        CircleManifest latest = circleRecord != null ? lastOrNull(circleRecord.manifests.values()) : null;
        if (latest != null) {
            for (CircleMember member : manifest.members) {
                if (latest.member(member.identityId) == null) {
                    return false;
                }
            }
        }
        // For a new circle all three maps start empty, and verifyChain then sees a single epoch-1
        // manifest as its chain start.
        LinkedHashMap<Long, CircleManifest> manifests = new LinkedHashMap<>(
                circleRecord != null ? circleRecord.manifests : Collections.<Long, CircleManifest>emptyMap());
        CircleRecord updatedRecord = new CircleRecord(manifests,
                new LinkedHashMap<>(circleRecord != null ? circleRecord.epochKeys : Collections.<Long, EpochSecret>emptyMap()),
                new LinkedHashMap<>(circleRecord != null ? circleRecord.joinReceipts
                        : Collections.<String, CircleJoinAccept>emptyMap()));
        CircleManifest manifestCopy = CircleCodec.decodeManifest(CircleCodec.encodeManifest(manifest));
        if (manifestCopy == null) {
            return false;
        }
        manifests.put(manifest.epoch, manifestCopy);
        // Verifies the full chain, with the new manifest last, before anything is written.
        if (verifyChain(manifests.values()) == null) {
            return false;
        }
        LinkedHashMap<CircleId, CircleRecord> updated = new LinkedHashMap<>(this.circles);
        updated.put(circleId, updatedRecord);
        if (!persist(updated)) {
            return false;
        }
        this.circles = updated;
        return true;
    }

    /**
     * Adds the next manifest to an existing circle and stores its epoch key from the envelope in
     * one write. Unlike appendManifest, an already stored epoch always returns false, even for an
     * identical manifest. The same no-new-members rule applies, and the envelope is checked
     * against the chain that includes the new manifest.
     */
    public final synchronized boolean appendManifestWithEnvelope(CircleManifest manifest, SealedEnvelope envelope,
            IdentityId localRootIdentityId, byte[] recipientNoisePrivateKey) {
        if (health != CircleStateStoreHealth.HEALTHY) {
            return false;
        }
        CircleRecord circleRecord = this.circles.get(manifest.circleId);
        if (circleRecord == null || circleRecord.manifests.containsKey(manifest.epoch)) {
            return false;
        }
        CircleManifest latest = lastOrNull(circleRecord.manifests.values());
        if (latest == null) {
            return false;
        }
        for (CircleMember member : manifest.members) {
            if (latest.member(member.identityId) == null) {
                return false;
            }
        }
        if (circleRecord.manifests.size() < 256 && circleRecord.epochKeys.size() < 256) {
            LinkedHashMap<Long, CircleManifest> manifests = new LinkedHashMap<>(circleRecord.manifests);
            LinkedHashMap<Long, EpochSecret> epochKeys = new LinkedHashMap<>(circleRecord.epochKeys);
            LinkedHashMap<String, CircleJoinAccept> joinReceipts = new LinkedHashMap<>(circleRecord.joinReceipts);
            CircleRecord updatedRecord = new CircleRecord(manifests, epochKeys, joinReceipts);
            CircleManifest manifestCopy = CircleCodec.decodeManifest(CircleCodec.encodeManifest(manifest));
            if (manifestCopy == null) {
                return false;
            }
            manifests.put(manifest.epoch, manifestCopy);
            CircleEnvelopeVerifier chain = verifyChain(manifests.values());
            if (chain == null) {
                return false;
            }
            if (Objects.equals(envelope.circleId, manifest.circleId) && envelope.epoch == manifest.epoch
                    && chain.checkEnvelope(envelope) == CircleEnvelopeResult.ALLOWED
                    && chain.isRecipient(localRootIdentityId, envelope.recipient, envelope.epoch)) {
                byte[] senderKey = (byte[]) this.keyWrapper.invoke(envelope.senderId);
                if (senderKey != null) {
                    byte[] senderKeyCopy = Arrays.copyOf(senderKey, senderKey.length);
                    Ed25519Keys keys = Ed25519Keys.INSTANCE;
                    byte[] secret = CircleEpochKeyEnvelopeCodec.open(envelope, recipientNoisePrivateKey, senderKeyCopy,
                            new MethodReference(3, keys, Ed25519Keys.class, "verify", "verify([B[B[B)Z", 0, 14));
                    if (secret == null) {
                        // The secret was null, so the finally block will not run; the sender key
                        // copy is zeroed before returning.
                        Arrays.fill(senderKeyCopy, (byte) 0);
                        return false;
                    }
                    try {
                        if (secret.length != 32) {
                            return false;
                        }
                        Long epoch = envelope.epoch;
                        SealedEnvelope envelopeCopy = CircleCodec.decodeEnvelope(CircleCodec.encodeEnvelope(envelope));
                        if (envelopeCopy == null) {
                            return false;
                        }
                        epochKeys.put(epoch, new EpochSecret(envelopeCopy, Arrays.copyOf(secret, secret.length)));
                        LinkedHashMap<CircleId, CircleRecord> updated = new LinkedHashMap<>(this.circles);
                        updated.put(manifest.circleId, updatedRecord);
                        if (!persist(updated)) {
                            // The unpublished copy of the new secret is zeroed, since the updated
                            // record is dropped when the write fails.
                            EpochSecret stored = epochKeys.get(envelope.epoch);
                            if (stored != null) {
                                Arrays.fill(stored.secret, (byte) 0);
                            }
                            return false;
                        }
                        this.circles = updated;
                    } finally {
                        Arrays.fill(secret, (byte) 0);
                        Arrays.fill(senderKeyCopy, (byte) 0);
                    }
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * Returns a copy re-decoded from the head's encoding, or null for an unknown circle or when
     * decoding yields null.
     */
    public final synchronized CircleManifest latestManifest(CircleId circleId) {
        CircleRecord circleRecord = this.circles.get(circleId);
        if (circleRecord != null) {
            CircleManifest latest = lastOrNull(circleRecord.manifests.values());
            if (latest != null) {
                return CircleCodec.decodeManifest(CircleCodec.encodeManifest(latest));
            }
        }
        return null;
    }

    /**
     * Returns a fresh copy of the 32-byte secret, so zeroing the result leaves the stored key
     * intact; returns null for an unknown circle or epoch.
     */
    public final synchronized byte[] epochKey(CircleId circleId, long epoch) {
        CircleRecord circleRecord = this.circles.get(circleId);
        if (circleRecord != null) {
            EpochSecret epochSecret = circleRecord.epochKeys.get(epoch);
            if (epochSecret != null) {
                byte[] secret = epochSecret.secret;
                return Arrays.copyOf(secret, secret.length);
            }
        }
        return null;
    }

    public final synchronized CircleStateStoreHealth getHealth() {
        return this.health;
    }

    /**
     * Same copy-on-read approach as latestManifest, but for a specific epoch; returns null when
     * that epoch is not stored.
     */
    public final synchronized CircleManifest manifestAt(CircleId circleId, long epoch) {
        CircleRecord circleRecord = this.circles.get(circleId);
        if (circleRecord != null) {
            CircleManifest manifest = circleRecord.manifests.get(epoch);
            if (manifest != null) {
                return CircleCodec.decodeManifest(CircleCodec.encodeManifest(manifest));
            }
        }
        return null;
    }

    /**
     * Adds the key for one epoch of an existing circle, checking the envelope against the circle's
     * full stored chain. If that epoch already has a key, it returns true only when both the
     * secret and the envelope encoding match the stored ones, and writes nothing. Otherwise a new
     * key is stored after a successful persist.
     */
    public final synchronized boolean importEpochKey(SealedEnvelope envelope, IdentityId localRootIdentityId,
            byte[] recipientNoisePrivateKey) {
        if (this.health != CircleStateStoreHealth.HEALTHY) {
            return false;
        }
        CircleRecord circleRecord = this.circles.get(envelope.circleId);
        if (circleRecord == null) {
            return false;
        }
        CircleEnvelopeVerifier chain = verifyChain(circleRecord.manifests.values());
        if (chain == null) {
            return false;
        }
        if (chain.checkEnvelope(envelope) == CircleEnvelopeResult.ALLOWED
                && chain.isRecipient(localRootIdentityId, envelope.recipient, envelope.epoch)) {
            byte[] senderKey = (byte[]) this.keyWrapper.invoke(envelope.senderId);
            if (senderKey != null) {
                byte[] senderKeyCopy = Arrays.copyOf(senderKey, senderKey.length);
                Ed25519Keys keys = Ed25519Keys.INSTANCE;
                byte[] secret = CircleEpochKeyEnvelopeCodec.open(envelope, recipientNoisePrivateKey, senderKeyCopy,
                        new MethodReference(3, keys, Ed25519Keys.class, "verify", "verify([B[B[B)Z", 0, 16));
                if (secret == null) {
                    return false;
                }
                if (secret.length != 32) {
                    // The try block has not started, so a wrong-length secret is zeroed here
                    // before returning.
                    Arrays.fill(secret, (byte) 0);
                    return false;
                }
                try {
                    EpochSecret existing = circleRecord.epochKeys.get(envelope.epoch);
                    if (existing != null) {
                        // already known: accepted only when it is the same key from the same envelope
                        return Arrays.equals(existing.secret, secret) && Arrays.equals(
                                CircleCodec.encodeEnvelope(existing.envelope), CircleCodec.encodeEnvelope(envelope));
                    }
                    // Checked only for a genuinely new epoch, so re-importing a known key still
                    // succeeds when the map is full.
                    if (circleRecord.epochKeys.size() >= 256) {
                        return false;
                    }
                    LinkedHashMap<Long, CircleManifest> manifests = new LinkedHashMap<>(circleRecord.manifests);
                    LinkedHashMap<Long, EpochSecret> epochKeys = new LinkedHashMap<>(circleRecord.epochKeys);
                    LinkedHashMap<String, CircleJoinAccept> joinReceipts = new LinkedHashMap<>(circleRecord.joinReceipts);
                    CircleRecord updatedRecord = new CircleRecord(manifests, epochKeys, joinReceipts);
                    Long epoch = envelope.epoch;
                    SealedEnvelope envelopeCopy = CircleCodec.decodeEnvelope(CircleCodec.encodeEnvelope(envelope));
                    if (envelopeCopy == null) {
                        return false;
                    }
                    epochKeys.put(epoch, new EpochSecret(envelopeCopy, Arrays.copyOf(secret, secret.length)));
                    LinkedHashMap<CircleId, CircleRecord> updated = new LinkedHashMap<>(this.circles);
                    updated.put(envelope.circleId, updatedRecord);
                    if (!persist(updated)) {
                        return false;
                    }
                    this.circles = updated;
                } finally {
                    Arrays.fill(secret, (byte) 0);
                    Arrays.fill(senderKeyCopy, (byte) 0);
                }
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Decrypts a circle message with the stored epoch key. The message's manifestHash must equal
     * the SHA-256 of the stored manifest's encoding for the message epoch. The sender is the first
     * device in that manifest whose id matches senderDeviceId, and its signing key is handed to
     * CircleContent.decrypt. Any miss returns null.
     */
    public final synchronized DecryptedMessage decryptEnvelope(CircleMessage envelope) {
        if (this.health != CircleStateStoreHealth.HEALTHY) {
            return null;
        }
        CircleRecord circleRecord = this.circles.get(envelope.circleId);
        if (circleRecord == null) {
            return null;
        }
        CircleManifest manifest = circleRecord.manifests.get(envelope.epoch);
        if (manifest == null) {
            return null;
        }
        // Copied so the comparison uses a snapshot of the message's hash array.
        byte[] manifestHash = Arrays.copyOf(envelope.manifestHash, envelope.manifestHash.length);
        if (!Arrays.equals(manifestHash, sha256(CircleCodec.encodeManifest(manifest)))) {
            return null;
        }
        CircleDevice sender = null;
        // The label lets the search stop at the first matching device across all members instead
        // of only leaving the inner loop.
        search:
        for (CircleMember member : manifest.members) {
            for (CircleDevice device : member.devices) {
                if (device.id.equals(envelope.senderDeviceId)) {
                    sender = device;
                    break search;
                }
            }
        }
        if (sender == null) {
            return null;
        }
        EpochSecret epochSecret = circleRecord.epochKeys.get(envelope.epoch);
        if (epochSecret != null) {
            // A working copy of the secret is passed to decrypt and zeroed afterward; the stored
            // secret is never handed out.
            byte[] secret = Arrays.copyOf(epochSecret.secret, epochSecret.secret.length);
            byte[] senderKey = sender.signingKey();
            try {
                return CircleContent.decrypt(envelope, secret, new KeyLambda(senderKey, 1));
            } finally {
                Arrays.fill(secret, (byte) 0);
                Arrays.fill(senderKey, (byte) 0);
            }
        }
        return null;
    }

    /**
     * Serialises the given map, not this.circles. Circles are ordered by the StoreComparator;
     * within each circle, manifests are written in ascending epoch, receipts in ascending hex key
     * and epoch keys in ascending epoch, as TreeMap copies. Any exception, including an encoding
     * or write failure, returns false and leaves health unchanged. It is not synchronized itself;
     * the mutators call it while already holding the lock.
     */
    public final boolean persist(LinkedHashMap<CircleId, CircleRecord> circles) {
        try {
            ArrayList<String> lines = new ArrayList<>();
            lines.add(FORMAT_HEADER);
            List<Map.Entry<CircleId, CircleRecord>> entries = new ArrayList<>(circles.entrySet());
            entries.sort(new StoreComparator(this, 0));
            for (Map.Entry<CircleId, CircleRecord> entry : entries) {
                CircleRecord circleRecord = entry.getValue();
                for (CircleManifest manifest : new TreeMap<>(circleRecord.manifests).values()) {
                    lines.add("" + encodeUrlSafe(CircleCodec.encodeManifest(manifest)));
                }
                for (CircleJoinAccept receipt : new TreeMap<>(circleRecord.joinReceipts).values()) {
                    lines.add("" + encodeUrlSafe(CircleCodec.encodeJoinReceipt(receipt)));
                }
                for (EpochSecret epochSecret : new TreeMap<>(circleRecord.epochKeys).values()) {
                    // Each epoch-key line carries the encoded envelope and its raw secret side by
                    // side as base64 fields.
                    lines.add("" + encodeUrlSafe(CircleCodec.encodeEnvelope(epochSecret.envelope)) + "|"
                            + encodeUrlSafe(epochSecret.secret));
                }
            }
            // The trailing newline is what the constructor's trailing-empty trim expects.
            this.storage.write(String.join("\n", lines) + "\n");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * One summary per circle that has a manifest, giving its id, the head's epoch, the head's
     * member count and the ascending list of epochs with stored keys. The list is sorted by the
     * StoreComparator before it is returned.
     */
    public final synchronized List<CircleMemberRef> listCircles() {
        ArrayList<CircleMemberRef> summaries = new ArrayList<>();
        for (Map.Entry<CircleId, CircleRecord> entry : this.circles.entrySet()) {
            CircleRecord value = entry.getValue();
            CircleManifest latest = lastOrNull(value.manifests.values());
            if (latest != null) {
                List<Long> epochs = new ArrayList<>(value.epochKeys.keySet());
                Collections.sort(epochs);
                summaries.add(new CircleMemberRef(entry.getKey(), latest.epoch, latest.members.size(), epochs));
            }
        }
        summaries.sort(new StoreComparator(this, 1));
        return summaries;
    }

    /**
     * Builds a verifier by applying the manifests in ascending epoch order and returns it, or null
     * if the input is empty, holds more than 256 entries, or any manifest fails. The chain starts
     * at the lowest epoch present, so a lone manifest at any epoch can start a chain. Example:
     * epochs {3, 4, 5} give firstEpoch 3; manifest 4 must then link by hash to 3 and 5 to 4, while
     * {3, 5} fails on 5 with WRONG_EPOCH.
     */
    public final CircleEnvelopeVerifier verifyChain(Collection<CircleManifest> manifests) {
        if (!manifests.isEmpty() && manifests.size() <= 256) {
            MethodReference verify = new MethodReference(3, Ed25519Keys.INSTANCE, Ed25519Keys.class, "verify",
                    "verify([B[B[B)Z", 0, 17);
            StateLambda hasher = new StateLambda(6);
            Iterator<CircleManifest> iterator = manifests.iterator();
            if (!iterator.hasNext()) {
                throw new NoSuchElementException();
            }
            // the chain starts at the lowest epoch present
            long firstEpoch = iterator.next().epoch;
            while (iterator.hasNext()) {
                long epoch = iterator.next().epoch;
                if (firstEpoch > epoch) {
                    firstEpoch = epoch;
                }
            }
            // The verifier keeps keyWrapper, the signature function and the hasher, and
            // applyManifest reads them from it for each manifest.
            CircleEnvelopeVerifier chain = new CircleEnvelopeVerifier(this.keyWrapper, verify, hasher, firstEpoch);
            List<CircleManifest> ordered = new ArrayList<>(manifests);
            // Callers pass LinkedHashMap values or singletons, and sorting here makes the result
            // independent of their order.
            ordered.sort(Comparator.comparingLong(manifest -> manifest.epoch));
            for (CircleManifest manifest : ordered) {
                if (applyManifest(chain, manifest) != CircleApplyResult.ALLOWED) {
                    return null;
                }
            }
            return chain;
        }
        return null;
    }

    /**
     * Checks one manifest against the verifier's current head, in this order: a 64-byte signature,
     * resolution of the signer key, and the signature over manifestSigningBytes. With a head, it
     * then checks the same circle, the epoch one past the head, issuedAt no earlier than the
     * head's, previousHash equal to the hashed head, an OWNER or ADMIN signer in the head, and
     * checkTransition. The first manifest only needs the chain's firstEpoch. On success it records
     * the manifest and makes it the head.
     */
    private static CircleApplyResult applyManifest(CircleEnvelopeVerifier chain, CircleManifest manifest) {
        byte[] signature = manifest.signature();
        if (signature.length != 64) {
            return CircleApplyResult.BAD_SIGNATURE;
        }
        CircleManifest head = chain.head;
        StateLambda hasher = chain.hasher;
        IdentityId signerId = manifest.signerId;
        // prefer a device key of the signer listed in the current head
        byte[] signerKey = null;
        if (head != null) {
            CircleMember signer = head.member(signerId);
            if (signer != null) {
                for (CircleDevice device : signer.devices) {
                    // A device key counts as the signer's only if its hash under chain.hasher
                    // equals the signer id's bytes; otherwise the loop keeps looking.
                    if (Arrays.equals((byte[]) hasher.invoke(device.signingKey()), signerId.bytes())) {
                        signerKey = device.signingKey();
                        break;
                    }
                }
            }
        }
        if (signerKey == null) {
            // Without a head, or when no listed device key matches, the key comes from the
            // verifier's identity key lookup; null means the signer is unknown.
            signerKey = (byte[]) ((Function1) chain.identityKeys).invoke(signerId);
            if (signerKey == null) {
                return CircleApplyResult.UNKNOWN_SIGNER;
            }
        }
        byte[] signedBytes = CircleCodec.manifestSigningBytes(manifest, false);
        // Called with key, signed bytes and signature, and its Boolean result is unboxed, so a
        // verify function returning null would throw here.
        if (!(Boolean) chain.verifier.invoke(signerKey, signedBytes, signature)) {
            return CircleApplyResult.BAD_SIGNATURE;
        }
        long epoch = manifest.epoch;
        if (head != null) {
            if (!manifest.circleId.equals(head.circleId)) {
                return CircleApplyResult.WRONG_CIRCLE;
            }
            if (epoch != head.epoch + 1L) {
                return CircleApplyResult.WRONG_EPOCH;
            }
            // Equal timestamps pass; only a strictly earlier issuedAt counts as a rollback.
            if (manifest.issuedAt < head.issuedAt) {
                return CircleApplyResult.TIME_ROLLBACK;
            }
            byte[] headHash = (byte[]) hasher.invoke(CircleCodec.encodeManifest(head));
            // A wrong-sized hash throws rather than returning a result, so the exception leaves
            // verifyChain; the constructor catches it, but the mutators let it propagate.
            if (headHash.length != 32) {
                throw new IllegalArgumentException("manifest hash must be SHA-256 sized");
            }
            byte[] previousHash = Arrays.copyOf(manifest.previousHash, manifest.previousHash.length);
            if (!Arrays.equals(previousHash, headHash)) {
                return CircleApplyResult.BAD_PREVIOUS_HASH;
            }
            CircleMember signer = head.member(signerId);
            if (signer == null || (signer.role != CircleRole.OWNER && signer.role != CircleRole.ADMIN)) {
                return CircleApplyResult.SIGNER_NOT_ADMIN;
            }
            // Maps each transition verdict to the matching apply result.
            switch (checkTransition(head, manifest, signerId)) {
                case ALLOWED:
                    break;
                case HISTORY_REWRITE:
                    return CircleApplyResult.HISTORY_REWRITE;
                case DEVICE_KEY_SUBSTITUTION:
                    return CircleApplyResult.DEVICE_KEY_SUBSTITUTION;
                case ADMIN_ROLE_VIOLATION:
                    return CircleApplyResult.ADMIN_ROLE_VIOLATION;
                default:
                    throw new IllegalStateException();
            }
        } else if (epoch != chain.firstEpoch) {
            return CircleApplyResult.WRONG_EPOCH;
        }
        // The manifest is recorded in the verifier only after every check has passed, so a
        // rejected manifest never becomes the head.
        chain.manifests.put(epoch, manifest);
        chain.head = manifest;
        return CircleApplyResult.ALLOWED;
    }

    /**
     * Returns the first rule broken between head and manifest. The rules, in order: continuing
     * members keep their joinedAt and the keys of any device they keep; no device id moves to
     * another identity; then the signer's role decides. An OWNER passes once the key rules hold,
     * while an ADMIN is limited to plain-member changes.
     */
    private static CircleManifestTransitionResult checkTransition(CircleManifest head, CircleManifest manifest,
            IdentityId signerId) {
        List<CircleMember> previousMembers = head.members;
        // members that stay keep their history and device keys
        for (CircleMember previous : previousMembers) {
            CircleMember current = manifest.member(previous.identityId);
            if (current == null) {
                continue;
            }
            if (current.joinedAt != previous.joinedAt) {
                return CircleManifestTransitionResult.HISTORY_REWRITE;
            }
            for (CircleDevice device : previous.devices) {
                CircleDevice match = null;
                for (CircleDevice candidate : current.devices) {
                    if (candidate.id.equals(device.id)) {
                        match = candidate;
                        break;
                    }
                }
                // A previous device missing from the current member is allowed, since that is a
                // device removal; only a same-id device with a different signing or noise key is
                // flagged.
                if (match != null && (!Arrays.equals(device.signingKey(), match.signingKey())
                        || !Arrays.equals(device.noiseKey(), match.noiseKey()))) {
                    return CircleManifestTransitionResult.DEVICE_KEY_SUBSTITUTION;
                }
            }
        }
        // a device may not move to another member
        Map<Object, IdentityId> deviceOwners = new LinkedHashMap<>();
        for (CircleMember member : previousMembers) {
            for (CircleDevice device : member.devices) {
                deviceOwners.put(device.id, member.identityId);
            }
        }
        for (CircleMember member : manifest.members) {
            for (CircleDevice device : member.devices) {
                IdentityId owner = deviceOwners.get(device.id);
                if (owner != null && !owner.equals(member.identityId)) {
                    return CircleManifestTransitionResult.DEVICE_KEY_SUBSTITUTION;
                }
            }
        }
        CircleMember signer = head.member(signerId);
        if (signer == null) {
            return CircleManifestTransitionResult.ADMIN_ROLE_VIOLATION;
        }
        if (signer.role == CircleRole.OWNER) {
            return CircleManifestTransitionResult.ALLOWED;
        }
        if (signer.role != CircleRole.ADMIN) {
            return CircleManifestTransitionResult.ADMIN_ROLE_VIOLATION;
        }
        // admins may only remove, add or keep plain members
        for (CircleMember previous : previousMembers) {
            CircleMember current = manifest.member(previous.identityId);
            if (current == null) {
                // Example: an ADMIN signer dropping another ADMIN or the OWNER gives
                // ADMIN_ROLE_VIOLATION, as does changing any continuing member's role, even
                // promoting a plain member.
                if (previous.role != CircleRole.MEMBER) {
                    return CircleManifestTransitionResult.ADMIN_ROLE_VIOLATION;
                }
            } else if (current.role != previous.role) {
                return CircleManifestTransitionResult.ADMIN_ROLE_VIOLATION;
            }
        }
        for (CircleMember member : manifest.members) {
            // Members that are new under an ADMIN signer must join with the MEMBER role.
            if (head.member(member.identityId) == null && member.role != CircleRole.MEMBER) {
                return CircleManifestTransitionResult.ADMIN_ROLE_VIOLATION;
            }
        }
        return CircleManifestTransitionResult.ALLOWED;
    }

    /**
     * Walks the whole collection; for the epoch-ordered maps in this class it yields the
     * highest-epoch entry, and it returns null when the collection is empty.
     */
    private static <T> T lastOrNull(Collection<T> values) {
        T last = null;
        for (T value : values) {
            last = value;
        }
        return last;
    }

    /**
     * Lowercase, two digits per byte; a negative byte such as -1 formats as "ff", so the result is
     * always twice the byte length.
     */
    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte value : bytes) {
            builder.append(String.format("%02x", value));
        }
        return builder.toString();
    }

    /**
     * Throws the given throwable, checked or not, through an erased generic cast; it never
     * returns, and the RuntimeException return type only lets callers write throw
     * sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
