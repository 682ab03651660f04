/*
 * Runs one of three UI actions, chosen by a phase number: phase 0 asks a circle's owner and admin
 * devices to resend the current epoch key, phase 1 lets an owner or admin device resend the
 * manifest and a sealed epoch key to circle devices with no delivered record, and any other phase
 * resolves a chat for a peer id. The first constructor serves phases 0 and 1, storing an app, a
 * circle member reference, an Android context, a mutable state and a counter state. The second
 * fixes phase 2 and stores a peer id, the notFound and loading holders, and a scope. invoke
 * reinterprets the generic Object fields by casting, so what each field holds depends on phase.
 * Phases 0 and 1 read the latest manifest and epoch key from the circle state store, send through
 * the mesh node, then publish a localized count message and call ChatLoader.setCounter.
 */
package app.renbero.ui;

import android.content.Context;

import app.renbero.RenbeRoApp;
import app.renbero.R;
import app.renbero.circle.CircleDeliveryTargetStatus;
import app.renbero.circle.CircleDeliveryTrackerHealth;
import app.renbero.circle.CircleEpochKeyRecoveryRequestStatus;
import app.renbero.circle.CircleStateStoreHealth;
import app.renbero.crypto.IdentityKeys;
import app.renbero.crypto.noise.NoiseCrypto;
import app.renbero.mesh.MeshNode;
import app.renbero.shared.circle.CircleRole;
import app.renbero.shared.circle.CircleTransportKind;
import chat.ChatViewModelOpenChat;
import app.circle.CircleCodec;
import app.circle.CircleCommit;
import circlemodel.CircleEpochKeyEnvelope;
import app.circle.CircleId;
import app.circle.CircleManifest;
import app.circle.CircleMember;
import circlemodel.CircleRootId;
import app.circle.CircleTransport;
import app.circle.DeviceKeys;
import app.circle.envelope.CircleDeliveryTarget;
import app.circle.envelope.CircleDeliveryTracker;
import app.circle.envelope.CircleEpochKeyEnvelopeCodec;
import app.circle.envelope.CircleEpochKeyRecoveryRequestResult;
import app.circle.envelope.CircleEpochKeyRetryResult;
import app.circle.envelope.CircleInviteService;
import app.circle.envelope.CircleMemberRef;
import app.circle.envelope.CircleStateStore;
import app.renbero.lan2.ContactEntry;
import app.renbero.lan2.ContactListState;
import device.DeviceId;
import app.renbero.sync.ReceiverFunctionAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Implements invoke from H6.a_2. All behaviour lives in invoke, which branches on phase and
 * returns s6.x_2.a on every path that does not throw.
 */
public final class EpochKeyRecoveryAction implements H6.a_2 {
    /**
     * Phase 0 selects the key request and phase 1 the key retry; any other value, including the 2
     * set by the second constructor, takes the chat branch.
     */
    public final int phase;
    public final RenbeRoApp app;
    /**
     * Holds a CircleMemberRef in phases 0 and 1 and a peer id String, possibly null, in the chat
     * branch.
     */
    public final Object payload;
    /**
     * Holds an Android Context used for getString in phases 0 and 1, and the notFound holder in
     * the chat branch.
     */
    public final Object context;
    /**
     * Receives the result message through setValue in phases 0 and 1; in the chat branch it is the
     * loading holder keyed by lowercase peer id.
     */
    public final Object resultHolder;
    /**
     * Counter state passed to ChatLoader.setCounter after phases 0 and 1; in the chat branch it is
     * the scope handed to T6.A_2.t together with PendingContactSync.
     */
    public final Object target;

    /**
     * The int argument becomes phase unchanged, so callers choose between the request (0) and the
     * retry (1) with the same arguments.
     */
    public EpochKeyRecoveryAction(RenbeRoApp app, CircleMemberRef circleMemberRef, Context context, E0.Z_2 mutableState, E0.f0_2 counterState, int i) {
        this.phase = i;
        this.app = app;
        this.payload = circleMemberRef;
        this.context = context;
        this.resultHolder = mutableState;
        this.target = counterState;
    }

