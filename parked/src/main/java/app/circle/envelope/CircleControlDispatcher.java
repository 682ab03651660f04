/*
 * Routes decoded circle control transports to the circle state, sync-index and content stores.
 * Transports that cannot be applied yet are parked in the control inbox and retried later. receive
 * checks that every store is usable, decodes the outer transport and passes its kind and payload
 * to dispatch, which answers APPLIED, QUEUED, REJECTED or STORAGE_UNAVAILABLE; only a QUEUED
 * answer is enqueued. retryPending replays inbox entries in several passes, including assembling a
 * join from a pending receipt, invite, request and manifest, and runs again whenever one of its
 * passes removes a manifest. tryCompleteHandshake pairs a manifest with an epoch-key envelope from
 * the same peer, and handleEpochKeyRequest checks a signed key request against the latest
 * manifest. receive and retryPending lock this object, while each store's fields are read and
 * replaced under that store's own monitor.
 */
package app.circle.envelope;

import app.browser.ReceiverAction;

import app.renbero.internal.ProofValidator;
import app.renbero.internal.ListUtils;

import app.renbero.ui.ItemMapper;

import app.renbero.circle.CircleContentEnvelopeStoreHealth;
import app.renbero.circle.CircleControlDispatchResult;
import app.renbero.circle.CircleControlInboxHealth;
import app.renbero.circle.CircleIndexEnvelopeStoreHealth;
import app.renbero.circle.CircleStateStoreHealth;
import app.renbero.crypto.Ed25519Keys;
import app.renbero.crypto.IdentityKeys;
import app.renbero.shared.circle.CircleEpochKeyRequestResult;
import app.renbero.shared.circle.CircleJoinResult;
import app.renbero.shared.circle.CircleRole;
import app.renbero.shared.circle.CircleTransportKind;

import app.renbero.holder.CircleIndexEnvelopeStore;
import app.renbero.delivery.DispatchingAction;
import app.renbero.dedup.TrustBridgeFunction;
import app.pairing.ViewHost;
import content.CircleContentEnvelopeStore;
import windowing.ByteArrays;
import windowing.CollectionUtils;
import collections.IterableSequences;
import windowing.MapUtils;
import windowing.SetFactory;
import device.DeviceId;
import errors.ExhaustiveBranchException;
import sequences.ItemSequence;
import sequences.MappedSequence;
import sequences.MappedSequenceIterator;
import tuples.Pair;
import tuples.PeerTriple;

import app.circle.CircleCodec;
import app.circle.CircleCommit;
import app.circle.CircleContent;
import app.circle.CircleId;
import app.circle.CircleId2;
import app.circle.CircleJoinAccept;
import app.circle.CircleJoinOffer;
import app.circle.CircleJoinRequest;
import app.circle.CircleManifest;
import app.circle.CircleMember;
import app.circle.CircleMessage;
import app.circle.CircleRecordCodec;
import app.circle.CircleTransport;
import app.circle.DeviceKeys;
import app.circle.SealedEnvelope;
import app.circle.SyncIndexCodec;
import app.circle.SyncIndexEnvelope;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.SneakyThrows;

/**
 * Beyond the injected stores and helpers, the only mutable state is optionalVerifier; every other
 * field is final.
 */
public final class CircleControlDispatcher {

    /**
     * Holds the circles map and a health value; dispatch reads both under this store's monitor and
     * calls its append, import, decrypt and join methods.
     */
    public final CircleStateStore stateStore;
    /**
     * Sync-index envelope store; the ordinal-2 branch of dispatch copies its envelopes map, adds
     * one entry and replaces the map only after persist succeeds.
     */
    public final CircleIndexEnvelopeStore envelopeIndex;
    /**
     * Queue of control transports that could not be applied yet; every pass works on a snapshot
     * from copyEntries, so removals during a pass do not disturb its iteration.
     */
    public final CircleControlInbox inbox;
    /**
     * Invoked for the local CircleId passed to importEpochKey and importEnvelope.
     */
    public final DispatchingAction keyProvider;
    /**
     * Invoked for a byte array each time a key is needed; every caller wipes that array in a
     * finally block right after the import.
     */
    public final ReceiverAction staticKeyProvider;
    public final CircleContentEnvelopeStore contentStore;
    /**
     * Three-argument verifier used by handleEpochKeyRequest with signing key, signed bytes and
     * signature.
     */
    public final TrustBridgeFunction signatureVerifier;
    /**
     * Turns a device's noise key into the string compared with peerHex in tryCompleteHandshake and
     * handleEpochKeyRequest.
     */
    public final ItemMapper hexEncoder;
    /**
     * Optional and settable; while it is null, epoch key requests whose retry outcome has ordinal
     * 1 are never removed by retryPending, because valid stays false.
     */
    public TrustBridgeFunction optionalVerifier;

    /**
     * Kinds the general retry passes never re-dispatch; in this class such entries leave the inbox
     * only through the join loop in retryPending.
     */
    public static final Set skippedKinds = SetFactory.setOf(
            new CircleTransportKind[]{
                    CircleTransportKind.INVITE,
                    CircleTransportKind.JOIN_REQUEST,
                    CircleTransportKind.JOIN_RECEIPT
            }
    );

    /**
     * Wires the stores and builds the key, verifier and encoder helpers; if the inbox reports
     * HEALTHY it then replays pending entries at the current wall-clock time, so entries already
     * queued are retried without waiting for a new message.
     */
    public CircleControlDispatcher(
            CircleStateStore stateStore,
            CircleIndexEnvelopeStore envelopeIndex,
            CircleControlInbox inbox,
            IdentityKeys identityKeys,
            CircleContentEnvelopeStore contentStore
    ) {
        DispatchingAction keyProvider = new DispatchingAction(identityKeys, 13);
        ReceiverAction staticKeyProvider = new ReceiverAction(
                0, identityKeys, IdentityKeys.class,
                "staticPrivateKey", "staticPrivateKey()[B", 0, 26
        );
        // Wraps Ed25519Keys.verify, whose descriptor takes three byte arrays and returns a
        // boolean.
        TrustBridgeFunction signatureVerifier = new TrustBridgeFunction(
                3, Ed25519Keys.INSTANCE, Ed25519Keys.class, "verify",
                "verify([B[B[B)Z", 0, 5
        );
        ItemMapper hexEncoder = new ItemMapper(24);

        this.stateStore = stateStore;
        this.envelopeIndex = envelopeIndex;
        this.inbox = inbox;
        this.keyProvider = keyProvider;
        this.staticKeyProvider = staticKeyProvider;
        this.contentStore = contentStore;
        this.signatureVerifier = signatureVerifier;
        this.hexEncoder = hexEncoder;

        CircleControlInboxHealth inboxHealth;
        // Health is read under the inbox's own monitor, as everywhere else in this class.
        synchronized(inbox) {
            inboxHealth = inbox.health;
        }
        if(inboxHealth == CircleControlInboxHealth.HEALTHY) {
            retryPending(System.currentTimeMillis());
        }
    }

