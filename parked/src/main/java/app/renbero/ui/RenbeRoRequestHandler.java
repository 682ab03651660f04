/*
 * Routes single-argument callbacks to one of several behaviors, picked by an integer kind that is
 * fixed at construction. Every branch reads live state through the shared RenbeRoApp instance.
 * Most kinds answer quick questions about a hex peer id: trust capabilities, session and relay
 * readiness, reachability, transports in use and display names. Two kinds carry the heavy logic.
 * One issues or reuses a browser device certificate from a rendezvous request. The other enrolls a
 * granted device into each circle the local identity administers, committing a new manifest epoch
 * and sealing epoch keys. The remaining kinds remove messages, open archives, close browser links
 * and record outgoing LAN text.
 */
package app.renbero.ui;

import app.galrabex.PersonActionResolver;
import app.renbero.RenbeRoApp;
import app.renbero.circle.CircleStateStoreHealth;
import app.renbero.crypto.IdentityKeys;
import app.renbero.crypto.noise.NoiseCrypto;
import app.renbero.mesh.MeshNode;
import app.renbero.online.WebRtcNetworkRoute;
import app.renbero.protocol.HexKt;
import app.renbero.shared.circle.CircleRole;
import app.renbero.shared.circle.CircleTransportKind;
import app.renbero.shared.identity.PersonAction;
import app.renbero.shared.routing.TransportKind;
import app.renbero.shared.trust.DevicePermission;
import app.renbero.shared.trust.PairingCapability;
import app.renbero.shared.trust.PairingPlatform;
import app.renbero.shared.trust.TrustCapability;
import archive.DeliveryArchives;
import app.browser.Grant;
import app.browser.RendezvousRequest;
import builders.SetBuilder;
import certs.CertificateIssuer;
import app.circle.envelope.CircleDeliveryTracker;
import app.circle.envelope.CircleEpochKeyEnvelopeCodec;
import app.circle.envelope.CircleInviteService;
import app.circle.envelope.CircleMemberRef;
import app.circle.envelope.CircleStateStore;
import collections.ByteArrays;
import collections.CollectionSizes;
import collections.CollectionUtils;
import collections.EmptyLists;
import collections.ListAppender;
import collections.SetFactory;
import dallavex.CirclePublicKey;
import dallavex.DeviceCertBody;
import devicecert.PairingOffer;
import devices.DelegatedDeviceStore;
import flow.MutableState;
import flow.ReadOnlyFlow;
import app.renbero.sync.ReceiverFunctionAdapter;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.renbero.lan.PendingDirectLanText;
import lists.ListFactory;
import app.call.mailbox.CallMailbox;
import app.circle.CircleCodec;
import app.circle.CircleId;
import app.circle.CircleManifest;
import app.circle.CircleMember;
import app.circle.CircleTransport;
import app.circle.DeviceKeys;
import manifest.MemberId;
import app.circle.SealedEnvelope;
import pairing.BrowserPairingManager;
import peers.KnownPeer;
import people.ActionRoute;
import people.DeviceOrder;
import people.PeerInfo;
import people.PeerPresence;
import records.PairingRecord;
import app.signaling.BrowserLinkManager;
import app.signaling.BrowserLinkState;
import store.MessageStore;
import app.chat.OutgoingMessageStore;
import text.StringMatch;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Each kind casts its argument to a specific type without checking, so a mismatched argument
 * throws ClassCastException. Any kind outside 0 to 19 falls to the default branch. Both fields are
 * set once in the constructor and never reassigned.
 */
public final class RenbeRoRequestHandler implements Function1 {
    /**
     * Selects the branch taken by invoke. Values 0 to 19 have their own case; every other value
     * uses the default display-name lookup.
     */
    public final int kind;
    public final RenbeRoApp app;

    public RenbeRoRequestHandler(RenbeRoApp renbeRoApp, int i2) {
        this.kind = i2;
        this.app = renbeRoApp;
    }