    // Used for phase 2: opening a chat with a peer id.
    public EpochKeyRecoveryAction(String peerId, O0.v_2 notFound, RenbeRoApp app, O0.v_2 loading, T6.y_2 scope) {
        this.phase = 2;
        this.payload = peerId;
        this.context = notFound;
        this.app = app;
        this.resultHolder = loading;
        this.target = scope;
    }

    @Override
    public final Object invoke() {
        // Each branch reads only the fields its phase stored, so a field must hold the type its
        // branch casts it to.
        switch (this.phase) {
            case 0: {
                // Epoch key request: each guard below assigns a result and skips the rest, so
                // exactly one status reaches the message switch.
                CircleInviteService circleInviteService = this.app.circleInviteService();
                CircleId circleId = ((CircleMemberRef) this.payload).circleId;
                byte[] defaultBytes = CircleInviteService.DEFAULT_BYTES;
                long currentTimeMillis = System.currentTimeMillis();
                I6.m_2.e(circleId, "circleId");
                CircleEpochKeyRecoveryRequestResult result;
                if (currentTimeMillis < 0L) {
                    result = new CircleEpochKeyRecoveryRequestResult(CircleEpochKeyRecoveryRequestStatus.STORAGE_UNAVAILABLE, 0, 0);
                } else {
                    CircleStateStore circleStateStore = circleInviteService.circleStore;
                    // An unhealthy state store or delivery tracker yields STORAGE_UNAVAILABLE with
                    // counts 0/0 before any manifest is read.
                    if (circleStateStore.getHealth() != CircleStateStoreHealth.HEALTHY) {
                        result = new CircleEpochKeyRecoveryRequestResult(CircleEpochKeyRecoveryRequestStatus.STORAGE_UNAVAILABLE, 0, 0);
                    } else {
                        CircleDeliveryTracker circleDeliveryTracker = circleInviteService.epochKeyStore;
                        CircleDeliveryTrackerHealth trackerHealth;
                        // The tracker's health is read while holding the tracker's own monitor.
                        synchronized (circleDeliveryTracker) {
                            trackerHealth = circleDeliveryTracker.health;
                        }
                        if (trackerHealth != CircleDeliveryTrackerHealth.HEALTHY) {
                            result = new CircleEpochKeyRecoveryRequestResult(CircleEpochKeyRecoveryRequestStatus.STORAGE_UNAVAILABLE, 0, 0);
                        } else {
                            CircleManifest manifest = circleStateStore.latestManifest(circleId);
                            // With no stored manifest for the circle, the status is
                            // NOT_A_CURRENT_DEVICE, the same status as when the device is missing
                            // from the manifest.
                            if (manifest == null) {
                                result = new CircleEpochKeyRecoveryRequestResult(CircleEpochKeyRecoveryRequestStatus.NOT_A_CURRENT_DEVICE, 0, 0);
                            } else {
                                byte[] existingKey = circleStateStore.epochKey(circleId, manifest.epoch);
                                // If the key for the manifest's current epoch is already stored,
                                // nothing is sent and ALREADY_AVAILABLE is reported.
                                if (existingKey != null) {
                                    t6.l_2.o(existingKey);
                                    result = new CircleEpochKeyRecoveryRequestResult(CircleEpochKeyRecoveryRequestStatus.ALREADY_AVAILABLE, 0, 0);
                                } else {
                                    CircleRootId rootId = circleInviteService.localRootIdentity();
                                    DeviceId localDeviceId = circleInviteService.localDeviceId();
                                    // The local device counts as current only if the local root
                                    // identity is a manifest member and the local device id
                                    // appears in that member's device list; a null or empty list
                                    // fails the test.
                                    CircleMember member = manifest.findMember(rootId);
                                    boolean isCurrentDevice = false;
                                    if (member != null) {
                                        List devices = member.devices;
                                        if (devices != null && !devices.isEmpty()) {
                                            Iterator iterator = devices.iterator();
                                            while (iterator.hasNext()) {
                                                if (((DeviceKeys) iterator.next()).deviceId.equals(localDeviceId)) {
                                                    isCurrentDevice = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (!isCurrentDevice) {
                                        result = new CircleEpochKeyRecoveryRequestResult(CircleEpochKeyRecoveryRequestStatus.NOT_A_CURRENT_DEVICE, 0, 0);
                                    } else {
                                        // The digest of the encoded signed manifest ties the
                                        // request to this exact manifest, and the 16 random bytes
                                        // make each request distinct.
                                        byte[] manifestHash = CircleInviteService.digest(CircleCodec.encodeSignedManifest(manifest));
                                        byte[] nonce = NoiseCrypto.INSTANCE.secureRandomBytes(16);
                                        byte[] emptySignature = new byte[0];
                                        long epoch = manifest.epoch;
                                        CircleCommit request = new CircleCommit(circleId, epoch, manifestHash, rootId, localDeviceId, currentTimeMillis, nonce, emptySignature);
                                        IdentityKeys identityKeys = circleInviteService.identityKeys;
                                        // Adapts identityKeys.signWithIdentity so signer.call
                                        // takes the encoded body bytes and returns the signature
                                        // bytes.
                                        ReceiverFunctionAdapter signer = new ReceiverFunctionAdapter(1, identityKeys, IdentityKeys.class, "signWithIdentity", "signWithIdentity([B)[B", 0, 21);
                                        byte[] unsignedSignature = request.signature;
                                        byte[] unsignedCopy = Arrays.copyOf(unsignedSignature, unsignedSignature.length);
                                        I6.m_2.d(unsignedCopy, "copyOf(...)");
                                        // The body is signed while the record carries no signature yet.
                                        if (unsignedCopy.length != 0) {
                                            throw new IllegalArgumentException("Failed requirement.");
                                        }
                                        // The signature covers the body encoded with the flag
                                        // false; a signature other than 64 bytes throws
                                        // IllegalArgumentException rather than sending a malformed
                                        // request.
                                        byte[] signature = (byte[]) signer.call(CircleCodec.encodeSignedRecordBody(request, false));
                                        if (signature.length != 64) {
                                            throw new IllegalArgumentException("Failed requirement.");
                                        }
                                        byte[] requestHash = request.manifestHash;
                                        byte[] hashCopy = Arrays.copyOf(requestHash, requestHash.length);
                                        I6.m_2.d(hashCopy, "copyOf(...)");
                                        byte[] requestNonce = request.nonce;
                                        byte[] nonceCopy = Arrays.copyOf(requestNonce, requestNonce.length);
                                        I6.m_2.d(nonceCopy, "copyOf(...)");
                                        // The signed record is rebuilt from copies of the hash and
                                        // nonce, keeping every other value of the unsigned
                                        // request, so the body that was signed matches what is
                                        // sent.
                                        CircleCommit signedRequest = new CircleCommit(circleId, epoch, hashCopy, rootId, localDeviceId, currentTimeMillis, nonceCopy, signature);
                                        CircleTransportKind circleTransportKind = CircleTransportKind.EPOCH_KEY_REQUEST;
                                        byte[] signedSignature = signedRequest.signature;
                                        byte[] signedCopy = Arrays.copyOf(signedSignature, signedSignature.length);
                                        I6.m_2.d(signedCopy, "copyOf(...)");
                                        // Re-checks that the signature stored in the record is 64
                                        // bytes before the record is encoded with the flag true
                                        // for transport.
                                        if (signedCopy.length != 64) {
                                            throw new IllegalArgumentException("Failed requirement.");
                                        }
                                        CircleTransport transport = CircleCodec.fromBytes(circleTransportKind, CircleCodec.encodeSignedRecordBody(signedRequest, true));
                                        byte[] wrappedRequest = transport != null ? CircleCodec.wrapTransport(transport) : null;
                                        // A failure to build or wrap the transport is reported as
                                        // STORAGE_UNAVAILABLE, with counts 0/0.
                                        if (wrappedRequest == null) {
                                            result = new CircleEpochKeyRecoveryRequestResult(CircleEpochKeyRecoveryRequestStatus.STORAGE_UNAVAILABLE, 0, 0);
                                        } else {
                                            // Keeps members whose role is OWNER or ADMIN; then
                                            // their devices are gathered, the local device is
                                            // dropped, and each remaining device is paired with a
                                            // peer id derived from its static key.
                                            ArrayList admins = new ArrayList<>();
                                            Iterator memberIterator = manifest.members.iterator();
                                            while (memberIterator.hasNext()) {
                                                Object next = memberIterator.next();
                                                CircleMember circleMember = (CircleMember) next;
                                                if (t6.B_2.d(new CircleRole[]{CircleRole.OWNER, CircleRole.ADMIN}).contains(circleMember.role)) {
                                                    admins.add(next);
                                                }
                                            }
                                            ArrayList adminDevices = new ArrayList<>();
                                            for (Object admin : admins) {
                                                t6.r_2.p(((CircleMember) admin).devices, adminDevices);
                                            }
                                            ArrayList otherDevices = new ArrayList<>();
                                            for (Object device : adminDevices) {
                                                if (!((DeviceKeys) device).deviceId.equals(localDeviceId)) {
                                                    otherDevices.add(device);
                                                }
                                            }
                                            ArrayList peers = new ArrayList<>(t6.n_2.n(otherDevices, 10));
                                            for (Object device : otherDevices) {
                                                DeviceKeys deviceKeys = (DeviceKeys) device;
                                                byte[] peerId = NoiseCrypto.INSTANCE.peerIdFromStatic(deviceKeys.staticKey());
                                                peers.add(new s6.h_2(deviceKeys, peerId));
                                            }
                                            // HashSet.add returns false for an id already seen, so
                                            // devices whose static keys give the same peer id
                                            // string are sent one request, and the first device in
                                            // manifest order is kept.
                                            HashSet seenPeerIds = new HashSet<>();
                                            ArrayList distinctPeers = new ArrayList<>();
                                            for (Object peer : peers) {
                                                if (seenPeerIds.add(CircleInviteService.toIdString((byte[]) ((s6.h_2) peer).d))) {
                                                    distinctPeers.add(peer);
                                                }
                                            }
                                            // No peer left, for example when the only admin device
                                            // is this one, gives NO_ADMIN_DEVICE with counts 0/0.
                                            if (distinctPeers.isEmpty()) {
                                                result = new CircleEpochKeyRecoveryRequestResult(CircleEpochKeyRecoveryRequestStatus.NO_ADMIN_DEVICE, 0, 0);
                                            } else {
                                                int queued = 0;
                                                for (Object peer : distinctPeers) {
                                                    s6.h_2 pair = (s6.h_2) peer;
                                                    DeviceKeys deviceKeys = (DeviceKeys) pair.c;
                                                    byte[] peerId = (byte[]) pair.d;
                                                    byte[] staticKey = deviceKeys.staticKey();
                                                    // A peer counts as queued when sendSealed, given
                                                    // that device's static key, returns a non-null
                                                    // value; a null return only lowers the count.
                                                    if (circleInviteService.mesh.sendSealed(peerId, staticKey, wrappedRequest) != null) {
                                                        queued++;
                                                    }
                                                }
                                                // Example: three distinct admin peers with two
                                                // non-null sends give DELIVERY_PARTIAL with 2 of 3;
                                                // three of three give QUEUED.
                                                CircleEpochKeyRecoveryRequestStatus status = queued == distinctPeers.size()
                                                        ? CircleEpochKeyRecoveryRequestStatus.QUEUED
                                                        : CircleEpochKeyRecoveryRequestStatus.DELIVERY_PARTIAL;
                                                result = new CircleEpochKeyRecoveryRequestResult(status, queued, distinctPeers.size());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Each of the six status ordinals selects its own string resource; any other
                // ordinal throws. Every resource is formatted with the delivered and total counts.
                int ordinal = result.status.ordinal();
                int messageId;
                switch (ordinal) {
                    case 0:
                        messageId = 2131820883;
                        break;
                    case 1:
                        messageId = 2131820882;
                        break;
                    case 2:
                        messageId = 2131820879;
                        break;
                    case 3:
                        messageId = 2131820881;
                        break;
                    case 4:
                        messageId = 2131820880;
                        break;
                    case 5:
                        messageId = 2131820884;
                        break;
                    default:
                        throw new H2.n_2(0);
                }
                String string = ((Context) this.context).getString(messageId, result.delivered, result.total);
                ((E0.Z_2) this.resultHolder).setValue(string);
                E0.f0_2 counterState = (E0.f0_2) this.target;
                // After writing the message, calls ChatLoader.setCounter on the counter state with
                // one more than what g() returns.
                ChatLoader.setCounter(counterState, counterState.g() + 1);
                return s6.x_2.a;
            }
            case 1: {
                // Epoch key retry: every early exit yields counts 0/0, which the final check turns
                // into the partial message.
                CircleInviteService circleInviteService = this.app.circleInviteService();
                CircleMemberRef memberRef = (CircleMemberRef) this.payload;
                MeshNode meshNode = circleInviteService.mesh;
                CircleId circleId = memberRef.circleId;
                I6.m_2.e(circleId, "circleId");
                CircleStateStore circleStateStore = circleInviteService.circleStore;
                // The retry needs a stored manifest, the local root as an OWNER or ADMIN member,
                // the local device in that member's device list, and a stored key for the current
                // epoch.
                CircleManifest manifest = circleStateStore.latestManifest(circleId);
                CircleEpochKeyRetryResult retryResult;
                if (manifest == null) {
                    retryResult = new CircleEpochKeyRetryResult(0, 0);
                } else {
                    CircleRootId rootId = circleInviteService.localRootIdentity();
                    CircleMember member = manifest.findMember(rootId);
                    if (member == null) {
                        retryResult = new CircleEpochKeyRetryResult(0, 0);
                    } else if (!t6.B_2.d(new CircleRole[]{CircleRole.OWNER, CircleRole.ADMIN}).contains(member.role)) {
                        retryResult = new CircleEpochKeyRetryResult(0, 0);
                    } else {
                        DeviceId localDeviceId = circleInviteService.localDeviceId();
                        List devices = member.devices;
                        boolean isCurrentDevice = false;
                        if (devices == null || !devices.isEmpty()) {
                            Iterator iterator = devices.iterator();
                            while (iterator.hasNext()) {
                                if (((DeviceKeys) iterator.next()).deviceId.equals(localDeviceId)) {
                                    isCurrentDevice = true;
                                    break;
                                }
                            }
                        }
                        if (!isCurrentDevice) {
                            retryResult = new CircleEpochKeyRetryResult(0, 0);
                        } else {
                            long epoch = manifest.epoch;
                            // Reads the key for the latest manifest's epoch only, so devices are
                            // never resent a key for an earlier epoch.
                            byte[] epochKey = circleStateStore.epochKey(circleId, epoch);
                            if (epochKey == null) {
                                retryResult = new CircleEpochKeyRetryResult(0, 0);
                            } else {
                                // The epoch key is wiped once the retry is done, also on failure.
                                try {
                                    // The manifest is encoded once; the same bytes are wrapped for
                                    // sending and hashed for the envelopes.
                                    byte[] encodedManifest = CircleCodec.encodeSignedManifest(manifest);
                                    CircleTransport manifestTransport = CircleCodec.fromBytes(CircleTransportKind.MANIFEST, encodedManifest);
                                    byte[] wrappedManifest = manifestTransport != null ? CircleCodec.wrapTransport(manifestTransport) : null;
                                    if (wrappedManifest == null) {
                                        retryResult = new CircleEpochKeyRetryResult(0, 0);
                                    } else {
                                        CircleDeliveryTracker circleDeliveryTracker = circleInviteService.epochKeyStore;
                                        // Peer ids whose tracker status for this circle and epoch
                                        // is DELIVERED are collected into a Set and skipped below;
                                        // other statuses are resent.
                                        Iterable targets = circleDeliveryTracker.deliveryTargets(circleId, epoch);
                                        ArrayList deliveredTargets = new ArrayList<>();
                                        for (Object deliveryTarget : targets) {
                                            if (((CircleDeliveryTarget) deliveryTarget).status == CircleDeliveryTargetStatus.DELIVERED) {
                                                deliveredTargets.add(deliveryTarget);
                                            }
                                        }
                                        ArrayList deliveredIds = new ArrayList<>(t6.n_2.n(deliveredTargets, 10));
                                        for (Object deliveryTarget : deliveredTargets) {
                                            deliveredIds.add(((CircleDeliveryTarget) deliveryTarget).peerId);
                                        }
                                        Set deliveredPeerIds = t6.m_2.d0(deliveredIds);
                                        ArrayList allDevices = new ArrayList<>();
                                        // Unlike the request, the retry covers devices of every
                                        // member, not only admins, except the local device.
                                        for (Object manifestMember : manifest.members) {
                                            t6.r_2.p(((CircleMember) manifestMember).devices, allDevices);
                                        }
                                        ArrayList otherDevices = new ArrayList<>();
                                        for (Object device : allDevices) {
                                            if (!((DeviceKeys) device).deviceId.equals(localDeviceId)) {
                                                otherDevices.add(device);
                                            }
                                        }
                                        ArrayList peers = new ArrayList<>(t6.n_2.n(otherDevices, 10));
                                        for (Object device : otherDevices) {
                                            DeviceKeys deviceKeys = (DeviceKeys) device;
                                            // Each device becomes an id string, device id and
                                            // static key; duplicates by id string keep the first
                                            // device, as in the request.
                                            String peerIdString = CircleInviteService.toIdString(NoiseCrypto.INSTANCE.peerIdFromStatic(deviceKeys.staticKey()));
                                            DeviceId deviceId = deviceKeys.deviceId;
                                            byte[] staticKey = deviceKeys.staticKey();
                                            peers.add(new s6.n_2(peerIdString, deviceId, staticKey));
                                        }
                                        HashSet seenPeerIds = new HashSet<>();
                                        ArrayList distinctPeers = new ArrayList<>();
                                        for (Object peer : peers) {
                                            if (seenPeerIds.add((String) ((s6.n_2) peer).c)) {
                                                distinctPeers.add(peer);
                                            }
                                        }
                                        // Example: five distinct peers with two already DELIVERED
                                        // leave three pending, and three becomes the total
                                        // reported.
                                        ArrayList pendingPeers = new ArrayList<>();
                                        for (Object peer : distinctPeers) {
                                            if (!deliveredPeerIds.contains(((s6.n_2) peer).c)) {
                                                pendingPeers.add(peer);
                                            }
                                        }
                                        // Every envelope in this retry carries the same digest of
                                        // the encoded manifest.
                                        byte[] manifestHash = CircleInviteService.digest(encodedManifest);
                                        int delivered = 0;
                                        for (Object peer : pendingPeers) {
                                            s6.n_2 peerTriple = (s6.n_2) peer;
                                            String peerIdString = (String) peerTriple.c;
                                            DeviceId deviceId = (DeviceId) peerTriple.d;
                                            byte[] staticKey = (byte[]) peerTriple.q;
                                            // The id string from toIdString is parsed back with
                                            // parseHexId; when that returns null the peer is
                                            // skipped but still counts in the total.
                                            byte[] peerId = CircleInviteService.parseHexId(peerIdString);
                                            if (peerId != null) {
                                                // The manifest is sent with plain send, before the
                                                // envelope and without its result being checked, and
                                                // it is not included in the delivered count.
                                                meshNode.send(peerId, wrappedManifest);
                                                long manifestEpoch = manifest.epoch;
                                                IdentityKeys identityKeys = circleInviteService.identityKeys;
                                                // Seals the epoch key for this device's id and
                                                // static key, signed through signWithIdentity,
                                                // binding circle, epoch, manifest digest and local
                                                // root.
                                                CircleEpochKeyEnvelope envelope = CircleEpochKeyEnvelopeCodec.sealEpochKey(circleId, manifestEpoch, deviceId, manifestHash, rootId, staticKey, epochKey,
                                                        new ReceiverFunctionAdapter(1, identityKeys, IdentityKeys.class, "signWithIdentity", "signWithIdentity([B)[B", 0, 22));
                                                CircleTransport envelopeTransport = CircleCodec.fromBytes(CircleTransportKind.EPOCH_KEY, CircleCodec.encodeSignedEnvelope(envelope));
                                                byte[] wrappedEnvelope = envelopeTransport != null ? CircleCodec.wrapTransport(envelopeTransport) : null;
                                                if (wrappedEnvelope != null) {
                                                    byte[] sealed = meshNode.sendSealed(peerId, staticKey, wrappedEnvelope);
                                                    // A peer counts as delivered only when sendSealed
                                                    // returns non-null and trackEpochKey returns true
                                                    // for the returned bytes; otherwise only the count
                                                    // is lowered.
                                                    if (sealed != null && CircleDeliveryTracker.trackEpochKey(circleDeliveryTracker, circleId, manifest.epoch, peerIdString, sealed)) {
                                                        delivered++;
                                                    }
                                                }
                                            }
                                        }
                                        // Total is the number of pending peers, including those
                                        // whose id did not parse or whose send failed.
                                        retryResult = new CircleEpochKeyRetryResult(delivered, pendingPeers.size());
                                    }
                                } finally {
                                    t6.l_2.o(epochKey);
                                }
                            }
                        }
                    }
                }
                int delivered = retryResult.delivered;
                int total = retryResult.total;
                // Success needs at least one pending peer and all of them delivered; 0 of 0 shows
                // the partial message, as does 3 of 4.
                int messageId = total > 0 && delivered == total ? R.string.circle_epoch_key_retry_success : R.string.circle_epoch_key_retry_partial;
                String string = ((Context) this.context).getString(messageId, delivered, total);
                ((E0.Z_2) this.resultHolder).setValue(string);
                E0.f0_2 counterState = (E0.f0_2) this.target;
                ChatLoader.setCounter(counterState, counterState.g() + 1);
                return s6.x_2.a;
            }
            default: {
                // A null peer id does nothing and returns at once.
                String peerId = (String) this.payload;
                if (peerId != null) {
                    Locale locale = Locale.ROOT;
                    // Both holders are keyed by the Locale.ROOT lowercase id, so the same peer
                    // typed in different case maps to one entry.
                    String lowerCase = peerId.toLowerCase(locale);
                    I6.m_2.d(lowerCase, "toLowerCase(...)");
                    O0.v_2 notFound = (O0.v_2) this.context;
                    // Clears any earlier notFound entry first, so a repeated attempt starts
                    // without it.
                    notFound.remove(lowerCase);
                    RenbeRoApp renbeRoApp = this.app;
                    // Reachable peers skip the contact lookup and go straight to the loading step.
                    if (!MeshNode.isPeerReachable(renbeRoApp.meshNode(), peerId)) {
                        String contactId = peerId.toLowerCase(locale);
                        I6.m_2.d(contactId, "toLowerCase(...)");
                        // Takes the first contact whose id matches the lowercase id, ignoring
                        // case, from the current contact list state.
                        Iterator iterator = ((ContactListState) ((W6.G_2) renbeRoApp.chatViewModel().contactList.state).getValue()).contacts.iterator();
                        ContactEntry contactEntry = null;
                        while (iterator.hasNext()) {
                            ContactEntry next = (ContactEntry) iterator.next();
                            if (next.id.equalsIgnoreCase(contactId)) {
                                contactEntry = next;
                                break;
                            }
                        }
                        // No matching entry marks the peer notFound and stops; an entry also stops
                        // here when it is not accepted and isKnownContact returns false.
                        if (contactEntry == null || !contactEntry.accepted && !renbeRoApp.chatViewModel().isKnownContact(contactId)) {
                            notFound.put(lowerCase, Boolean.TRUE);
                            return s6.x_2.a;
                        }
                        // Passes ChatViewModelOpenChat for the contact id to T6.A_2.t with the app
                        // scope, then continues to the loading step.
                        T6.A_2.t(renbeRoApp.appScope, null, new ChatViewModelOpenChat(renbeRoApp, contactId, null), 3);
                    }
                    O0.v_2 loading = (O0.v_2) this.resultHolder;
                    // Marks the id as loading before PendingContactSync starts; PendingContactSync
                    // receives both holders, the app and the original-case peer id.
                    loading.put(lowerCase, Boolean.TRUE);
                    PendingContactSync pendingContactSync = new PendingContactSync(loading, lowerCase, notFound, renbeRoApp, peerId, null);
                    // PendingContactSync is handed to T6.A_2.t on the scope stored in target, not
                    // on the app scope used for ChatViewModelOpenChat.
                    T6.A_2.t((T6.y_2) this.target, null, pendingContactSync, 3);
                }
                return s6.x_2.a;
            }
        }
    }
}