    public final CircleControlDispatchResult dispatch(CircleTransportKind kind, byte[] encodedMessage, String peerHex, long receivedAtMs) throws NoSuchAlgorithmException {
        // Branches on the enum ordinal; an ordinal above 7 throws ExhaustiveBranchException.
        switch(kind.ordinal()) {
            case 0: {
                // Ordinal 0 carries a manifest; an undecodable payload is rejected outright rather
                // than queued.
                CircleManifest manifest = CircleCodec.decodeManifest(encodedMessage);
                if(manifest == null) {
                    return CircleControlDispatchResult.REJECTED;
                }
                // The inbox-based join is attempted only while no manifest for this circle is
                // stored locally.
                if(this.stateStore.latestManifest(manifest.circleId) == null) {
                    // Only entries received from the same peer can supply the invite and join
                    // request for this manifest.
                    ArrayList copyEntries = this.inbox.copyEntries();
                    ArrayList fromPeer = new ArrayList();
                    // Index loop over 0..size; an empty list gives size -1 and skips it.
                    int size = copyEntries.size() - 1;
                    if(size >= 0) {
                        int i = 0;

                        while(true) {
                            Object obj = copyEntries.get(i);
                            if(Objects.equals(((CircleControlEntry)obj).peerHex, peerHex)) {
                                fromPeer.add(obj);
                            }

                            if(i == size) {
                                break;
                            }

                            ++i;
                        }
                    }

                    ArrayList transports = new ArrayList();
                    size = fromPeer.size() - 1;
                    if(size >= 0) {
                        int i = 0;

                        while(true) {
                            Object obj = fromPeer.get(i);
                            CircleControlEntry entry = (CircleControlEntry)obj;
                            // Entries whose stored transport no longer decodes are dropped here
                            // instead of failing the search.
                            CircleTransport transport = CircleCodec.decodeTransport(entry.encodedMessage);
                            Pair outPair;
                            if(transport != null) {
                                outPair = new Pair(entry, transport);
                            } else {
                                outPair = null;
                            }

                            if(outPair != null) {
                                transports.add(outPair);
                            }

                            if(i == size) {
                                break;
                            }

                            ++i;
                        }
                    }

                    // Hash of the signed manifest encoding; an invite matches only when its
                    // offerHash equals it byte for byte.
                    byte[] hashMp = MessageDigest.getInstance("SHA-256").digest(CircleCodec.encodeSignedManifest(manifest));
                    // Set only once a join is persisted; the labelled break then leaves both loops
                    // at once.
                    boolean joined = false;

                    // An unknown circle can be joined from a pending invite for this manifest and a join request answering it
                    search:
                    for(Object inviteObj : transports) {
                        CircleTransport inviteTransport = (CircleTransport)((Pair)inviteObj).second;
                        if(inviteTransport.kind != CircleTransportKind.INVITE) {
                            continue;
                        }

                        byte[] invitePayload = inviteTransport.getPayload();
                        CircleJoinOffer offer = CircleCodec.decodeRecord(invitePayload);
                        if(offer == null) {
                            continue;
                        }

                        byte[] offerHash = Arrays.copyOf(offer.offerHash, offer.offerHash.length);
                        if(!Arrays.equals(offerHash, hashMp)) {
                            continue;
                        }

                        // A join request answers this invite when its identity-key field equals
                        // the SHA-256 of the raw invite payload.
                        byte[] inviteHash = MessageDigest.getInstance("SHA-256").digest(invitePayload);
                        for(Object requestObj : transports) {
                            CircleTransport requestTransport = (CircleTransport)((Pair)requestObj).second;
                            if(requestTransport.kind != CircleTransportKind.JOIN_REQUEST) {
                                continue;
                            }

                            CircleJoinRequest joinRequest = CircleCodec.decodeJoinRequest(requestTransport.getPayload());
                            if(joinRequest == null) {
                                continue;
                            }

                            if(!Arrays.equals(joinRequest.getIdentityKey(), inviteHash)) {
                                continue;
                            }

                            // All checks and the map swap below run under the state store's
                            // monitor, so no other holder of that monitor can add the same circle
                            // in between.
                            CircleStateStore store = this.stateStore;
                            synchronized(store) {
                                // Needs a healthy store, a circle not yet present, fewer than 128
                                // circles in total, and a manifest whose circle, epoch and signer
                                // agree with the offer; with 127 circles stored a join can still
                                // pass, with 128 it is skipped.
                                if(store.health == CircleStateStoreHealth.HEALTHY
                                        && !store.circles.containsKey(manifest.circleId)
                                        && store.circles.size() < 128
                                        && manifest.circleId.equals(offer.circleId)
                                        && manifest.epoch == offer.epoch
                                        && manifest.signerId.equals(offer.inviter)) {
                                    // The inviter must be listed in this manifest with role OWNER;
                                    // any other role skips the pair.
                                    CircleMember inviter = manifest.findMember(offer.inviter);
                                    if(inviter != null && inviter.role == CircleRole.OWNER) {
                                        ViewHost validator = new ViewHost(
                                                new PeerIdMapper(store, 1),
                                                new TrustBridgeFunction(3, Ed25519Keys.INSTANCE, Ed25519Keys.class, "verify", "verify([B[B[B)Z", 0, 9)
                                        );
                                        long requestedAt = joinRequest.timestamp;
                                        // ViewHost checks manifest, offer and request together,
                                        // using the request's own timestamp as the reference time;
                                        // anything but ALLOWED skips the pair.
                                        if(validator.validateJoin(
                                                manifest, offer, joinRequest, requestedAt
                                        ) == CircleJoinResult.ALLOWED) {
                                            // Round-trips the manifest through its signed encoding
                                            // so the stored record gets its own decoded instance;
                                            // a failed re-decode skips this pair.
                                            CircleManifest manifestCopy = CircleCodec.decodeManifest(CircleCodec.encodeSignedManifest(manifest));
                                            if(manifestCopy != null) {
                                                // The new record maps only this manifest's epoch to
                                                // the decoded copy.
                                                CircleRecord record = new CircleRecord(
                                                        MapUtils.mapOf(
                                                                new Pair[]{new Pair(manifest.epoch, manifestCopy)}
                                                        ),
                                                        null,
                                                        6
                                                );
                                                Collection manifests = record.manifests.values();
                                                // A null result from verifyChain means the chain was
                                                // not accepted and nothing is written.
                                                if(store.verifyChain(manifests) != null) {
                                                    // Copy-on-write: circles is replaced only after
                                                    // persist returns true, so a failed write leaves the
                                                    // live map unchanged.
                                                    LinkedHashMap updated = new LinkedHashMap(store.circles);
                                                    updated.put(manifest.circleId, record);
                                                    if(store.persist(updated)) {
                                                        store.circles = updated;
                                                        joined = true;
                                                        break search;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Only a completed join returns early; otherwise control falls through to the
                    // handshake and append attempts below.
                    if(joined) {
                        return CircleControlDispatchResult.APPLIED;
                    }
                }

                // latestManifest is queried again at each step instead of being cached, so a step
                // that stored the circle changes which later step applies.
                if(this.stateStore.latestManifest(manifest.circleId) == null && this.tryCompleteHandshake(manifest, null, peerHex)) {
                    return CircleControlDispatchResult.APPLIED;
                }

                // For a known circle the manifest is appended; appendManifest returning false
                // falls through to the health check.
                if(this.stateStore.latestManifest(manifest.circleId) != null && this.stateStore.appendManifest(manifest)) {
                    return CircleControlDispatchResult.APPLIED;
                }

                // An unknown circle or refused append with a healthy store is parked as QUEUED,
                // for example a manifest from a peer with no pending invite; an unhealthy store
                // yields STORAGE_UNAVAILABLE.
                if(this.stateStore.getHealth() != CircleStateStoreHealth.HEALTHY) {
                    return CircleControlDispatchResult.STORAGE_UNAVAILABLE;
                }
                return CircleControlDispatchResult.QUEUED;
            }
            case 1: {
                // Ordinal 1 carries a sealed epoch-key envelope.
                SealedEnvelope envelope = CircleCodec.decodeSignedEnvelope(encodedMessage);
                if(envelope == null) {
                    return CircleControlDispatchResult.REJECTED;
                }
                // For an unknown circle the envelope can only help through a pending manifest from
                // the same peer.
                if(this.stateStore.latestManifest(envelope.circleId) == null && this.tryCompleteHandshake(null, envelope, peerHex)) {
                    return CircleControlDispatchResult.APPLIED;
                }

                // The key bytes are fetched once per call and wiped in the finally block whatever
                // importEpochKey returns or throws.
                byte[] staticKey = (byte[])this.staticKeyProvider.invoke();

                try {
                    if(this.stateStore.importEpochKey(envelope, (CircleId)this.keyProvider.invoke(), staticKey)) {
                        return CircleControlDispatchResult.APPLIED;
                    }

                    // A refused import with a healthy store is queued, so retryPending can try it
                    // again after other entries are applied.
                    if(this.stateStore.getHealth() == CircleStateStoreHealth.HEALTHY) {
                        return CircleControlDispatchResult.QUEUED;
                    }

                    return CircleControlDispatchResult.STORAGE_UNAVAILABLE;
                } finally {
                    ByteArrays.wipe(staticKey);
                }
            }
            case 2: {
                // Ordinal 2 carries a sync-index envelope.
                SyncIndexEnvelope indexEnvelope = SyncIndexCodec.decode(encodedMessage);
                if(indexEnvelope == null) {
                    return CircleControlDispatchResult.REJECTED;
                }

                CircleStateStore state = this.stateStore;
                boolean verified;
                // verified is set inside only on the path where every check passed; any failed
                // check drops out of the synchronized block to verified = false.
                check: {
                    synchronized(state) {
                        if(state.health == CircleStateStoreHealth.HEALTHY) {
                            // Verification needs the circle record, the manifest for the
                            // envelope's epoch, and that manifest's SHA-256 matching the
                            // envelope's manifestHash.
                            CircleRecord record = (CircleRecord)state.circles.get(indexEnvelope.circleId);
                            if(record != null) {
                                CircleManifest manifest = (CircleManifest)record.manifests.get(indexEnvelope.epoch);
                                if(manifest != null) {
                                    byte[] envelopeHash = indexEnvelope.manifestHash;
                                    byte[] expectedHash = Arrays.copyOf(envelopeHash, envelopeHash.length);
                                    if(Arrays.equals(expectedHash, CircleStateStore.sha256(CircleCodec.encodeSignedManifest(manifest)))) {
                                        // Devices of all members, flattened
                                        ItemSequence memberSequence = IterableSequences.asSequence(manifest.members);
                                        MemberDevicesMapper devicesOf = new MemberDevicesMapper(3);
                                        MappedSequence deviceSequence = new MappedSequence(memberSequence, devicesOf, 1);
                                        MappedSequenceIterator devices = new MappedSequenceIterator(deviceSequence);
                                        DeviceKeys sender = null;
                                        // Linear search for the first device whose id equals the
                                        // envelope's deviceId, across every member of the
                                        // manifest.
                                        while(devices.hasNext()) {
                                            Object candidate = devices.next();
                                            if(((DeviceKeys)candidate).deviceId.equals(indexEnvelope.deviceId)) {
                                                sender = (DeviceKeys)candidate;
                                                break;
                                            }
                                        }
                                        if(sender != null) {
                                            // Without a secret for the epoch the proof cannot be
                                            // checked, so the envelope stays unverified.
                                            EpochSecret epochSecret = (EpochSecret)record.secrets.get(indexEnvelope.epoch);
                                            if(epochSecret != null) {
                                                byte[] secret = epochSecret.secret;
                                                // Working copies of the secret and signing key are
                                                // wiped after the proof check, even if it throws.
                                                byte[] secretCopy = Arrays.copyOf(secret, secret.length);
                                                byte[] signingKey = sender.getSigningKey();
                                                try {
                                                    // A non-null result from ProofValidator counts as
                                                    // verified against the epoch secret and the sender's
                                                    // signing key.
                                                    verified = ProofValidator.verify(indexEnvelope, secretCopy, new SigningKeySupplier(signingKey, 0)) != null;
                                                } finally {
                                                    ByteArrays.wipe(secretCopy);
                                                    ByteArrays.wipe(signingKey);
                                                }
                                                // Leaves the labelled block, skipping the default
                                                // assignment below.
                                                break check;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    verified = false;
                }

                // Unverified envelopes are not rejected; they reach the health check below and,
                // with both stores healthy, end up QUEUED.
                if(verified) {
                    CircleIndexEnvelopeStore store = this.envelopeIndex;
                    boolean stored = false;
                    // stored becomes true when the key is already present or a new copy was
                    // persisted; every other exit from this block leaves it false.
                    save: {
                        synchronized(store) {
                            if((CircleIndexEnvelopeStoreHealth)store.health != CircleIndexEnvelopeStoreHealth.HEALTHY) {
                                break save;
                            }
                            byte[] encoded;
                            // An envelope that cannot be re-encoded is treated as not stored.
                            try {
                                encoded = SyncIndexCodec.encode(indexEnvelope);
                            } catch (IllegalArgumentException e) {
                                break save;
                            }
                            // The index key is derived from the encoded bytes, so resending an
                            // identical envelope maps to the same key.
                            String key = CircleIndexEnvelopeStore.keyFor(encoded);
                            // A duplicate counts as stored and returns APPLIED without writing
                            // again.
                            if(!((LinkedHashMap)store.envelopes).containsKey(key)) {
                                // The index holds at most 512 envelopes; the 513th distinct one is
                                // not stored and the message is queued or reported unavailable
                                // instead.
                                if(((LinkedHashMap)store.envelopes).size() >= 512) {
                                    break save;
                                }
                                // The stored value is decoded from the encoding rather than the
                                // received object; a failed decode stores nothing.
                                SyncIndexEnvelope envelopeCopy = SyncIndexCodec.decode(encoded);
                                if(envelopeCopy == null) {
                                    break save;
                                }
                                // Copy-on-write update, swapped in only after persist returns
                                // true.
                                LinkedHashMap updated = new LinkedHashMap((LinkedHashMap)store.envelopes);
                                updated.put(key, envelopeCopy);
                                if(!store.persist(updated)) {
                                    break save;
                                }
                                store.envelopes = updated;
                            }
                        }
                        stored = true;
                    }
                    if(stored) {
                        return CircleControlDispatchResult.APPLIED;
                    }
                }

                // Reaching here means unverified or unsaved; both the state and index stores must
                // be healthy for QUEUED.
                if(this.stateStore.getHealth() == CircleStateStoreHealth.HEALTHY) {
                    CircleIndexEnvelopeStore store2 = this.envelopeIndex;
                    CircleIndexEnvelopeStoreHealth indexHealth;
                    synchronized(store2) {
                        indexHealth = (CircleIndexEnvelopeStoreHealth)store2.health;
                    }
                    if(indexHealth == CircleIndexEnvelopeStoreHealth.HEALTHY) {
                        return CircleControlDispatchResult.QUEUED;
                    }
                }

                return CircleControlDispatchResult.STORAGE_UNAVAILABLE;
            }
            // Ordinals 3 to 5 are always queued here without decoding the payload.
            case 3:
            case 4:
            case 5:
                return CircleControlDispatchResult.QUEUED;
            case 6: {
                // Ordinal 6 carries a content message decoded by CircleRecordCodec.
                CircleMessage message = CircleRecordCodec.decodeRecord(encodedMessage);
                if(message == null) {
                    return CircleControlDispatchResult.REJECTED;
                }
                CircleContentEnvelopeStore store = this.contentStore;
                // Without a content store such messages are held in the inbox.
                if(store == null) {
                    return CircleControlDispatchResult.QUEUED;
                }
                // Decryption comes first; only a message that opens is appended to the content
                // store.
                CircleContent plaintext = this.stateStore.decryptEnvelope(message);
                if(plaintext != null && store.append(message)) {
                    return CircleControlDispatchResult.APPLIED;
                }

                if(this.stateStore.getHealth() == CircleStateStoreHealth.HEALTHY) {
                    CircleContentEnvelopeStoreHealth contentHealth;
                    synchronized(store) {
                        contentHealth = (CircleContentEnvelopeStoreHealth)store.health;
                    }
                    if(contentHealth == CircleContentEnvelopeStoreHealth.HEALTHY) {
                        // Decrypted but not appended while both stores report healthy is treated
                        // as a storage failure.
                        if(plaintext != null) {
                            return CircleControlDispatchResult.STORAGE_UNAVAILABLE;
                        }

                        // The epoch is known locally, so a message that still cannot be opened is rejected
                        CircleStateStore state = this.stateStore;
                        // Known means the record has both a manifest and a secret for the
                        // message's epoch.
                        boolean epochKnown = false;
                        synchronized(state) {
                            if(state.health == CircleStateStoreHealth.HEALTHY) {
                                CircleRecord record = (CircleRecord)state.circles.get(message.circleId);
                                if(record != null
                                        && record.manifests.get(message.epoch) != null
                                        && record.secrets.get(message.epoch) != null
                                ) {
                                    epochKnown = true;
                                }
                            }
                        }

                        // With the epoch data present, failed decryption is final; without it the
                        // message is queued so a later retry can try again once both exist.
                        if(epochKnown) {
                            return CircleControlDispatchResult.REJECTED;
                        } else {
                            return CircleControlDispatchResult.QUEUED;
                        }
                    }
                }

                // Any unhealthy state or content store ends here.
                return CircleControlDispatchResult.STORAGE_UNAVAILABLE;
            }
            // Ordinal 7 is an epoch key request.
            case 7:
                return this.handleEpochKeyRequest(peerHex, receivedAtMs, encodedMessage);
            default:
                throw new ExhaustiveBranchException(0);
        }
    }

    @SneakyThrows
    public final synchronized CircleControlDispatchResult receive(
            String peerHex,
            long receivedAtMs,
            byte[] encodedMessage
    ) {
        CircleControlInbox inbox = this.inbox;
        CircleControlInboxHealth inboxHealth;
        synchronized(inbox) {
            inboxHealth = inbox.health;
        }
        if(inboxHealth == CircleControlInboxHealth.HEALTHY
                && this.stateStore.getHealth() == CircleStateStoreHealth.HEALTHY
        ) {
            CircleIndexEnvelopeStore envelopeIndex = this.envelopeIndex;
            CircleIndexEnvelopeStoreHealth indexHealth;
            synchronized(envelopeIndex) {
                indexHealth = (CircleIndexEnvelopeStoreHealth)envelopeIndex.health;
            }
            if(indexHealth == CircleIndexEnvelopeStoreHealth.HEALTHY) {
                CircleContentEnvelopeStore contentStore = this.contentStore;
                CircleContentEnvelopeStoreHealth contentHealth;
                if(contentStore != null) {
                    synchronized(contentStore) {
                        contentHealth = (CircleContentEnvelopeStoreHealth)contentStore.health;
                    }
                } else {
                    contentHealth = null;
                }
                // A null health, meaning no content store, passes this check.
                if(contentHealth != CircleContentEnvelopeStoreHealth.CORRUPT_OR_UNAVAILABLE) {
                    CircleTransport transport = CircleCodec.decodeTransport(encodedMessage);
                    // Only an undecodable outer transport is rejected at this level; payload
                    // problems are decided by dispatch.
                    if(transport == null) {
                        return CircleControlDispatchResult.REJECTED;
                    } else {
                        CircleControlDispatchResult result = this.dispatch(
                                transport.kind, transport.getPayload(), peerHex, receivedAtMs
                        );
                        if(result == CircleControlDispatchResult.QUEUED) {
                            // Branches on the enqueue result's ordinal: 0 and 1 proceed to a
                            // retry, 2 and 3 report STORAGE_UNAVAILABLE, anything else throws.
                            switch(this.inbox.enqueue(peerHex, receivedAtMs, encodedMessage).ordinal()) {
                                case 0:
                                case 1:
                                    // The retry uses receivedAtMs as its clock and also replays
                                    // the entry just added.
                                    this.retryPending(receivedAtMs);
                                    // The new entry is found by the string form of SHA-256 over
                                    // the whole encoded transport, compared with each entry's
                                    // controlId.
                                    byte[] digest = MessageDigest.getInstance("SHA-256").digest(encodedMessage);
                                    String controlId = ByteArrays.joinToString(digest, new ItemMapper(23));
                                    ArrayList entries = this.inbox.copyEntries();
                                    // Still queued if the retry did not consume the new entry
                                    for(Object entry : entries) {
                                        if(Objects.equals(((CircleControlEntry)entry).controlId, controlId)) {
                                            return CircleControlDispatchResult.QUEUED;
                                        }
                                    }

                                    // No entry with that id remains, so the retry consumed it and
                                    // the message is reported as APPLIED.
                                    return CircleControlDispatchResult.APPLIED;
                                case 2:
                                case 3:
                                    return CircleControlDispatchResult.STORAGE_UNAVAILABLE;
                                default:
                                    throw new ExhaustiveBranchException(0);
                            }
                        } else {
                            // Only applied manifests and epoch keys start a retry here; other
                            // applied kinds, rejections and storage failures return directly.
                            if(result == CircleControlDispatchResult.APPLIED
                                    && SetFactory.setOf(
                                            new CircleTransportKind[]{
                                                    CircleTransportKind.MANIFEST, CircleTransportKind.EPOCH_KEY
                                            }
                                    ).contains(transport.kind)
                            ) {
                                this.retryPending(receivedAtMs);
                            }

                            return result;
                        }
                    }
                }
            }
        }

        // Reached when any required store is unhealthy.
        return CircleControlDispatchResult.STORAGE_UNAVAILABLE;
    }

    /**
     * Replays inbox entries and returns how many were removed. Passes run in order: non-manifest
     * entries outside skippedKinds, repeated join assembly from pending receipts, all entries
     * outside skippedKinds including manifests, then epoch key requests. If the third pass removed
     * a manifest the method recurses and adds that count. Synchronized on this, so it cannot
     * interleave with receive.
     */
    @SneakyThrows
    public final synchronized int retryPending(long timestamp) {
        ArrayList entries = this.inbox.copyEntries();
        int retried = 0;

        for(Object entry : entries) {
            CircleControlEntry control = (CircleControlEntry)entry;
            CircleTransport transport = CircleCodec.decodeTransport(control.encodedMessage);
            // Manifests wait for the third pass, which runs after the join loop.
            if(transport != null && !skippedKinds.contains(transport.kind)
                    && transport.kind != CircleTransportKind.MANIFEST
            ) {
                CircleControlDispatchResult outcome = this.dispatch(
                        transport.kind, transport.getPayload(), control.peerHex, timestamp
                );
                // Outcome ordinals 0 and 2 remove the entry and count it only if removal
                // succeeded; ordinal 1 keeps it queued.
                switch(outcome.ordinal()) {
                    case 0:
                    case 2:
                        if(this.inbox.remove(control.controlId)) {
                            ++retried;
                        }
                    case 1:
                    default:
                        break;
                }
            }
        }

        // Complete joins whose receipt, invite, request and manifest are all pending
        int progress;
        // Each round rebuilds its view from a fresh inbox snapshot, so entries removed in one
        // round are absent from the next; the loop stops after a round with no commit.
        do {
            ArrayList pending = this.inbox.copyEntries();
            ArrayList triples = new ArrayList();
            for(Object candidateObj : pending) {
                CircleControlEntry candidate = (CircleControlEntry)candidateObj;
                CircleTransport transport = CircleCodec.decodeTransport(candidate.encodedMessage);
                PeerTriple triple = null;
                if(transport != null) {
                    triple = new PeerTriple(candidate, transport.kind, transport.getPayload());
                }

                if(triple != null) {
                    triples.add(triple);
                }
            }

            // Capacity is derived from the triple count and never drops below 16.
            int mapCapacity = MapUtils.mapCapacity(CollectionUtils.sizeOrDefault(triples, 10));
            if(mapCapacity < 16) {
                mapCapacity = 16;
            }
            // Pending entries keyed by the hex SHA-256 of their payload
            LinkedHashMap idByHash = new LinkedHashMap(mapCapacity);
            // A later entry with an identical payload replaces an earlier one under the same key.
            for(Object elem : triples) {
                byte[] hashPayload = (byte[])((PeerTriple)elem).payload;
                byte[] hashBytes = MessageDigest.getInstance("SHA-256").digest(hashPayload);
                String key = ByteArrays.joinToString(hashBytes, new ItemMapper(23));
                idByHash.put(key, elem);
            }

            progress = 0;
            for(Object elem : triples) {
                PeerTriple entryTriple = (PeerTriple)elem;
                CircleControlEntry receiptEntry = (CircleControlEntry)entryTriple.entry;
                CircleTransportKind kind = (CircleTransportKind)entryTriple.kind;
                byte[] payload = (byte[])entryTriple.payload;
                // Only receipts drive a join; each names its invite, request and manifest by
                // payload hash.
                if(kind != CircleTransportKind.JOIN_RECEIPT) {
                    continue;
                }
                CircleJoinAccept receipt = CircleCodec.decodeJoinReceipt(payload);
                if(receipt == null) {
                    continue;
                }
                PeerTriple invite = (PeerTriple)idByHash.get(
                        ByteArrays.joinToString(receipt.getOfferHash(), new ItemMapper(23))
                );
                if(invite == null) {
                    continue;
                }
                PeerTriple request = (PeerTriple)idByHash.get(
                        ByteArrays.joinToString(receipt.getAcceptHash(), new ItemMapper(23))
                );
                if(request == null) {
                    continue;
                }
                PeerTriple manifestEntry = (PeerTriple)idByHash.get(
                        ByteArrays.joinToString(receipt.getStateHash(), new ItemMapper(23))
                );
                // For example, a receipt whose offer, accept and state hashes hit an INVITE, a
                // JOIN_REQUEST and a MANIFEST entry proceeds; if the state hash points at an
                // EPOCH_KEY entry the receipt is skipped.
                if(manifestEntry == null
                        || invite.kind != CircleTransportKind.INVITE
                        || request.kind != CircleTransportKind.JOIN_REQUEST
                        || manifestEntry.kind != CircleTransportKind.MANIFEST
                ) {
                    continue;
                }
                CircleJoinOffer offer = CircleCodec.decodeRecord((byte[])invite.payload);
                if(offer == null) {
                    continue;
                }
                CircleJoinRequest joinRequest = CircleCodec.decodeJoinRequest((byte[])request.payload);
                if(joinRequest == null) {
                    continue;
                }
                CircleManifest managedManifest = CircleCodec.decodeManifest((byte[])manifestEntry.payload);
                if(managedManifest == null) {
                    continue;
                }
                // commitJoin uses the receipt's acceptedAt as its time. Ordinals 0 and 1 remove
                // all four entries, 2 skips this receipt, 3 aborts the whole retry with the count
                // so far.
                switch(this.stateStore.commitJoin(offer, joinRequest, receipt, managedManifest, receipt.acceptedAt).ordinal()) {
                    case 0:
                    case 1:
                        Set handledIds = SetFactory.setOf(
                                new String[]{
                                        receiptEntry.controlId,
                                        ((CircleControlEntry)invite.entry).controlId,
                                        ((CircleControlEntry)request.entry).controlId,
                                        ((CircleControlEntry)manifestEntry.entry).controlId
                                }
                        );
                        // If the removal fails the method stops and returns the count so far.
                        if(!this.inbox.removeAll(handledIds)) {
                            return retried;
                        }

                        // handledIds is a set, so the count grows by its number of distinct ids,
                        // four when all entries differ.
                        retried += handledIds.size();
                        // Marks the round as productive so the do-while scans again; this for loop
                        // continues over the current snapshot.
                        progress = 1;
                        break;
                    case 2:
                        continue;
                    case 3:
                        return retried;
                    default:
                        throw new ExhaustiveBranchException(0);
                }
            }
        } while(progress != 0);

        // Third pass: like the first but including manifests, now that joins may have created
        // circles.
        ArrayList entries3 = this.inbox.copyEntries();
        boolean manifestAdvanced = false;

        for(Object entry : entries3) {
            CircleControlEntry control = (CircleControlEntry) entry;
            CircleTransport transport = CircleCodec.decodeTransport(control.encodedMessage);
            if(transport != null && !skippedKinds.contains(transport.kind)) {
                CircleControlDispatchResult outcome = this.dispatch(
                        transport.kind, transport.getPayload(), control.peerHex, timestamp
                );
                switch(outcome.ordinal()) {
                    case 0:
                    case 2:
                        if(this.inbox.remove(control.controlId)) {
                            ++retried;
                            // A removed manifest sets the flag that triggers the recursive retry
                            // at the end.
                            if(transport.kind == CircleTransportKind.MANIFEST) {
                                manifestAdvanced = true;
                            }
                        }
                    case 1:
                    default:
                        break;
                }
            }
        }

        // Fourth pass over a fresh snapshot sends epoch key requests straight to
        // handleEpochKeyRequest.
        ArrayList entries2 = this.inbox.copyEntries();

        for(Object entry : entries2) {
            CircleControlEntry control = (CircleControlEntry) entry;
            CircleTransport transport = CircleCodec.decodeTransport(control.encodedMessage);
            if(transport != null && transport.kind == CircleTransportKind.EPOCH_KEY_REQUEST) {
                byte[] requestPayload = transport.getPayload();
                CircleControlDispatchResult outcome = this.handleEpochKeyRequest(
                        control.peerHex, timestamp, requestPayload
                );
                // Outcome ordinal 1 keeps the entry unless optionalVerifier accepts the decoded
                // request; ordinal 2 removes it; any other ordinal leaves it.
                switch(outcome.ordinal()) {
                    case 1:
                        CircleCommit commit = CircleCodec.decodeSignedRecord(requestPayload);
                        if(commit == null) {
                            break;
                        }

                        TrustBridgeFunction commitVerifier = this.optionalVerifier;
                        // The callback gets the entry's controlId, its peer and the decoded
                        // request; a null verifier counts as false.
                        boolean valid = commitVerifier != null ? ((Boolean)commitVerifier.invoke(control.controlId, control.peerHex, commit)).booleanValue() : false;
                        if(valid && this.inbox.remove(control.controlId)) {
                            ++retried;
                        }
                        break;
                    case 2:
                        if(this.inbox.remove(control.controlId)) {
                            ++retried;
                        }
                }
            }
        }

        // Recursion happens only when this run removed a manifest, and repeats every pass.
        if(manifestAdvanced) {
            retried += this.retryPending(timestamp);
        }

        return retried;
    }

    /**
     * Tries to import a circle from one manifest and one sealed epoch-key envelope tied to
     * peerHex. A non-null argument is the only candidate of its kind, and any null argument is
     * replaced by that peer's pending MANIFEST or EPOCH_KEY entries. The first pair that matches,
     * is signed by an owner or admin with a device whose noise key string equals peerHex, and
     * imports successfully has its inbox entries removed and returns true.
     */
    public final boolean tryCompleteHandshake(
            CircleManifest manifest,
            SealedEnvelope envelope,
            String peerHex
    ) throws NoSuchAlgorithmException {
        CircleControlInbox circleControlInbox = this.inbox;
        ArrayList entries = circleControlInbox.copyEntries();
        ArrayList peerEntries = new ArrayList();

        for(Object entry : entries) {
            CircleControlEntry c = (CircleControlEntry) entry;
            if(Objects.equals(c.peerHex, peerHex)) {
                peerEntries.add(entry);
            }
        }

        // Entries whose transport does not decode are left out.
        ArrayList triples = new ArrayList();

        for(Object entry : peerEntries) {
            CircleControlEntry control = (CircleControlEntry) entry;
            CircleTransport transport = CircleCodec.decodeTransport(control.encodedMessage);
            PeerTriple trip = transport != null
                    ? new PeerTriple(control, transport.kind, transport.getPayload())
                    : null;
            if(trip != null) {
                triples.add(trip);
            }
        }

        List manifestEntries;
        if(manifest != null) {
            // A null entry marks the argument-supplied manifest, so nothing is removed from the
            // inbox for it later.
            manifestEntries = ListUtils.listOf(new Pair(null, manifest));
        } else {
            ArrayList boundManifests = new ArrayList();

            for(Object entry : triples) {
                PeerTriple trip = (PeerTriple)entry;
                CircleControlEntry control = (CircleControlEntry)trip.entry;
                CircleTransportKind kind = (CircleTransportKind)trip.kind;
                byte[] payload = (byte[])trip.payload;
                Pair manifestPair = null;
                if(kind == CircleTransportKind.MANIFEST) {
                    CircleManifest m = CircleCodec.decodeManifest(payload);
                    if(m != null) {
                        manifestPair = new Pair(control, m);
                    }
                }
                if(manifestPair != null) {
                    boundManifests.add(manifestPair);
                }
            }
            manifestEntries = boundManifests;
        }

        List envelopeEntries;
        if(envelope != null) {
            envelopeEntries = ListUtils.listOf(new Pair(null, envelope));
        } else {
            ArrayList boundEnvelopes = new ArrayList();
            for(Object entry : triples) {
                PeerTriple trip = (PeerTriple)entry;
                CircleControlEntry control = (CircleControlEntry)trip.entry;
                CircleTransportKind kind = (CircleTransportKind)trip.kind;
                byte[] payload = (byte[])trip.payload;
                Pair envelopePair = null;
                if(kind == CircleTransportKind.EPOCH_KEY) {
                    SealedEnvelope e = CircleCodec.decodeSignedEnvelope(payload);
                    if(e != null) {
                        envelopePair = new Pair(control, e);
                    }
                }
                if(envelopePair != null) {
                    boundEnvelopes.add(envelopePair);
                }
            }
            envelopeEntries = boundEnvelopes;
        }

        for(Object manifestObj : manifestEntries) {
            Pair manPair = (Pair)manifestObj;
            for(Object envObj : envelopeEntries) {
                Pair envPair = (Pair)envObj;
                CircleManifest pairedManifest = (CircleManifest)manPair.second;
                SealedEnvelope pairedEnv = (SealedEnvelope)envPair.second;

                // Candidates must share circle id and epoch, and the envelope's manifestHash must
                // equal SHA-256 of the signed manifest encoding.
                if(!pairedManifest.circleId.equals(pairedEnv.circleId)
                        || pairedManifest.epoch != pairedEnv.epoch) {
                    continue;
                }

                byte[] pairedHash = pairedEnv.manifestHash;
                byte[] envManifestHash = Arrays.copyOf(pairedHash, pairedHash.length);
                byte[] signedManifest = CircleCodec.encodeSignedManifest(pairedManifest);
                byte[] manifestBytes = MessageDigest.getInstance("SHA-256").digest(signedManifest);
                if(!Arrays.equals(envManifestHash, manifestBytes)) {
                    continue;
                }

                // Only an owner or admin of the circle may hand out the epoch key
                CircleMember author = pairedManifest.findMember(pairedManifest.signerId);
                if(author == null) {
                    continue;
                }
                if(!SetFactory.setOf(new CircleRole[]{CircleRole.OWNER, CircleRole.ADMIN}).contains(author.role)) {
                    continue;
                }
                // A signer without devices cannot match peerHex.
                if(author.devices.isEmpty()) {
                    continue;
                }

                for(Object deviceObj : author.devices) {
                    DeviceKeys device = (DeviceKeys) deviceObj;
                    byte[] noiseKey = device.getNoiseKey();
                    // The peer sending these entries must be one of the signer's own devices.
                    if(!Objects.equals(this.hexEncoder.apply(noiseKey), peerHex)) {
                        continue;
                    }

                    // The key bytes are wiped right after the import, whether it succeeds or
                    // throws.
                    byte[] staticKey = (byte[]) this.staticKeyProvider.invoke();
                    boolean imported;
                    try {
                        imported = this.stateStore.importEnvelope(
                                pairedManifest, pairedEnv, (CircleId) this.keyProvider.invoke(), staticKey
                        );
                    } finally {
                        ByteArrays.wipe(staticKey);
                    }
                    // A failed import ends this device loop, and the search moves on to the next
                    // envelope candidate.
                    if(!imported) {
                        break;
                    }

                    // Entries are removed only after a successful import; the results of remove
                    // are not checked.
                    CircleControlEntry manifestEntry = (CircleControlEntry)manPair.first;
                    if(manifestEntry != null) {
                        circleControlInbox.remove(manifestEntry.controlId);
                    }

                    CircleControlEntry envelopeEntry = (CircleControlEntry)envPair.first;
                    if(envelopeEntry != null) {
                        circleControlInbox.remove(envelopeEntry.controlId);
                    }

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Validates a signed epoch key request against the latest local manifest. An unknown circle or
     * a future epoch is queued so it can be checked again later. Any failed check returns
     * REJECTED; a valid request returns QUEUED only when peerHex equals the noise-key string of
     * the signing device, so this method never returns APPLIED.
     */
    public final CircleControlDispatchResult handleEpochKeyRequest(
            String peerHex,
            long receivedAtMs,
            byte[] encodedMessage
    ) {
        CircleCommit request = CircleCodec.decodeSignedRecord(encodedMessage);
        if(request == null) {
            return CircleControlDispatchResult.REJECTED;
        }
        CircleStateStore store = this.stateStore;
        CircleId2 circleId = request.circleId;
        CircleManifest manifest = store.latestManifest(circleId);
        if(manifest == null) {
            return CircleControlDispatchResult.QUEUED;
        }
        long requestedEpoch = request.epoch;
        long currentEpoch = manifest.epoch;
        // For example, a request for epoch 5 while epoch 4 is current is queued; one for epoch 3
        // is rejected as WRONG_EPOCH below.
        if(requestedEpoch > currentEpoch) {
            return CircleControlDispatchResult.QUEUED;
        }

        TrustBridgeFunction verifySignature = this.signatureVerifier;
        // Compares the request's circle id with the id of the manifest returned for it.
        boolean sameCircle = circleId.equals(manifest.circleId);
        DeviceId deviceId = request.signerKey;
        CircleId author = request.authorDevice;
        CircleEpochKeyRequestResult validity;
        if(!sameCircle) {
            validity = CircleEpochKeyRequestResult.WRONG_CIRCLE;
        } else if(requestedEpoch != currentEpoch) {
            validity = CircleEpochKeyRequestResult.WRONG_EPOCH;
        } else {
            // The request must carry the hash of exactly the current signed manifest.
            byte[] requestHash = request.hash;
            byte[] requestHashCopy = Arrays.copyOf(requestHash, requestHash.length);
            if(!Arrays.equals(requestHashCopy, CircleStateStore.sha256(CircleCodec.encodeSignedManifest(manifest)))) {
                validity = CircleEpochKeyRequestResult.BAD_MANIFEST_HASH;
            } else {
                CircleMember member = manifest.findMember(author);
                if(member != null) {
                    // The signing device must be listed under the member named as the request's
                    // author.
                    DeviceKeys signer = null;
                    for(Object device : member.devices) {
                        if(((DeviceKeys)device).deviceId.equals(deviceId)) {
                            signer = (DeviceKeys)device;
                            break;
                        }
                    }
                    if(signer == null) {
                        validity = CircleEpochKeyRequestResult.UNKNOWN_DEVICE;
                    } else {
                        // With receivedAtMs 1,000,000,000, a createdAt of 1,000,200,000 (200 s
                        // ahead) passes and 1,000,400,000 (400 s ahead) is EXPIRED; 700,000,000 is
                        // 300,000,000 ms old, inside 604,800,000, but must also be at or after the
                        // manifest's createdAt.
                        long createdAt = request.createdAt;
                        // Not older than the manifest, at most 5 minutes ahead and 7 days old
                        if(createdAt >= manifest.createdAt && createdAt <= receivedAtMs + 300000L && receivedAtMs - createdAt <= 604800000L) {
                            byte[] signingKey = signer.getSigningKey();
                            // The signature is checked over the request encoded with the false
                            // flag, using a copy of the signature bytes.
                            byte[] signedBytes = CircleCodec.encodeCommit(request, false);
                            byte[] signature = request.signature;
                            byte[] signatureCopy = Arrays.copyOf(signature, signature.length);
                            validity = !((Boolean)verifySignature.invoke(signingKey, signedBytes, signatureCopy)).booleanValue()
                                    ? CircleEpochKeyRequestResult.BAD_SIGNATURE
                                    : CircleEpochKeyRequestResult.ALLOWED;
                        } else {
                            validity = CircleEpochKeyRequestResult.EXPIRED;
                        }
                    }
                } else {
                    validity = CircleEpochKeyRequestResult.UNKNOWN_MEMBER;
                }
            }
        }

        // The detailed reasons stay internal; every result other than ALLOWED becomes REJECTED.
        if(validity != CircleEpochKeyRequestResult.ALLOWED) {
            return CircleControlDispatchResult.REJECTED;
        }

        // A valid request is only queued when it comes from the requesting device itself
        CircleMember member = manifest.findMember(author);
        // Looks up the signing device again to tie the request to the transport peer.
        if(member != null) {
            Iterable devices = member.devices;
            if(devices != null) {
                DeviceKeys signer = null;
                for(Object device : devices) {
                    if(((DeviceKeys)device).deviceId.equals(deviceId)) {
                        signer = (DeviceKeys)device;
                        break;
                    }
                }
                if(signer != null) {
                    byte[] noiseKey = signer.getNoiseKey();
                    String signerPeerHex = (String)this.hexEncoder.apply(noiseKey);
                    // A null string from the encoder rejects the request.
                    if(signerPeerHex == null) {
                        return CircleControlDispatchResult.REJECTED;
                    }
                    // Valid and sent by the signer's own device, so it is kept in the inbox.
                    if(signerPeerHex.equals(peerHex)) {
                        return CircleControlDispatchResult.QUEUED;
                    }
                    return CircleControlDispatchResult.REJECTED;
                }
            }
        }
        // A missing member, device list or device also rejects.
        return CircleControlDispatchResult.REJECTED;
    }

}