    /**
     * Kinds 0, 6 and 19 return Unit and act only through side effects. Kinds 3, 4 and 10 return
     * null when no grant, no transports or no target could be produced.
     */
    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                String messageId = (String) obj;
                RenbeRoApp renbeRoApp = this.app;
                boolean removed;
                // The removal runs while holding the store's monitor, so it cannot interleave with
                // other code synchronizing on the same store. Any throwable, including one raised
                // while obtaining the store, counts as nothing removed.
                try {
                    MessageStore messageStore = renbeRoApp.messageStore();
                    synchronized (messageStore) {
                        removed = messageStore.remove(messageId);
                    }
                } catch (Throwable th) {
                    removed = false;
                }
                // Listeners are notified only when a message was actually removed, so an unknown
                // id or a failed removal posts no event.
                if (removed) {
                    renbeRoApp.messageEvents.post(Unit.INSTANCE);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                String targetPeerHex = (String) obj;
                // Answers whether the peer holds the FILES trust capability. Kind 8 asks exactly
                // the same question.
                return MeshNode.hasTrustCapability(this.app.mesh(), targetPeerHex, TrustCapability.FILES);
            }
            case 2: {
                int userId = (Integer) obj;
                // The archive name carries the user id, so user 10 opens
                // renbero_person_delivery_archive_secure_10. A null Integer argument fails on
                // unboxing before the archive is opened.
                String archiveName = "renbero_person_delivery_archive_secure_" + userId;
                return DeliveryArchives.STORE_FACTORY.open(this.app, archiveName);
            }
            case 3: {
                RendezvousRequest request = (RendezvousRequest) obj;
                BrowserPairingManager pairingManager = this.app.browserPairing();
                // One timestamp is taken up front and reused for matching existing grants, for the
                // offer window and for the certificate validity, so all three agree with each
                // other.
                long now = System.currentTimeMillis();
                byte[] deviceSigningKey = request.signingKey;
                byte[] deviceNoiseKey = request.noiseKey;
                LinkedHashSet permissions = request.permissions;
                // Only these five permissions can be granted on this path. A request naming any
                // other permission, or naming none, gets a null result at the permission check.
                Set QUICK_LINK_ALLOWED_SCOPES = SetFactory.setOf(new DevicePermission[]{DevicePermission.READ_MESSAGES, DevicePermission.SEND_MESSAGES, DevicePermission.RECEIVE_FILES, DevicePermission.SEND_FILES, DevicePermission.MANAGE_CIRCLES});
                // Both keys must be exactly 32 bytes and contain at least one nonzero byte; each
                // loop acts at the first nonzero byte it finds. A wrong-length or all-zero signing
                // key falls through to the final null, and the same conditions on the noise key
                // return null inside the loop.
                if (deviceSigningKey.length == 32) {
                    for (byte b2 : deviceSigningKey) {
                        if (b2 != 0) {
                            if (deviceNoiseKey.length == 32) {
                                for (byte b3 : deviceNoiseKey) {
                                    if (b3 != 0) {
                                        if (!permissions.isEmpty() && QUICK_LINK_ALLOWED_SCOPES.containsAll(permissions)) {
                                            DelegatedDeviceStore recordStore = (DelegatedDeviceStore) pairingManager.recordStore;
                                            // The records are read once as a list and scanned in
                                            // order. Revocation is checked per device id against
                                            // the same store.
                                            ArrayList records = recordStore.records();
                                            // Reuse a still valid, unrevoked grant for the same keys and permissions
                                            PairingRecord pairingRecord = null;
                                            for (Object next : records) {
                                                DeviceCertBody cert = ((PairingRecord) next).cert;
                                                // A record matches only when now lies inside its
                                                // window (notBefore inclusive, notAfter exclusive),
                                                // its permission set equals the request exactly, and
                                                // both keys are byte-equal. The first match in
                                                // record order wins.
                                                if (!recordStore.isRevoked(cert.deviceId) && now < cert.notAfter && cert.notBefore <= now && cert.permissions.equals(permissions) && Arrays.equals(cert.signingKey, deviceSigningKey) && Arrays.equals(cert.noiseKey, deviceNoiseKey)) {
                                                    pairingRecord = (PairingRecord) next;
                                                    break;
                                                }
                                            }
                                            if (pairingRecord == null) {
                                                // When no record matched, two independent 16-byte
                                                // random values are drawn. The first becomes the
                                                // offer's leading argument; the second is wrapped as
                                                // the CirclePublicKey.
                                                SecureRandom random = new SecureRandom();
                                                byte[] bArr = new byte[16];
                                                random.nextBytes(bArr);
                                                byte[] bArr2 = new byte[16];
                                                random.nextBytes(bArr2);
                                                CirclePublicKey circlePublicKey = new CirclePublicKey(bArr2);
                                                // Capabilities follow from the permissions. TEXT and
                                                // DELEGATED_DEVICE are always added, UNIVERSAL_FILES
                                                // when either file permission is present, and
                                                // CIRCLES for MANAGE_CIRCLES. For example,
                                                // {READ_MESSAGES, SEND_FILES} yields TEXT,
                                                // DELEGATED_DEVICE and UNIVERSAL_FILES.
                                                SetBuilder capabilities = new SetBuilder();
                                                capabilities.add(PairingCapability.TEXT);
                                                capabilities.add(PairingCapability.DELEGATED_DEVICE);
                                                if (!permissions.isEmpty()) {
                                                    for (DevicePermission permission : (LinkedHashSet<DevicePermission>) permissions) {
                                                        if (permission == DevicePermission.RECEIVE_FILES || permission == DevicePermission.SEND_FILES) {
                                                            capabilities.add(PairingCapability.UNIVERSAL_FILES);
                                                            break;
                                                        }
                                                    }
                                                }
                                                if (permissions.contains(DevicePermission.MANAGE_CIRCLES)) {
                                                    capabilities.add(PairingCapability.CIRCLES);
                                                }
                                                SetBuilder freeze = SetFactory.build(capabilities);
                                                try {
                                                    // Arrays.copyOf gives the offer its own key arrays,
                                                    // so it does not share arrays with the request.
                                                    byte[] signingKeyCopy = Arrays.copyOf(deviceSigningKey, deviceSigningKey.length);
                                                    byte[] noiseKeyCopy = Arrays.copyOf(deviceNoiseKey, deviceNoiseKey.length);
                                                    // The offer is valid from now for 300000 ms, which
                                                    // is five minutes. It is marked as a WEB platform
                                                    // device labeled Web.
                                                    PairingOffer offer = new PairingOffer(bArr, circlePublicKey, signingKeyCopy, noiseKeyCopy, PairingPlatform.WEB, now, 300000L + now, freeze, "Web");
                                                    // The certificate runs for 31536000000 ms, which is
                                                    // 365 days from now. It is kept only if the store
                                                    // accepts it; any throwable during issuing or
                                                    // storing leaves the result null.
                                                    PairingRecord issued = ((CertificateIssuer) pairingManager.certificateIssuer).issue(offer, permissions, now, now + 31536000000L);
                                                    pairingRecord = recordStore.add(issued) ? issued : null;
                                                } catch (Throwable th) {
                                                    pairingRecord = null;
                                                }
                                                // The offer's random bytes are wiped after use.
                                                // Every throwable is caught above, so this line runs
                                                // whether or not issuing succeeded.
                                                ByteArrays.wipe(bArr);
                                            }
                                            // Both a reused record and a newly stored one become a
                                            // Grant that pairs the certificate body with the
                                            // record's certificate. A null result means no grant.
                                            return pairingRecord != null ? new Grant(pairingRecord.cert, pairingRecord.certificate) : null;
                                        }
                                        return null;
                                    }
                                }
                            }
                            return null;
                        }
                    }
                }
                return null;
            }
            case 4: {
                Grant grant2 = (Grant) obj;
                CircleInviteService u2 = this.app.circleInvites();
                long now2 = System.currentTimeMillis();
                MeshNode mesh = u2.mesh;
                IdentityKeys identity = u2.identityKeys;
                DeviceCertBody cert2 = grant2.cert;
                // A negative clock reading returns null before any other check runs.
                if (now2 >= 0L) {
                    // Enrollment needs four things: the grant includes MANAGE_CIRCLES, its ownerId
                    // equals the local root identity bytes, it is valid at now, and the circle
                    // store reports HEALTHY. If any is missing, the result is null.
                    if (cert2.permissions.contains(DevicePermission.MANAGE_CIRCLES)) {
                        byte[] bytes = u2.localRootIdentity().getBytes();
                        if (Arrays.equals(cert2.ownerId, bytes) && now2 < cert2.notAfter && cert2.notBefore <= now2) {
                            CircleStateStore store = u2.circleStore;
                            if (store.getHealth() == CircleStateStoreHealth.HEALTHY) {
                                CirclePublicKey certDeviceId = cert2.deviceId;
                                byte[] certSigningKey = cert2.signingKey;
                                byte[] certNoiseKey = cert2.noiseKey;
                                // The granted device's keys are built once from the certificate
                                // and reused for every circle.
                                DeviceKeys deviceKeys = new DeviceKeys(certDeviceId, certSigningKey, certNoiseKey);
                                // Collects the wrapped transports handed back for the granted
                                // device. Each circle that produces output adds exactly two
                                // entries, a manifest followed by an epoch key, so the list holds
                                // twice the number of such circles.
                                ArrayList arrayList = new ArrayList<>();
                                // Circles are examined one at a time. A circle is skipped, without
                                // affecting the others, when it has no manifest or when the local
                                // root is not a member, is neither OWNER nor ADMIN, or has no
                                // devices.
                                for (CircleMemberRef circleMemberRef : (List<CircleMemberRef>) store.listCircles()) {
                                    CircleManifest latestManifest = store.latestManifest(circleMemberRef.circleId);
                                    if (latestManifest == null) {
                                        continue;
                                    }
                                    MemberId localRoot = u2.localRootIdentity();
                                    CircleMember findMember = latestManifest.findMember(localRoot);
                                    if (findMember == null) {
                                        continue;
                                    }
                                    if (!SetFactory.setOf(new CircleRole[]{CircleRole.OWNER, CircleRole.ADMIN}).contains(findMember.role)) {
                                        continue;
                                    }
                                    CirclePublicKey localDeviceId = u2.localDeviceId();
                                    List devices = findMember.devices;
                                    if (devices.isEmpty()) {
                                        continue;
                                    }
                                    // Only a member whose own device list holds this device may add devices
                                    boolean ownsLocalDevice = false;
                                    for (Object candidate : devices) {
                                        if (((DeviceKeys) candidate).deviceId.equals(localDeviceId)) {
                                            ownsLocalDevice = true;
                                            break;
                                        }
                                    }
                                    if (!ownsLocalDevice) {
                                        continue;
                                    }
                                    // Gathers devices across all members of the circle, so the
                                    // check below sees the granted device id wherever it is
                                    // listed.
                                    ArrayList arrayList2 = new ArrayList<>();
                                    Iterable members = latestManifest.members;
                                    for (CircleMember member : (Iterable<CircleMember>) members) {
                                        ListAppender.appendAll(member.devices, arrayList2);
                                    }
                                    DeviceKeys deviceKeys2 = null;
                                    for (Object candidate : arrayList2) {
                                        if (((DeviceKeys) candidate).deviceId.equals(certDeviceId)) {
                                            deviceKeys2 = (DeviceKeys) candidate;
                                            break;
                                        }
                                    }
                                    // If the device id appears anywhere in the circle with a
                                    // different signing or noise key, the whole call returns null.
                                    // Transports already built for earlier circles are discarded
                                    // with it.
                                    if (deviceKeys2 != null && (!Arrays.equals(deviceKeys2.getSigningKey(), certSigningKey) || !Arrays.equals(deviceKeys2.getNoiseKey(), certNoiseKey))) {
                                        return null;
                                    }
                                    boolean empty = devices.isEmpty();
                                    CircleId circleId2 = latestManifest.circleId;
                                    long j2 = latestManifest.epoch;
                                    if (!empty) {
                                        DeviceKeys alreadyListed = null;
                                        // Only the local member's own device list is searched
                                        // here, and the id and both keys must all match.
                                        for (Object candidate : devices) {
                                            DeviceKeys existing = (DeviceKeys) candidate;
                                            if (existing.deviceId.equals(certDeviceId) && Arrays.equals(existing.getSigningKey(), certSigningKey) && Arrays.equals(existing.getNoiseKey(), certNoiseKey)) {
                                                alreadyListed = existing;
                                                break;
                                            }
                                        }
                                        if (alreadyListed != null) {
                                            // Device is already in the manifest: resend the current manifest and epoch key
                                            byte[] epochKey = store.epochKey(circleId2, j2);
                                            if (epochKey == null) {
                                                return null;
                                            }
                                            try {
                                                byte[] bytes2 = CircleCodec.encodeSignedManifest(latestManifest);
                                                long j3 = latestManifest.epoch;
                                                byte[] manifestHash = CircleInviteService.hashBytes(bytes2);
                                                // The adapter exposes the identity's
                                                // signWithIdentity as a function, so the envelope
                                                // codec can sign without receiving the identity
                                                // object.
                                                ReceiverFunctionAdapter signer = new ReceiverFunctionAdapter(1, identity, IdentityKeys.class, "signWithIdentity", "signWithIdentity([B)[B", 0, 11);
                                                // The current epoch key is sealed to the
                                                // certificate's noise key for the granted device. It
                                                // stays at the unchanged epoch and is bound to the
                                                // hash of the current signed manifest.
                                                SealedEnvelope b2 = CircleEpochKeyEnvelopeCodec.seal(circleId2, j3, certDeviceId, manifestHash, localRoot, certNoiseKey, epochKey, signer);
                                                CircleTransport wrapTransport = CircleCodec.fromBytes(CircleTransportKind.MANIFEST, bytes2);
                                                // Each payload is typed as a circle transport and
                                                // then wrapped. If either step yields null, the call
                                                // returns null, and the finally block still wipes
                                                // the epoch key.
                                                byte[] wrapTransport2 = wrapTransport != null ? CircleCodec.wrapTransport(wrapTransport) : null;
                                                if (wrapTransport2 == null) {
                                                    return null;
                                                }
                                                arrayList.add(wrapTransport2);
                                                CircleTransport wrapTransport3 = CircleCodec.fromBytes(CircleTransportKind.EPOCH_KEY, CircleCodec.encodeSignedEnvelope(b2));
                                                byte[] wrapTransport4 = wrapTransport3 != null ? CircleCodec.wrapTransport(wrapTransport3) : null;
                                                if (wrapTransport4 == null) {
                                                    return null;
                                                }
                                                arrayList.add(wrapTransport4);
                                            } finally {
                                                ByteArrays.wipe(epochKey);
                                            }
                                            // This path neither commits nor sends anything to
                                            // other devices; the loop simply moves on to the next
                                            // circle.
                                            continue;
                                        }
                                    }
                                    // A member may hold at most five devices after enrollment.
                                    // With 4 listed, the new device is added and the count becomes
                                    // 5; with 5 or more, the circle is skipped silently and
                                    // contributes no transports.
                                    if (devices.size() < 5) {
                                        // Add the device in a new epoch and hand out a fresh epoch key
                                        List list3 = CollectionUtils.sortedWith(CollectionUtils.plus(devices, deviceKeys), new DeviceOrder(u2));
                                        MemberId memberId = findMember.memberId;
                                        CircleRole role = findMember.role;
                                        long j4 = findMember.joinedEpoch;
                                        // The local member keeps its id, role and joined epoch;
                                        // only its device list changes.
                                        CircleMember circleMember = new CircleMember(memberId, role, j4, list3);
                                        // The new manifest is one epoch later, so epoch 7 becomes
                                        // 8. It chains to the hash of the previous signed
                                        // manifest.
                                        long j5 = j2 + 1L;
                                        byte[] previousManifestHash = CircleInviteService.hashBytes(CircleCodec.encodeSignedManifest(latestManifest));
                                        // Members are copied in their original order, and only the
                                        // local root's entry is replaced.
                                        ArrayList updatedMembers = new ArrayList<>(CollectionSizes.sizeOrDefault(members, 10));
                                        for (CircleMember member : (Iterable<CircleMember>) members) {
                                            if (member.memberId.equals(localRoot)) {
                                                member = circleMember;
                                            }
                                            updatedMembers.add(member);
                                        }
                                        // An empty signature is passed in, and the signed manifest
                                        // that signManifest returns is the one used from here on.
                                        byte[] emptySigKey = new byte[0];
                                        CircleManifest circleManifest = CircleCodec.signManifest(new CircleManifest(circleId2, j5, previousManifestHash, now2, localRoot, updatedMembers, emptySigKey),
                                                new ReceiverFunctionAdapter(1, identity, IdentityKeys.class, "signWithIdentity", "signWithIdentity([B)[B", 0, 13));
                                        byte[] encodeSignedManifest = CircleCodec.encodeSignedManifest(circleManifest);
                                        byte[] manifestHash = CircleInviteService.hashBytes(encodeSignedManifest);
                                        CircleTransport wrapTransport5 = CircleCodec.fromBytes(CircleTransportKind.MANIFEST, encodeSignedManifest);
                                        byte[] wrapTransport6 = wrapTransport5 != null ? CircleCodec.wrapTransport(wrapTransport5) : null;
                                        if (wrapTransport6 == null) {
                                            return null;
                                        }
                                        // A fresh 32-byte epoch key is generated for the new
                                        // epoch. The finally block wipes it once every envelope
                                        // has been sealed, or when any step exits early.
                                        byte[] epochKeyBytes = NoiseCrypto.INSTANCE.secureRandomBytes(32);
                                        CircleId circleId4 = circleManifest.circleId;
                                        try {
                                            long j6 = circleManifest.epoch;
                                            byte[] b3 = identity.staticPublicKey();
                                            ReceiverFunctionAdapter signer3 = new ReceiverFunctionAdapter(1, identity, IdentityKeys.class, "signWithIdentity", "signWithIdentity([B)[B", 0, 12);
                                            // The local device's own copy of the new key is sealed
                                            // to the identity's static public key and handed to
                                            // commitManifest together with the manifest.
                                            SealedEnvelope b4 = CircleEpochKeyEnvelopeCodec.seal(circleId4, j6, localDeviceId, manifestHash, localRoot, b3, epochKeyBytes, signer3);
                                            // The static private key is passed to the store only
                                            // for the commit. It is wiped right afterwards, even
                                            // if the commit throws.
                                            byte[] privateKey = identity.staticPrivateKey();
                                            boolean accepted;
                                            try {
                                                accepted = store.commitManifest(circleManifest, b4, localRoot, privateKey);
                                            } finally {
                                                ByteArrays.wipe(privateKey);
                                            }
                                            // A rejected commit returns null before anything is
                                            // sent, so no device receives an uncommitted epoch.
                                            if (!accepted) {
                                                return null;
                                            }
                                            // This runs only after a successful commit, so it
                                            // receives the circle's new epoch number.
                                            u2.inviteStore.invalidateEpochMismatch(circleId4, circleManifest.epoch);
                                            // Send the new manifest and a sealed epoch key to every other device
                                            for (CircleMember circleMember3 : (Iterable<CircleMember>) circleManifest.members) {
                                                for (DeviceKeys deviceKeys3 : (Iterable<DeviceKeys>) circleMember3.devices) {
                                                    // Two devices are skipped here. The local device
                                                    // already has its key from the commit, and the
                                                    // granted device receives its copies through the
                                                    // returned list.
                                                    if (deviceKeys3.deviceId.equals(localDeviceId)) {
                                                        continue;
                                                    }
                                                    CirclePublicKey peerDeviceId = deviceKeys3.deviceId;
                                                    if (peerDeviceId.equals(certDeviceId)) {
                                                        continue;
                                                    }
                                                    // Each peer's mesh id is derived from its noise key.
                                                    // The manifest goes out through sendCircleTransport,
                                                    // and the epoch key goes separately through
                                                    // sendSealed.
                                                    byte[] peerIdFromStatic = NoiseCrypto.INSTANCE.peerIdFromStatic(deviceKeys3.getNoiseKey());
                                                    mesh.sendCircleTransport(peerIdFromStatic, wrapTransport6);
                                                    long j7 = circleManifest.epoch;
                                                    byte[] noiseKey2 = deviceKeys3.getNoiseKey();
                                                    ReceiverFunctionAdapter signer2 = new ReceiverFunctionAdapter(1, identity, IdentityKeys.class, "signWithIdentity", "signWithIdentity([B)[B", 0, 10);
                                                    SealedEnvelope b5 = CircleEpochKeyEnvelopeCodec.seal(circleId4, j7, peerDeviceId, manifestHash, localRoot, noiseKey2, epochKeyBytes, signer2);
                                                    CircleTransport wrapTransport7 = CircleCodec.fromBytes(CircleTransportKind.EPOCH_KEY, CircleCodec.encodeSignedEnvelope(b5));
                                                    byte[] wrapTransport8 = wrapTransport7 != null ? CircleCodec.wrapTransport(wrapTransport7) : null;
                                                    // If wrapping fails for one peer, that peer gets no
                                                    // epoch key, and the loop continues with the next
                                                    // device.
                                                    if (wrapTransport8 != null) {
                                                        byte[] sent = mesh.sendSealed(peerIdFromStatic, deviceKeys3.getNoiseKey(), wrapTransport8);
                                                        // Delivery is recorded only when the sealed send
                                                        // returns a result. The record is keyed by circle,
                                                        // epoch and the peer id rendered as text; a null
                                                        // send is not retried here.
                                                        if (sent != null) {
                                                            CircleDeliveryTracker.recordDelivery(u2.epochKeyStore, circleId4, circleManifest.epoch,
                                                                    ByteArrays.joinToString(peerIdFromStatic, new RenbeRoFunctions(28)), sent);
                                                        }
                                                    }
                                                }
                                            }
                                            long j9 = circleManifest.epoch;
                                            ReceiverFunctionAdapter signer4 = new ReceiverFunctionAdapter(1, identity, IdentityKeys.class, "signWithIdentity", "signWithIdentity([B)[B", 0, 9);
                                            SealedEnvelope b6 = CircleEpochKeyEnvelopeCodec.seal(circleId4, j9, certDeviceId, manifestHash, localRoot, certNoiseKey, epochKeyBytes, signer4);
                                            // The returned list receives the new manifest followed
                                            // by the granted device's sealed epoch key, the same
                                            // order as the resend path.
                                            arrayList.add(wrapTransport6);
                                            CircleTransport wrapTransport9 = CircleCodec.fromBytes(CircleTransportKind.EPOCH_KEY, CircleCodec.encodeSignedEnvelope(b6));
                                            byte[] wrapTransport10 = wrapTransport9 != null ? CircleCodec.wrapTransport(wrapTransport9) : null;
                                            if (wrapTransport10 == null) {
                                                return null;
                                            }
                                            arrayList.add(wrapTransport10);
                                        } finally {
                                            ByteArrays.wipe(epochKeyBytes);
                                        }
                                    }
                                }
                                // The list is empty when no circle qualified. Null, by contrast,
                                // means a precondition failed or some step aborted.
                                return arrayList;
                            }
                        }
                    }
                }
                return null;
            }
            case 5: {
                String str = (String) obj;
                // Passes the peer string to the mesh unchanged, with no hex decoding.
                return this.app.mesh().peerState(str);
            }
            case 6: {
                String peer2 = (String) obj;
                RenbeRoApp renbeRoApp2 = this.app;
                // Closing is skipped when no browser link service exists. Kind 19 does exactly the
                // same.
                if (renbeRoApp2.browserLinkService != null) {
                    renbeRoApp2.browserLinks().close(peer2);
                }
                return Unit.INSTANCE;
            }
            case 7: {
                String peer3 = (String) obj;
                // Kinds 7, 9 and 15 all ask the same CHAT capability question.
                return MeshNode.hasTrustCapability(this.app.mesh(), peer3, TrustCapability.CHAT);
            }
            case 8: {
                String peer4 = (String) obj;
                return MeshNode.hasTrustCapability(this.app.mesh(), peer4, TrustCapability.FILES);
            }
            case 9: {
                String peer5 = (String) obj;
                return MeshNode.hasTrustCapability(this.app.mesh(), peer5, TrustCapability.CHAT);
            }
            case 10: {
                String failedPeerHex = (String) obj;
                // Looks for another peer of the same person that can take a FILE action for the
                // given peer id. An unknown peer yields null.
                PersonAction action = PersonAction.FILE;
                RenbeRoApp renbeRoApp = this.app;
                PeerInfo failedPeer = renbeRoApp.peerInfo(failedPeerHex);
                ActionRoute route;
                if (failedPeer == null) {
                    route = null;
                } else {
                    // Other known peers of the same person, each listed once
                    Iterable knownPeers = (Iterable) ((MutableState) renbeRoApp.mesh().peers.source).getValue();
                    ArrayList knownHexes = new ArrayList<>(CollectionSizes.sizeOrDefault(knownPeers, 10));
                    for (KnownPeer knownPeer : (Iterable<KnownPeer>) knownPeers) {
                        knownHexes.add(HexKt.toHex(knownPeer.peerId));
                    }
                    // Candidates are the conversation keys first, then the known mesh peers as
                    // hex. Duplicates are removed ignoring case, and the first spelling is kept:
                    // AB12 from conversations and ab12 from peers leave only AB12.
                    ArrayList candidates = CollectionUtils.concat((Iterable) ((Map) ((MutableState) renbeRoApp.outgoingMessages().conversations.source).getValue()).keySet(),
                            knownHexes);
                    HashSet seen = new HashSet<>();
                    ArrayList distinct = new ArrayList<>();
                    for (Object candidate : candidates) {
                        // Lowercasing with Locale.ROOT keeps the duplicate check independent of
                        // the device language.
                        String lower = ((String) candidate).toLowerCase(Locale.ROOT);
                        if (seen.add(lower)) {
                            distinct.add(candidate);
                        }
                    }
                    ArrayList others = new ArrayList<>();
                    for (Object candidate : distinct) {
                        // The given peer itself is excluded, ignoring case. Candidates without
                        // peer info are then dropped.
                        if (!StringMatch.equalsIgnoreCase((String) candidate, failedPeerHex)) {
                            others.add(candidate);
                        }
                    }
                    ArrayList infos = new ArrayList<>();
                    for (Object candidate : others) {
                        PeerInfo info = renbeRoApp.peerInfo((String) candidate);
                        if (info != null) {
                            infos.add(info);
                        }
                    }
                    ArrayList samePerson = new ArrayList<>();
                    for (Object candidate : infos) {
                        // Objects.equals keeps peers whose personId matches. When both ids are
                        // null, peers with no person also match each other.
                        if (Objects.equals(((PeerInfo) candidate).personId, failedPeer.personId)) {
                            samePerson.add(candidate);
                        }
                    }
                    // The resolver chooses a FILE route among those peers. Its target is returned,
                    // or null when there is no route.
                    route = PersonActionResolver.resolve(samePerson, action);
                }
                return route != null ? route.target : null;
            }
            case 11: {
                PendingDirectLanText text = (PendingDirectLanText) obj;
                OutgoingMessageStore D = this.app.outgoingMessages();
                long timestampMs = text.timestampMs;
                String conversationId = text.conversationId;
                String logicalMessageIdHex = text.logicalMessageIdHex;
                String body = text.text;
                String replyToMessageIdHex = text.replyToMessageIdHex;
                // Forwards the pending text's fields to the outgoing store, peer first. The
                // store's argument order differs from the order in which the fields were read
                // above.
                return D.recordOutgoing(text.peerHex, logicalMessageIdHex, body, conversationId, timestampMs, replyToMessageIdHex);
            }
            case 12: {
                String str3 = (String) obj;
                RenbeRoApp renbeRoApp3 = this.app;
                boolean z = false;
                // A peer counts as reachable when a browser link to it is connected, else when its
                // presence reports connected, else when the call mailbox has bindings for it. The
                // checks run in that order and stop at the first success.
                if (renbeRoApp3.browserLinkService == null || !renbeRoApp3.browserLinks().isConnected(str3)) {
                    PeerInfo Q = renbeRoApp3.peerInfo(str3);
                    PeerPresence presence;
                    if (Q != null && (presence = Q.presence) != null && presence.connected) {
                        z = true;
                    } else {
                        CallMailbox x = renbeRoApp3.callMailbox;
                        if (x != null && x.hasBindings(str3)) {
                            z = true;
                        }
                    }
                } else {
                    z = true;
                }
                return z;
            }
            case 13: {
                String str4 = (String) obj;
                return this.app.outgoingMessages().findLatest(str4, false);
            }
            case 14: {
                String peerHex = (String) obj;
                RenbeRoApp renbeRoApp4 = this.app;
                // LAN reachability is asked only when the LAN service exists and Wi-Fi or a
                // hotspot is up; otherwise the result is false.
                return renbeRoApp4.lanService != null && (renbeRoApp4.networkState().isWifiUp() || renbeRoApp4.networkState().isHotspotUp()) && renbeRoApp4.lanPeers().isReachable(peerHex);
            }
            case 15: {
                String peer6 = (String) obj;
                return MeshNode.hasTrustCapability(this.app.mesh(), peer6, TrustCapability.CHAT);
            }
            case 16: {
                String peer7 = (String) obj;
                // The hex id is decoded to raw bytes before the mesh is queried. Kind 17 does the
                // same for relay availability.
                return this.app.mesh().isSessionReady(HexKt.hexToBytes(peer7));
            }
            case 17: {
                String peer8 = (String) obj;
                return this.app.mesh().isRelayAvailable(HexKt.hexToBytes(peer8));
            }
            case 18: {
                String peerHex2 = (String) obj;
                RenbeRoApp renbeRoApp5 = this.app;
                List obj2;
                // Reports at most one transport, by priority. A connected browser link gives
                // TURN_RELAY when its current route is the TURN relay, and WEBRTC_DIRECT
                // otherwise, including when its state is unknown. Next, LAN reachability gives
                // LOCAL_LAN, then call mailbox bindings give WEBRTC_DIRECT. Otherwise the list is
                // empty.
                if (renbeRoApp5.browserLinkService != null && renbeRoApp5.browserLinks().isConnected(peerHex2)) {
                    BrowserLinkManager n2 = renbeRoApp5.browserLinks().link(peerHex2);
                    WebRtcNetworkRoute webRtcNetworkRoute;
                    ReadOnlyFlow linkState;
                    BrowserLinkState browserLinkState;
                    if (n2 != null && (linkState = n2.state) != null
                            && (browserLinkState = (BrowserLinkState) ((MutableState) linkState.source).getValue()) != null) {
                        webRtcNetworkRoute = browserLinkState.route;
                    } else {
                        webRtcNetworkRoute = null;
                    }
                    obj2 = ListFactory.listOf(webRtcNetworkRoute == WebRtcNetworkRoute.TURN_RELAY ? TransportKind.TURN_RELAY : TransportKind.WEBRTC_DIRECT);
                } else {
                    if (renbeRoApp5.lanPeers().isReachable(peerHex2)) {
                        obj2 = ListFactory.listOf(TransportKind.LOCAL_LAN);
                    } else {
                        CallMailbox x2 = renbeRoApp5.callMailbox;
                        obj2 = x2 != null && x2.hasBindings(peerHex2) ? ListFactory.listOf(TransportKind.WEBRTC_DIRECT) : EmptyLists.EMPTY;
                    }
                }
                return obj2;
            }
            case 19: {
                String peer9 = (String) obj;
                RenbeRoApp renbeRoApp6 = this.app;
                if (renbeRoApp6.browserLinkService != null) {
                    renbeRoApp6.browserLinks().close(peer9);
                }
                return Unit.INSTANCE;
            }
            default: {
                String peerHex3 = (String) obj;
                RenbeRoApp renbeRoApp7 = this.app;
                // For a peer without a connected browser link, returns the display name of the
                // first known mesh peer whose hex id matches ignoring case. The result is an empty
                // string when nothing matches or the match has no name.
                if (renbeRoApp7.browserLinkService == null || !renbeRoApp7.browserLinks().isConnected(peerHex3)) {
                    KnownPeer match = null;
                    for (Object candidate : (Iterable) ((MutableState) renbeRoApp7.mesh().peers.source).getValue()) {
                        if (StringMatch.equalsIgnoreCase(HexKt.toHex(((KnownPeer) candidate).peerId), peerHex3)) {
                            match = (KnownPeer) candidate;
                            break;
                        }
                    }
                    String displayName = match != null ? match.displayName() : null;
                    if (displayName == null) {
                        displayName = "";
                    }
                    return displayName;
                }
                // A peer with a connected browser link gets a fixed label from the app's string
                // resources instead.
                return renbeRoApp7.getString(2131821428);
            }
        }
    }
}
