/*
 * Runs the invite and join flow for circles. On the inviter side, createInvite checks that the
 * local identity owns the circle and signs a join offer. It packs that offer and a mesh pairing
 * code into a hex QR text and stores the invite, rotating the epoch first when an invite for the
 * circle is already active. On the joining side, parseQrInvite checks a scanned QR against a
 * nearby peer and the offer's signature, and enrollCircle then sends a signed join request. Back
 * on the inviter, collectPendingJoins pairs received INVITE and JOIN_REQUEST records by the
 * SHA-256 of the signed offer record. rotateEpoch publishes a new manifest and seals a fresh epoch
 * key to every other device.
 */
package app.circle.envelope;

import app.galrabex.CharUtil;

import app.renbero.internal.ListUtils;

import app.renbero.ui.ItemMapper;

import app.circle.CircleCodec;
import app.circle.CircleId;
import app.circle.CircleJoinOffer;
import app.circle.CircleJoinRequest;
import app.circle.CircleManifest;
import app.circle.CircleMember;
import app.circle.CircleTransport;
import app.circle.DeviceKeys;
import app.circle.NameTypePair;
import app.circle.CircleId2;
import app.circle.SealedEnvelope;

import app.renbero.circle.ActiveCircleInviteStatus;
import app.renbero.circle.ActiveCircleInviteStoreHealth;
import app.renbero.circle.CircleControlDispatchResult;
import app.renbero.circle.CircleEnrollmentResult;
import app.renbero.crypto.Ed25519Keys;
import app.renbero.crypto.IdentityKeys;
import app.renbero.crypto.noise.NoiseCrypto;
import app.renbero.dedup.TrustBridgeFunction;
import app.renbero.delivery2.PairingCandidate;
import app.renbero.delivery2.PairingOffer;
import app.renbero.mesh.MeshNode;
import app.renbero.mesh.PairingReadiness;
import app.renbero.regex.StringEncoding;
import app.renbero.regex.StringUtils;
import app.renbero.shared.circle.CircleJoinResult;
import app.renbero.shared.circle.CircleRole;
import app.renbero.shared.circle.CircleTransportKind;
import app.renbero.shared.trust.PairingCapability;
import app.renbero.sync.ReceiverFunctionAdapter;
import app.pairing.ViewHost;
import dallavex.CertCodec;
import dallavex.CirclePublicKey;
import dallavex.PairingCode;

import builders.ByteList;

import collections.ByteArrays;
import collections.CollectionUtils;
import collections.IterableUtils;
import collections.MapUtils;
import collections.SetUtils;

import kotlin.jvm.internal.Intrinsics;

import strings.Concat;

import tuples.PeerTriple;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CircleInviteService {

    /**
     * Domain prefix hashed ahead of the two public keys in localDeviceId, so the device id is a
     * hash of this exact labelled input and not of the bare keys.
     */
    public static final byte[] DEVICE_SERIAL_DOMAIN = StringEncoding.toBytes("RenbeRo device serial v1\0");

    public final IdentityKeys identityKeys;
    public final MeshNode mesh;
    public final CircleStateStore circleStore;
    /**
     * Records control payloads locally before enrollCircle sends them over the mesh; both
     * dispatches must be accepted before anything is sent.
     */
    public final ManifestEntryItem controlDispatcher;
    public final CircleControlInbox inbox;
    /**
     * Receives one trackEpochKey call per sealed epoch-key message that rotateEpoch hands to the
     * mesh and gets a message id back for.
     */
    public final CircleDeliveryTracker epochKeyStore;
    /**
     * Used as a lock around reads of its health and invite map, and around the replace-and-persist
     * step in createInvite.
     */
    public final CircleInviteStore inviteStore;

    public CircleInviteService(
        IdentityKeys identityKeys,
        MeshNode mesh,
        CircleStateStore circleStore,
        ManifestEntryItem controlDispatcher,
        CircleControlInbox inbox,
        CircleDeliveryTracker epochKeyStore,
        CircleInviteStore inviteStore) {
        this.identityKeys = identityKeys;
        this.mesh = mesh;
        this.circleStore = circleStore;
        this.controlDispatcher = controlDispatcher;
        this.inbox = inbox;
        this.epochKeyStore = epochKeyStore;
        this.inviteStore = inviteStore;
    }

    /**
     * Returns null for every refusal, including an unhealthy store, a missing manifest, a caller
     * that is not the owner and signer, a role other than ADMIN or MEMBER, the local device not
     * listed, a failed rotation, and a failed capacity check or persist. A malformed pairing code
     * or an oversized payload throws instead of returning null.
     */
    public final CircleInvite createInvite(CircleId2 circleId, CircleRole role, long now) {
        Intrinsics.checkNotNullParameter(circleId, "circleId");
        Intrinsics.checkNotNullParameter(role, "role");
        CircleInviteStore healthStore = this.inviteStore;
        ActiveCircleInviteStoreHealth health;
        // Health is read under the store's monitor, and it is checked again under the same monitor
        // just before the write below.
        synchronized (healthStore) {
            health = healthStore.health;
        }
        if (health != ActiveCircleInviteStoreHealth.HEALTHY) return null;
        if (!"".equals(StringUtils.trim("").toString()) || StringEncoding.toBytes("").length > 48) return null;
        CircleManifest manifest = this.circleStore.latestManifest(circleId);
        if (manifest == null) return null;
        CircleId rootId = localRootIdentity();
        CircleMember member = manifest.findMember(rootId);
        if (member == null) return null;
        // The manifest must be signed by the local root identity, and that identity must also hold
        // OWNER in it.
        if (!manifest.signerId.equals(rootId) || member.role != CircleRole.OWNER) return null;
        if (SetUtils.setOf(new CircleRole[]{CircleRole.ADMIN, CircleRole.MEMBER}).contains(role)) {
            CirclePublicKey localDeviceId = localDeviceId();
            List<DeviceKeys> devices = member.devices;
            // Only an owner whose manifest entry lists this device may issue invites.
            boolean hasLocalDevice = false;
            Iterator<DeviceKeys> iterator = devices.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().deviceId.equals(localDeviceId)) {
                    hasLocalDevice = true;
                    break;
                }
            }
            if (!hasLocalDevice) return null;
            // A circle can have at most one active invite. If one exists, the epoch is advanced
            // first, the old invite is revoked, and the whole method runs again against the
            // rotated manifest.
            List<CircleInvite> activeInvites = this.inviteStore.findActiveInvites(now, new CircleEpochFunction(this, 2));
            CircleInvite existing = null;
            for (CircleInvite invite : activeInvites) {
                if (Intrinsics.areEqual(invite.circleId, circleId)) {
                    existing = invite;
                    break;
                }
            }
            if (existing != null) {
                boolean rotated = rotateEpoch(circleId, now);
                if (!rotated) return null;
                this.inviteStore.updateStatus(existing.id, ActiveCircleInviteStatus.REVOKED);
                // The retry starts from the top, so it re-reads the latest manifest and re-runs
                // every check against the new epoch.
                return this.createInvite(circleId, role, now);
            }
            long epoch = manifest.epoch;
            // Binds the offer to the exact manifest it was issued against, by hashing the
            // manifest's signed encoding.
            byte[] previousManifestHash = sha256(CircleCodec.encodeSignedManifest(manifest));
            // A 16-byte random challenge is carried into the offer, and the joiner copies it back
            // into its join request.
            byte[] challenge = NoiseCrypto.INSTANCE.secureRandomBytes(16);
            long validFrom = now;
            // The offer stays valid for 300000 ms after now, that is five minutes. parseQrInvite
            // compares these bounds against System.currentTimeMillis.
            long validUntil = 300000L + now;
            // The first offer has an empty signature. It is encoded without its signature and
            // signed, then rebuilt below with the same fields and the resulting signature.
            CircleJoinOffer stubOffer = new CircleJoinOffer(
                circleId,
                epoch,
                previousManifestHash,
                rootId,
                localDeviceId,
                role,
                validFrom,
                validUntil,
                challenge,
                new byte[0]
            );
            byte[] offerHash = Arrays.copyOf(stubOffer.offerHash, stubOffer.offerHash.length);
            byte[] easChallenge = Arrays.copyOf(stubOffer.challenge, stubOffer.challenge.length);
            // The identity key signs the record body encoded with the false flag. parseQrInvite
            // verifies exactly this encoding against the inviter's pairing-code signing key.
            byte[] sig = this.identityKeys.signWithIdentity(CircleCodec.encodeRecordBody(stubOffer, false));
            CircleJoinOffer offer = new CircleJoinOffer(
                circleId,
                epoch,
                offerHash,
                rootId,
                localDeviceId,
                role,
                validFrom,
                validUntil,
                easChallenge,
                sig
            );
            // The mesh pairing offer supplies the pairing code that goes inside the QR and the
            // display code that is kept on the invite.
            PairingOffer pairingOffer = this.mesh.createPairingOffer(now);
            String canonicalPairing = pairingOffer.pairingCode;
            if (CertCodec.parse(canonicalPairing) == null) {
                throw new IllegalArgumentException("canonical pairing code required");
            }
            byte[] pairingUtf8 = StringEncoding.toBytes(canonicalPairing);
            byte[] offerRecord = CircleCodec.encodeSignedRecord(offer);
            // Each length must be between 1 and 1024 bytes so it fits the 16-bit length prefix
            // written below. For example, a 40-byte pairing code and a 300-byte record give a body
            // of 2+40+2+300 bytes after the prefix.
            boolean valid1 = pairingUtf8.length >= 1 && pairingUtf8.length < 1025;
            if (!valid1) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            boolean valid2 = offerRecord.length >= 1 && offerRecord.length < 1025;
            if (!valid2) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            // QR payload: prefix, then length-prefixed pairing code and signed offer record.
            ByteList output = new ByteList(8 + pairingUtf8.length + offerRecord.length);
            output.addAll(ByteArrays.asList(CircleCodec.PREFIX_CQR));
            CircleCodec.writeUint16(output, pairingUtf8.length);
            output.addAll(ByteArrays.asList(pairingUtf8));
            CircleCodec.writeUint16(output, offerRecord.length);
            output.addAll(ByteArrays.asList(offerRecord));
            byte[] blob = CollectionUtils.toByteArray(ListUtils.build(output));
            // Each byte becomes two hex characters: b & 0xFF turns byte -1 into 255, which gives
            // "ff", and 10 gives "a", which is padded to two characters.
            StringBuilder hexBuilder = new StringBuilder(blob.length * 2);
            for (byte b : blob) {
                int value = b & 0xFF;
                CharUtil.checkRadix(16);
                String hex = Integer.toString(value, 16);
                Intrinsics.checkNotNullExpressionValue(hex, "toString(...)");
                hexBuilder.append(StringUtils.padStart(2, hex));
            }
            String qrText = Concat.concat("renbero:circle:v1:", hexBuilder.toString());
            CircleInvite invite = new CircleInvite(
                ByteArrays.joinToString(sha256(CircleCodec.encodeSignedRecord(offer)), new ItemMapper(28)),
                circleId,
                manifest.epoch,
                qrText,
                pairingOffer.displayCode,
                "",
                manifest.members.size(),
                offer.validFrom,
                offer.validUntil,
                true,
                ActiveCircleInviteStatus.ACTIVE
            );
            CircleInviteStore store = this.inviteStore;
            // Everything from the second health check to the map swap happens under one lock, so
            // concurrent invite creation cannot interleave its revoke and insert steps.
            synchronized (store) {
                if (store.health != ActiveCircleInviteStoreHealth.HEALTHY || !CircleInviteStore.isValid(invite)) {
                    return null;
                }
                // The changes are made on a copy. store.invites is replaced only after persist
                // succeeds, so a failed write leaves the in-memory map unchanged.
                LinkedHashMap<String, CircleInvite> updated = new LinkedHashMap<>(store.invites);
                // Any other active invite for the same circle is revoked by the new one.
                ArrayList<Map.Entry<String, CircleInvite>> superseded = new ArrayList<>();
                for (Map.Entry<String, CircleInvite> entry : updated.entrySet()) {
                    CircleInvite value = entry.getValue();
                    if (Intrinsics.areEqual(value.circleId, invite.circleId) && !Intrinsics.areEqual(value.id, invite.id)
                            && value.status == ActiveCircleInviteStatus.ACTIVE) {
                        superseded.add(entry);
                    }
                }
                // Superseded entries are collected first and replaced afterwards, which avoids
                // changing the map while it is being iterated.
                for (Map.Entry<String, CircleInvite> entry : superseded) {
                    String key = entry.getKey();
                    CircleInvite value = entry.getValue();
                    Intrinsics.checkNotNull(value);
                    updated.put(key, CircleInvite.copy(value, false, ActiveCircleInviteStatus.REVOKED, 511));
                }
                // A new id is accepted only while the map holds fewer than 32 entries. Replacing
                // an existing id is always allowed. Revoked entries still count towards the limit.
                if (updated.containsKey(invite.id) || updated.size() < 32) {
                    updated.put(invite.id, invite);
                    if (!store.persist(updated)) {
                        return null;
                    }
                    store.invites = updated;
                    return invite;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Only an OWNER or ADMIN of the latest manifest can rotate. The new manifest keeps the same
     * members and increments the epoch by one, chaining to the old manifest through the SHA-256 of
     * its signed encoding. Returns false only when the prerequisites, the manifest wrap or the
     * save fail. Failed sends to other devices still give true.
     */
    public final boolean rotateEpoch(CircleId2 circleId, long now) {
        MeshNode meshNode = this.mesh;
        IdentityKeys identityKeys = this.identityKeys;
        CircleStateStore store = this.circleStore;

        CircleManifest manifest = store.latestManifest(circleId);
        if (manifest == null) return false;
        CircleId rootId = localRootIdentity();
        CircleMember member = manifest.findMember(rootId);
        if (member == null) return false;
        if (SetUtils.setOf(new CircleRole[]{CircleRole.OWNER, CircleRole.ADMIN}).contains(member.role)) {
            long nextEpoch = manifest.epoch + 1L;
            byte[] previousHash = sha256(CircleCodec.encodeSignedManifest(manifest));
            CircleManifest draft = new CircleManifest(
                manifest.circleId, nextEpoch, previousHash, now, rootId, manifest.members, new byte[0]
            );
            // The manifest is signed with the identity key, and the signed manifest is wrapped as
            // a MANIFEST transport; a null wrap aborts before any key material is created.
            CircleManifest signed = CircleCodec.signManifest(draft, new ReceiverFunctionAdapter(1, identityKeys, IdentityKeys.class, "signWithIdentity", "signWithIdentity([B)[B", 0, 25));
            CircleTransport manifestTransport = CircleCodec.fromBytes(CircleTransportKind.MANIFEST, CircleCodec.encodeSignedManifest(signed));
            byte[] manifestWire = manifestTransport != null ? CircleCodec.wrapTransport(manifestTransport) : null;
            if (manifestWire == null) return false;

            CirclePublicKey myDevice = localDeviceId();
            // One fresh 32-byte epoch key is used for every recipient of this epoch. The outer
            // finally wipes it however the block exits.
            byte[] epochKey = NoiseCrypto.INSTANCE.secureRandomBytes(32);
            try {
                byte[] sqtHash = sha256(CircleCodec.encodeSignedManifest(signed));

                CircleId2 circleId2 = signed.circleId;
                ReceiverFunctionAdapter signFn = new ReceiverFunctionAdapter(1, identityKeys, IdentityKeys.class, "signWithIdentity", "signWithIdentity([B)[B", 0, 24);

                // The epoch key is sealed to this device's own static key as well, so the saved
                // manifest has its own envelope and the local node can recover the key.
                SealedEnvelope selfEnvelope = CircleEpochKeyEnvelopeCodec.seal(
                    circleId2, signed.epoch, myDevice, sqtHash, rootId, identityKeys.staticPublicKey(), epochKey, signFn
                );
                byte[] myNoisePriv = identityKeys.staticPrivateKey();

                boolean saved;
                // The static private key is wiped in the finally whether the save succeeds,
                // returns false or throws.
                try {
                    saved = store.saveManifest(signed, selfEnvelope, rootId, myNoisePriv);
                } finally {
                    ByteArrays.wipe(myNoisePriv);
                }
                if (!saved) return false;
                // The invite store hears of the new epoch only after a successful save. Nothing
                // has been sent to peers yet at this point.
                this.inviteStore.onEpochRotated(circleId2, signed.epoch);

                // This loops over the old manifest's members, which is the same member list the
                // new manifest was built from. The local device is skipped.
                Iterator manifestMemberIterator = manifest.members.iterator();
                while (manifestMemberIterator.hasNext()) {
                    CircleMember mem = (CircleMember) manifestMemberIterator.next();
                    for (DeviceKeys device : (List<DeviceKeys>) mem.devices) {
                        if (device.deviceId.equals(myDevice)) continue;

                        byte[] peerId = NoiseCrypto.INSTANCE.peerIdFromStatic(device.getNoiseKey());

                        // Each peer is sent the new manifest as well as a per-device sealed
                        // envelope. The result of the send is ignored.
                        meshNode.sendControl(peerId, manifestWire);

                        ReceiverFunctionAdapter signFnRotate = new ReceiverFunctionAdapter(1, identityKeys, IdentityKeys.class, "signWithIdentity", "signWithIdentity([B)[B", 0, 23);

                        SealedEnvelope envelope = CircleEpochKeyEnvelopeCodec.seal(
                            circleId2, signed.epoch, device.deviceId, sqtHash, rootId, device.getNoiseKey(), epochKey, signFnRotate
                        );
                        byte[] envelopeBytes = CircleCodec.encodeSignedEnvelope(envelope);
                        CircleTransport envTransport = CircleCodec.fromBytes(CircleTransportKind.EPOCH_KEY, envelopeBytes);
                        byte[] epochKeyWire = envTransport != null ? CircleCodec.wrapTransport(envTransport) : null;
                        // A device whose envelope cannot be wrapped is skipped, and the remaining
                        // devices are still processed.
                        if (epochKeyWire == null) continue;

                        byte[] messageId = meshNode.sendSealed(peerId, device.getNoiseKey(), epochKeyWire);
                        // A delivery is tracked only when the mesh returns a message id, keyed by
                        // circle, epoch and the peer id string.
                        if (messageId != null) {
                            CircleDeliveryTracker.trackEpochKey(this.epochKeyStore, circleId2, signed.epoch, ByteArrays.joinToString(peerId, new ItemMapper(28)), messageId);
                        }
                    }
                }
                return true;
            } finally {
                ByteArrays.wipe(epochKey);
            }
        }
        return false;
    }

    /**
     * Reads a snapshot of the control inbox and returns one PendingPair for each join request that
     * meets four conditions. It must reference a received invite by hash, and that invite must not
     * be closed. The request must pass validation against the latest manifest. The invite and the
     * request must both have come from the peer derived from the request's noise key. Entries that
     * fail to decode are dropped silently.
     */
    public final ArrayList collectPendingJoins(long now) {
        List<CircleControlEntry> entries = this.inbox.copyEntries();
        ArrayList<PeerTriple> pendingRequests = new ArrayList<>();
        for (CircleControlEntry entry : entries) {
            CircleTransport transport = CircleCodec.decodeTransport(entry.payload);
            PeerTriple triple = transport != null
                ? new PeerTriple(entry, transport.kind, transport.getPayload())
                : null;
            if (triple != null) {
                pendingRequests.add(triple);
            }
        }

        ArrayList<PeerTriple> inviteRecords = new ArrayList<>();
        for (PeerTriple r : pendingRequests) {
            if (r.second == CircleTransportKind.INVITE) {
                inviteRecords.add(r);
            }
        }

        // The map size comes from the invite count, with a minimum of 16.
        int capacity = MapUtils.mapCapacity(IterableUtils.collectionSizeOrDefault(inviteRecords, 10));
        LinkedHashMap<String, PeerTriple> ridMap = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        for (PeerTriple invite : inviteRecords) {
            // Invites are keyed by the same SHA-256 string as the invite ids in createInvite. A
            // later invite with the same payload replaces an earlier one.
            ridMap.put(ByteArrays.joinToString(sha256((byte[]) invite.third), new ItemMapper(28)), invite);
        }

        ArrayList<PendingPair> matched = new ArrayList<>();
        for (PeerTriple r : pendingRequests) {
            if (r.second != CircleTransportKind.JOIN_REQUEST) continue;
            CircleJoinRequest jr = CircleCodec.decodeSignedW((byte[]) r.third);
            if (jr == null) continue;
            String reqId = ByteArrays.joinToString(jr.getInviteHash(), new ItemMapper(28));
            CircleInviteStore store = this.inviteStore;
            boolean consumed;
            synchronized (store) {
                // A request is skipped when its invite id is stored as CONSUMED, REVOKED or
                // EPOCH_INVALIDATED. An id that is not stored gives a null status, which is not in
                // the set, so the request is still considered.
                Iterable closedStatuses = SetUtils.setOf(new ActiveCircleInviteStatus[]{
                    ActiveCircleInviteStatus.CONSUMED, ActiveCircleInviteStatus.REVOKED, ActiveCircleInviteStatus.EPOCH_INVALIDATED
                });
                CircleInvite stored = (CircleInvite) store.invites.get(reqId);
                consumed = CollectionUtils.contains(closedStatuses, stored != null ? stored.status : null);
            }
            if (consumed) continue;

            PeerTriple inviteMapped = ridMap.get(reqId);
            if (inviteMapped == null) continue;

            CircleJoinOffer offer = CircleCodec.decodeRecord((byte[]) inviteMapped.third);
            if (offer == null) continue;

            CircleManifest manifest = this.circleStore.latestManifest(offer.circleId);
            if (manifest == null) continue;

            ViewHost requestValidator = new ViewHost(
                new ReceiverFunctionAdapter(1, this, CircleInviteService.class, "sha256", "sha256([B)[B", 0, 17),
                new TrustBridgeFunction(3, Ed25519Keys.INSTANCE, Ed25519Keys.class, "verify", "verify([B[B[B)Z", 0, 7)
            );

            // Validation runs against the latest manifest for the offer's circle, using this
            // class's sha256 and Ed25519 verification. Only ALLOWED continues.
            CircleJoinResult result = requestValidator.validate(manifest, offer, jr, now);
            boolean valid = result == CircleJoinResult.ALLOWED;
            if (!valid) continue;

            String derivedSenderPeerId = toIdString(NoiseCrypto.INSTANCE.peerIdFromStatic(jr.getDeviceNoiseKey()));
            boolean sameSender = Intrinsics.areEqual(((CircleControlEntry) r.first).peerHex, derivedSenderPeerId);
            // Both the request entry and the invite entry must come from the peer id derived from
            // the request's device noise key. A request relayed by a different peer is dropped.
            if (!sameSender || !Intrinsics.areEqual(((CircleControlEntry) inviteMapped.first).peerHex, derivedSenderPeerId)) continue;

            String inviteEntryId = ((CircleControlEntry) inviteMapped.first).id;
            String requestEntryId = ((CircleControlEntry) r.first).id;
            // Both payloads are wrapped back into full transport bytes so the pair keeps
            // wire-ready copies. Both already decoded once above, so the non-null checks are
            // expected to hold.
            CircleTransport inviteTransport = CircleCodec.fromBytes(CircleTransportKind.INVITE, (byte[]) inviteMapped.third);
            Intrinsics.checkNotNull(inviteTransport);
            byte[] inviteWire = CircleCodec.wrapTransport(inviteTransport);
            CircleTransport requestTransport = CircleCodec.fromBytes(CircleTransportKind.JOIN_REQUEST, (byte[]) r.third);
            Intrinsics.checkNotNull(requestTransport);
            byte[] requestWire = CircleCodec.wrapTransport(requestTransport);

            PendingPair pair = new PendingPair(
                reqId,
                derivedSenderPeerId,
                offer,
                jr,
                inviteEntryId,
                requestEntryId,
                inviteWire,
                requestWire
            );
            matched.add(pair);
        }

        // Keep the first pair for each request id.
        HashSet<String> seenIds = new HashSet<>();
        // Pairs stay in inbox order. When two requests name the same invite, only the earlier one
        // is kept.
        ArrayList<PendingPair> distinct = new ArrayList<>();
        for (PendingPair pair : matched) {
            if (seenIds.add(pair.id)) {
                distinct.add(pair);
            }
        }
        return distinct;
    }

    /**
     * Derived from the two public keys alone, so it changes only if either key changes. The input
     * is the domain bytes, then the signing key, then the static key, hashed with SHA-256 and cut
     * to the first 16 bytes.
     */
    public final CirclePublicKey localDeviceId() {
        byte[] inputMaterial = ByteArrays.concat(ByteArrays.concat(
            DEVICE_SERIAL_DOMAIN,
            this.identityKeys.signingPublicKey()
        ), this.identityKeys.staticPublicKey());

        byte[] hash = sha256(inputMaterial);
        byte[] truncated = Arrays.copyOf(hash, 16);
        return new CirclePublicKey(truncated);
    }

    public final CircleId localRootIdentity() {
        return new CircleId(this.identityKeys.rootIdentityId());
    }

    /**
     * Runs on the joining device after the user enters the SAS. It checks the SAS for the QR's
     * pairing code with the inviter peer, builds and signs a join request bound to the invite hash
     * and challenge, and records both records through the control dispatcher. It then sends the
     * invite and the request to the inviter over the mesh.
     */
    public static CircleEnrollmentResult enrollCircle(CircleInviteService service, CircleEnrollmentCandidate candidate, String enteredSas) {
        long now = System.currentTimeMillis();
        Intrinsics.checkNotNullParameter(candidate, "candidate");
        Intrinsics.checkNotNullParameter(enteredSas, "enteredSas");
        NameTypePair invite = CircleCodec.parseText(candidate.qrText);
        if (invite == null) {
            return CircleEnrollmentResult.INVALID_QR;
        }
        String pairing = invite.name;
        MeshNode meshNode = service.mesh;
        CircleJoinOffer operation = invite.type;
        // The ordinal of the SAS result is mapped to an enrollment result. Only 0 and 6 go on to
        // build the request. Ordinals 2–5 and 7 have their own results, and any other value is
        // reported as STORAGE_UNAVAILABLE.
        int ordinal = meshNode.verifySas(now, candidate.peerHex, pairing, enteredSas).ordinal();
        if (ordinal != 0) {
            switch (ordinal) {
                case 2:
                case 3:
                    return CircleEnrollmentResult.INVITER_NOT_NEARBY;
                case 4:
                case 5:
                    return CircleEnrollmentResult.EXPIRED;
                case 6:
                    break;
                case 7:
                    return CircleEnrollmentResult.SAS_MISMATCH;
                default:
                    return CircleEnrollmentResult.STORAGE_UNAVAILABLE;
            }
        }
        CirclePublicKey requestDeviceIdentity = service.localDeviceId();
        byte[] inviteEncoded = CircleCodec.encodeSignedRecord(operation);
        // This hash equals the inviter's invite id bytes, because both are SHA-256 over
        // encodeSignedRecord of the same offer. collectPendingJoins looks requests up by it.
        byte[] inviteHash = sha256(inviteEncoded);
        CircleJoinRequest request = new CircleJoinRequest(
            operation.circleId,
            inviteHash,
            service.identityKeys.signingPublicKey(),
            requestDeviceIdentity,
            service.identityKeys.signingPublicKey(),
            service.identityKeys.staticPublicKey(),
            operation.offeredRole,
            now,
            Arrays.copyOf(operation.challenge, operation.challenge.length),
            new byte[0],
            new byte[0]
        );
        // The request is signed in two stages. First the body encoded with flag 0 is signed into
        // the identity-signature field. Then the body encoded with flag 1, which includes that
        // first signature, is signed into the last field.
        byte[] withoutEasAndDeviceSig = CircleCodec.encodeWBody(request, 0);
        byte[] identitySig = service.identityKeys.signWithIdentity(withoutEasAndDeviceSig);
        CircleJoinRequest draft = new CircleJoinRequest(
            operation.circleId,
            request.getInviteHash(),
            request.getRootSigningKey(),
            requestDeviceIdentity,
            request.getDeviceSigningKey(),
            request.getDeviceNoiseKey(),
            operation.offeredRole,
            now,
            Arrays.copyOf((byte[]) request.challenge, ((byte[]) request.challenge).length),
            identitySig,
            new byte[0]
        );
        byte[] mkdtWithDeviceSig = CircleCodec.encodeWBody(draft, 1);
        byte[] byteValue = service.identityKeys.signWithIdentity(mkdtWithDeviceSig);
        CircleJoinRequest eas = new CircleJoinRequest(
            operation.circleId,
            draft.getInviteHash(),
            draft.getRootSigningKey(),
            requestDeviceIdentity,
            draft.getDeviceSigningKey(),
            draft.getDeviceNoiseKey(),
            operation.offeredRole,
            now,
            Arrays.copyOf((byte[]) draft.challenge, ((byte[]) draft.challenge).length),
            Arrays.copyOf((byte[]) draft.identitySignature, ((byte[]) draft.identitySignature).length),
            byteValue
        );
        CircleTransport invitePacket = CircleCodec.fromBytes(CircleTransportKind.INVITE, CircleCodec.encodeSignedRecord(operation));
        byte[] inviteWire = invitePacket != null ? CircleCodec.wrapTransport(invitePacket) : null;
        if (inviteWire == null) {
            return CircleEnrollmentResult.INVALID_QR;
        }
        CircleTransport requestPacket = CircleCodec.fromBytes(CircleTransportKind.JOIN_REQUEST, CircleCodec.encodeSignedW(eas));
        byte[] requestWire = requestPacket != null ? CircleCodec.wrapTransport(requestPacket) : null;
        if (requestWire == null) {
            return CircleEnrollmentResult.INVALID_QR;
        }
        ManifestEntryItem dispatcher = service.controlDispatcher;
        String controlPeerId = candidate.peerHex;
        // Both records are dispatched locally first. Only when both are accepted is anything sent
        // to the inviter.
        CircleControlDispatchResult inviteDelivery = dispatcher.dispatch(controlPeerId, now, inviteWire);
        CircleControlDispatchResult requestDelivery = dispatcher.dispatch(controlPeerId, now, requestWire);
        if (inviteDelivery.accepted && requestDelivery.accepted) {
            // The candidate's peer hex must be exactly 16 lowercase hex characters. Otherwise the
            // result is IDENTITY_MISMATCH.
            byte[] inviterPeerId = parseHexId(controlPeerId);
            if (inviterPeerId == null) {
                return CircleEnrollmentResult.IDENTITY_MISMATCH;
            }
            // The request is sent only after the invite has gone out, because of the
            // short-circuit. A failure of either send gives TRANSPORT_UNAVAILABLE.
            if (meshNode.sendControl(inviterPeerId, inviteWire) && meshNode.sendControl(inviterPeerId, requestWire)) {
                return CircleEnrollmentResult.JOIN_REQUEST_SENT;
            }
            return CircleEnrollmentResult.TRANSPORT_UNAVAILABLE;
        }
        return CircleEnrollmentResult.STORAGE_UNAVAILABLE;
    }

    /**
     * Accepts only 16 characters from 0-9 and a-f; uppercase is rejected. For example,
     * "00ff000000000001" gives the bytes 0x00, 0xff (stored as -1), four zero bytes, 0x00 and
     * 0x01.
     */
    public static byte[] parseHexId(String hex) {
        if (hex.length() != 16) return null;
        for (int i = 0; i < hex.length(); i++) {
            char ch = hex.charAt(i);
            // ':' comes right after '9' and 'g' right after 'f', so these ranges are exactly 0–9
            // and a–f.
            boolean allowed = ('0' <= ch && ch < ':') || ('a' <= ch && ch < 'g');
            if (!allowed) {
                return null;
            }
        }
        byte[] output = new byte[8];
        for (int i = 0; i < 8; i++) {
            int start = i * 2;
            CharUtil.checkRadix(16);
            output[i] = (byte) Integer.parseInt(hex.substring(start, start + 2), 16);
        }
        return output;
    }

    /**
     * Setting bit 4 in flags discards the given memberCount. Returns a candidate only when all of
     * the following hold. The QR parses and its pairing code advertises the CIRCLES capability. A
     * nearby peer matches the code. The code's device id equals the offer's inviterKey, and the
     * SHA-256 of the code's signing key equals the inviter bytes. now lies between validFrom and
     * validUntil inclusive. The offer's signature verifies under that key. Otherwise it returns
     * null.
     */
    public static CircleEnrollmentCandidate parseQrInvite(CircleInviteService service, String qrText, Integer memberCount, int flags) {
        long now = System.currentTimeMillis();
        if ((flags & 4) != 0) {
            memberCount = null;
        }
        Intrinsics.checkNotNullParameter(qrText, "qrText");
        NameTypePair invite = CircleCodec.parseText(qrText);
        if (invite != null) {
            char[] alphabet = CertCodec.ALPHABET;
            String pairing = invite.name;
            PairingCode code = CertCodec.parse(pairing);
            if (code != null && code.capabilities.contains(PairingCapability.CIRCLES)) {
                MeshNode meshNode = service.mesh;
                PairingCandidate nearby = meshNode.findNearby(now, pairing);
                if (nearby != null) {
                    CircleJoinOffer circleInvite = invite.type;
                    if (code.deviceId.equals(circleInvite.inviterKey)) {
                        byte[] codeKey = code.signingKey;
                        if (Arrays.equals(sha256(codeKey), circleInvite.inviter.getBytes()) &&
                            now <= circleInvite.validUntil) {

                            if (circleInvite.validFrom <= now) {
                                Ed25519Keys cryptoKeys = Ed25519Keys.INSTANCE;
                                byte[] inviteEncoded = CircleCodec.encodeRecordBody(circleInvite, false);
                                // The signature is checked over the same false-flag body encoding
                                // that createInvite signed.
                                boolean valid = cryptoKeys.verify(codeKey, inviteEncoded, circleInvite.getSignature());
                                if (valid) {
                                    PairingReadiness readiness = nearby.readiness;
                                    String displayName = nearby.displayName;
                                    CircleId2 circleId = circleInvite.circleId;
                                    CircleRole role = circleInvite.offeredRole;
                                    String peerHex = nearby.peerHex;
                                    String fingerprint = nearby.fingerprint;
                                    String sas = nearby.sas;
                                    // The SAS, fingerprint, peer and readiness come from the
                                    // nearby mesh peer, not from the QR. enrollCircle later checks
                                    // the SAS the user entered against this pairing.
                                    return new CircleEnrollmentCandidate(
                                        qrText,
                                        peerHex,
                                        displayName,
                                        fingerprint,
                                        sas,
                                        circleId,
                                        memberCount,
                                        role,
                                        readiness
                                    );
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Creates a new MessageDigest on each call. Any failure, including a missing algorithm, is
     * rethrown as it is.
     */
    public static byte[] sha256(byte[] input) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(input);
            Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
            return digest;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Produces the same string form as the invite ids and the delivery-tracking peer keys, so
     * values from different methods can be compared as strings.
     */
    public static String toIdString(byte[] vector) {
        return ByteArrays.joinToString(vector, new ItemMapper(28));
    }

    // Rethrows the original throwable unchanged, without wrapping checked exceptions.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
