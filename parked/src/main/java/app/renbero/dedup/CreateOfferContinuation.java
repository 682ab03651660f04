/*
 * A three-argument function object whose invoke runs one of several bound operations, picked by
 * the classId fixed at construction, casting the three arguments and the stored receiver to that
 * operation's types. Most ids forward three byte arrays to Ed25519Keys.verify and box the answer,
 * and id 3 adds a reaction to a ReactionStore. Id 2 answers an epoch key recovery request for a
 * CircleInviteService: it checks the delivery tracker, the stored manifest and both members' roles
 * and devices, then sends the manifest and queues a sealed epoch key. Id 4 admits a peer key pair
 * into a LanCircleTrustStore and rolls back on a failed save.
 */
package app.renbero.dedup;

import app.renbero.circle.CircleDeliveryObjectKind;
import app.renbero.crypto.Ed25519Keys;
import app.renbero.crypto.IdentityKeys;
import app.renbero.crypto.noise.NoiseCrypto;
import app.renbero.format.ByteFormatter;
import app.renbero.mesh.MeshNode;
import app.chat.ReactionStore;
import app.renbero.shared.circle.CircleRole;
import app.renbero.shared.circle.CircleTransportKind;
import app.renbero.sync.ReceiverFunctionAdapter;
import app.circle.CircleCodec;
import app.circle.CircleCommit;
import app.circle.CircleId;
import app.circle.CircleManifest;
import app.circle.CircleMember;
import app.circle.CircleMemberId;
import app.circle.CircleTransport;
import app.circle.DeviceKeys;
import app.circle.SealedEnvelope;
import app.circle.envelope.CircleDeliveryTarget;
import app.circle.envelope.CircleDeliveryTracker;
import app.circle.envelope.CircleEpochKeyEnvelopeCodec;
import app.circle.envelope.CircleInviteService;
import app.renbero.ui.ItemMapper;
import app.circle.envelope.LanCircleTrustStore;
import app.circle.envelope.PeerKeyRecord;
import app.sorting.ChainedComparator;
import app.sorting.CircleMemberMapper;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import dallavex.CirclePublicKey;

import android.content.res.Resources;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implementing Function3 lets one instance stand wherever a three-argument function is expected;
 * every bound operation shares this class and is told apart only by classId.
 */
public final class CreateOfferContinuation extends I6.k_2 implements Function3 {
    /**
     * Fixed at construction and read on every invoke to choose the branch; an id with no case of
     * its own, such as 18, runs the default branch, which expects a view receiver.
     */
    public final int classId;

    /**
     * Passes arity, flags, owner, receiver, name and signature to the superclass in an order that
     * differs from this constructor's parameter order. The receiver stored there is read back in
     * invoke as this.receiver and cast to the type the chosen branch expects, so a receiver that
     * does not match the id fails with ClassCastException.
     */
    public CreateOfferContinuation(int arity, Object receiver, Class owner, String name, String signature, int flags, int id) {
        super(arity, flags, owner, receiver, name, signature);
        this.classId = id;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        // Each branch casts its arguments before the null checks, so a wrong argument type fails
        // with ClassCastException and a null one fails the Intrinsics parameter check naming p0,
        // p1 or p2.
        switch (this.classId) {
            case 0:
                byte[] p0 = (byte[]) obj;
                byte[] p1 = (byte[]) obj2;
                byte[] p2 = (byte[]) obj3;
                Intrinsics.checkNotNullParameter(p0, "p0");
                Intrinsics.checkNotNullParameter(p1, "p1");
                Intrinsics.checkNotNullParameter(p2, "p2");
                // The three arrays go to verify in the order received, and its boolean is boxed
                // because Function3 returns Object; ids 1 and 5 to 17 repeat this same forwarding
                // unchanged.
                return Boolean.valueOf(((Ed25519Keys) this.receiver).verify(p0, p1, p2));
            case 1:
                byte[] p02 = (byte[]) obj;
                byte[] p12 = (byte[]) obj2;
                byte[] p22 = (byte[]) obj3;
                Intrinsics.checkNotNullParameter(p02, "p0");
                Intrinsics.checkNotNullParameter(p12, "p1");
                Intrinsics.checkNotNullParameter(p22, "p2");
                return Boolean.valueOf(((Ed25519Keys) this.receiver).verify(p02, p12, p22));
            case 2: {
                // Answers an epoch key recovery request: skipped while a recovery for the peer is pending
                // or was queued within the last minute, otherwise the manifest and a sealed epoch key are sent.
                String p03 = (String) obj;
                String p13 = (String) obj2;
                CircleCommit p3 = (CircleCommit) obj3;
                Intrinsics.checkNotNullParameter(p03, "p0");
                Intrinsics.checkNotNullParameter(p13, "p1");
                Intrinsics.checkNotNullParameter(p3, "p2");
                // p03 is the recovery object id, p13 the hex id of the peer the key would go to,
                // and p3 the commit naming the circle, epoch, member and device; the service's
                // epochKeyStore tracker is consulted twice before anything is sent.
                CircleInviteService circleInviteService = (CircleInviteService) this.receiver;
                CircleDeliveryTracker circleDeliveryTracker = circleInviteService.epochKeyStore;
                CircleId circleId = p3.circleId;
                Collection pendingForPeer;
                // The scan runs under the tracker's monitor, shared with other code synchronized
                // on it; only the copied matches leave the block, and the peer comparison below
                // runs after the lock is released.
                synchronized (circleDeliveryTracker) {
                    Intrinsics.checkNotNullParameter(circleId, "circleId");
                    byte[] circleIdBytes = circleId.bytes();
                    // The commit's circle id is formatted once here and compared by equality with
                    // each entry's circleIdHex, so both must be formatted the same way for any
                    // entry to match.
                    String circleIdPrefix = t6.l_2.x(circleIdBytes, new ByteFormatter(27));
                    String lowerCase = p03.toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                    // The object id is lower-cased with Locale.ROOT before the pattern check, so
                    // mixed-case input is compared in lower case; an id failing the check leaves
                    // objectIdHex null, and then no tracker entry is scanned.
                    if (!CircleDeliveryTracker.OBJECT_ID_PATTERN.b(lowerCase)) {
                        lowerCase = null;
                    }
                    String objectIdHex;
                    if (lowerCase != null) {
                        objectIdHex = Q6.l_2.Z(32, lowerCase);
                    } else {
                        objectIdHex = null;
                    }
                    if (objectIdHex == null) {
                        pendingForPeer = t6.t_2.c;
                    } else {
                        Collection values = circleDeliveryTracker.entries.values();
                        Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
                        ArrayList matching = new ArrayList<>();
                        for (Object element : values) {
                            CircleDeliveryTarget it = (CircleDeliveryTarget) element;
                            // An entry counts only when all three hold: kind EPOCH_KEY_RECOVERY,
                            // the same circle and the same object id. The peer is not filtered
                            // here but in the check after the lock.
                            if (it.kind == CircleDeliveryObjectKind.EPOCH_KEY_RECOVERY && Intrinsics.areEqual(it.circleIdHex, circleIdPrefix)
                                    && Intrinsics.areEqual(it.objectIdHex, objectIdHex)) {
                                matching.add(element);
                            }
                        }
                        // The sort order cannot change the outcome of the peer check below, which
                        // only asks whether any match exists.
                        Iterable sorted = t6.m_2.T(matching, new CircleMemberMapper(13));
                        ArrayList copies = new ArrayList<>(t6.n_2.n(sorted, 10));
                        for (CircleDeliveryTarget it2 : (Iterable<CircleDeliveryTarget>) sorted) {
                            copies.add(CircleDeliveryTarget.copy(it2, 0L, 127));
                        }
                        pendingForPeer = copies;
                    }
                }
                boolean result;
                pendingCheck: {
                    // Returns true early, with nothing sent, when any pending entry for this
                    // object is addressed to p13; an empty collection or no peer match falls
                    // through to the time-window check.
                    if (!pendingForPeer.isEmpty()) {
                        Iterator iterator = pendingForPeer.iterator();
                        do {
                            if (!iterator.hasNext()) {
                                break pendingCheck;
                            }
                        } while (!((CircleDeliveryTarget) iterator.next()).peerHex.equals(p13));
                        result = true;
                        return result;
                    }
                }
                // The clock is read before the lock is taken. An entry counts as recent when
                // updatedAtMillis is at least now minus 60000, so with now at 1,000,000 an entry
                // at 950,000 blocks a resend while one at 930,000 does not.
                long currentTimeMillis = System.currentTimeMillis();
                CircleDeliveryTracker tracker = circleInviteService.epochKeyStore;
                CircleId commitCircleId = p3.circleId;
                ArrayList recent;
                synchronized (tracker) {
                    String circleIdHex;
                    // A null commit circle id disables the circle filter below, so entries from
                    // every circle are scanned.
                    if (commitCircleId != null) {
                        circleIdHex = t6.l_2.x(commitCircleId.bytes(), new ByteFormatter(27));
                    } else {
                        circleIdHex = null;
                    }
                    Collection values = tracker.entries.values();
                    Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
                    ArrayList matching = new ArrayList<>();
                    for (Object element : values) {
                        CircleDeliveryTarget it = (CircleDeliveryTarget) element;
                        if (circleIdHex != null && !Intrinsics.areEqual(it.circleIdHex, circleIdHex)) {
                            continue;
                        }
                        matching.add(element);
                    }
                    CircleMemberMapper selector = new CircleMemberMapper(15);
                    ChainedComparator comparator = new ChainedComparator(selector, 27);
                    // Matches are ordered through a comparator chained over
                    // CircleMemberMapper(15); as with the first check, the order cannot change
                    // whether any entry matches.
                    Iterable sorted = t6.m_2.T(matching, new ChainedComparator(comparator, 28));
                    recent = new ArrayList<>(t6.n_2.n(sorted, 10));
                    for (CircleDeliveryTarget it2 : (Iterable<CircleDeliveryTarget>) sorted) {
                        recent.add(CircleDeliveryTarget.copy(it2, 0L, 127));
                    }
                }
                recentCheck: {
                    // Unlike the first check, this one ignores the object id: any recovery entry
                    // for p13 in the circle counts, whatever object it was queued for.
                    if (!recent.isEmpty()) {
                        int size = recent.size();
                        int i = 0;
                        CircleDeliveryTarget queued;
                        do {
                            if (i >= size) {
                                break recentCheck;
                            }
                            Object element = recent.get(i);
                            i++;
                            queued = (CircleDeliveryTarget) element;
                        } while (queued.kind != CircleDeliveryObjectKind.EPOCH_KEY_RECOVERY || !queued.peerHex.equals(p13)
                                || queued.updatedAtMillis < currentTimeMillis - 60000L);
                        result = true;
                        return result;
                    }
                }
                // From here on each failed condition leads to false with nothing sent: the stored
                // manifest must exist, be at the commit's epoch and hash to the commit's
                // manifestHash.
                CircleManifest manifest = circleInviteService.circleStore.manifest(p3.circleId);
                if (manifest != null && manifest.epoch == p3.epoch) {
                    byte[] commitHash = p3.manifestHash;
                    byte[] commitHashCopy = Arrays.copyOf(commitHash, commitHash.length);
                    Intrinsics.checkNotNullExpressionValue(commitHashCopy, "copyOf(...)");
                    // The commit's hash is copied, then compared with a fresh hash of the
                    // manifest's encoding, so a commit made for different manifest contents at the
                    // same epoch is rejected.
                    if (Arrays.equals(commitHashCopy, CircleInviteService.manifestHash(CircleCodec.encodeManifest(manifest)))) {
                        CircleMember member = manifest.member(p3.memberId);
                        if (member != null) {
                            Iterable devices = member.devices;
                            if (devices != null) {
                                Iterator iterator = devices.iterator();
                                Object element;
                                do {
                                    if (!iterator.hasNext()) {
                                        element = null;
                                        break;
                                    }
                                    element = iterator.next();
                                } while (!((DeviceKeys) element).publicKey.equals(p3.devicePublicKey));
                                DeviceKeys device = (DeviceKeys) element;
                                sendRecovery: {
                                    if (device != null
                                            && Intrinsics.areEqual(CircleInviteService.peerHex(NoiseCrypto.INSTANCE.peerIdFromStatic(device.staticKey())), p13)) {
                                        // The local side must also appear in the same manifest;
                                        // its member id and public key come from the service, not
                                        // from the commit.
                                        CircleMemberId localMemberId = circleInviteService.localMemberId();
                                        CirclePublicKey localPublicKey = circleInviteService.localPublicKey();
                                        CircleMember localMember = manifest.member(localMemberId);
                                        // only owners and admins hand out epoch keys
                                        if (localMember != null && t6.B_2.d(new CircleRole[]{CircleRole.OWNER,
                                                CircleRole.ADMIN}).contains(localMember.role)) {
                                            List localDevices = localMember.devices;
                                            // A null or empty device list skips straight to
                                            // returning false.
                                            if (localDevices != null && !localDevices.isEmpty()) {
                                                Iterator localIterator = localDevices.iterator();
                                                do {
                                                    if (!localIterator.hasNext()) {
                                                        break sendRecovery;
                                                    }
                                                } while (!((DeviceKeys) localIterator.next()).publicKey.equals(localPublicKey));
                                                // Fetched only after every check has passed; null
                                                // means no key is held for this circle and epoch,
                                                // and the result is false.
                                                byte[] epochKey = circleInviteService.circleStore.epochKey(p3.circleId, p3.epoch);
                                                if (epochKey != null) {
                                                    // The finally block runs on every exit from here,
                                                    // including the labelled breaks and any exception
                                                    // from encoding, sending or sealing, so t6.l_2.o is
                                                    // applied to the epoch key on every path.
                                                    try {
                                                        byte[] manifestBytes = CircleCodec.encodeManifest(manifest);
                                                        CircleTransport manifestTransport = CircleCodec.transport(CircleTransportKind.MANIFEST, manifestBytes);
                                                        byte[] manifestFrame;
                                                        if (manifestTransport != null) {
                                                            manifestFrame = CircleCodec.encodeTransport(manifestTransport);
                                                        } else {
                                                            manifestFrame = null;
                                                        }
                                                        if (manifestFrame == null) {
                                                            break sendRecovery;
                                                        }
                                                        MeshNode mesh = circleInviteService.mesh;
                                                        byte[] peerId = CircleInviteService.peerIdBytes(p13);
                                                        if (peerId == null) {
                                                            break sendRecovery;
                                                        }
                                                        // The manifest frame is sent with mesh.send before
                                                        // the epoch key envelope is built, so a later
                                                        // failure still returns false after the manifest has
                                                        // gone out.
                                                        mesh.send(peerId, manifestFrame);
                                                        CircleId envelopeCircleId = p3.circleId;
                                                        long epoch = p3.epoch;
                                                        CirclePublicKey recipientKey = p3.devicePublicKey;
                                                        byte[] envelopeManifestHash = CircleInviteService.manifestHash(manifestBytes);
                                                        byte[] staticKey = device.staticKey();
                                                        IdentityKeys identityKeys = circleInviteService.identityKeys;
                                                        // The envelope binds the circle, epoch, recipient
                                                        // device key, hash of the just-encoded manifest,
                                                        // local member id and recipient static key to the
                                                        // epoch key. It is signed through an adapter that
                                                        // calls identityKeys.signWithIdentity.
                                                        SealedEnvelope envelope = CircleEpochKeyEnvelopeCodec.create(envelopeCircleId, epoch,
                                                                recipientKey, envelopeManifestHash, localMemberId, staticKey, epochKey,
                                                                new ReceiverFunctionAdapter(1, identityKeys, IdentityKeys.class,
                                                                "signWithIdentity", "signWithIdentity([B)[B", 0, 16));
                                                        CircleTransport epochKeyTransport = CircleCodec.transport(CircleTransportKind.EPOCH_KEY,
                                                                CircleCodec.encodeEpochKey(envelope));
                                                        byte[] epochKeyFrame;
                                                        if (epochKeyTransport != null) {
                                                            epochKeyFrame = CircleCodec.encodeTransport(epochKeyTransport);
                                                        } else {
                                                            epochKeyFrame = null;
                                                        }
                                                        if (epochKeyFrame == null) {
                                                            break sendRecovery;
                                                        }
                                                        // The peer id is derived from p13 a second time
                                                        // instead of reusing peerId; both calls take the
                                                        // same input.
                                                        byte[] recipientPeerId = CircleInviteService.peerIdBytes(p13);
                                                        if (recipientPeerId == null) {
                                                            break sendRecovery;
                                                        }
                                                        // The encoded epoch key frame is sealed for the
                                                        // recipient's peer id and device static key; a null
                                                        // result ends the branch with false.
                                                        byte[] sealed = circleInviteService.mesh.sealFor(recipientPeerId, device.staticKey(), epochKeyFrame);
                                                        if (sealed == null) {
                                                            break sendRecovery;
                                                        }
                                                        // The sealed bytes are queued in epochKeyStore under
                                                        // the circle, object id p03 and peer p13, and the
                                                        // enqueue call's boolean becomes this branch's
                                                        // result.
                                                        result = CircleDeliveryTracker.enqueue(circleInviteService.epochKeyStore, p3.circleId, p03, p13, sealed);
                                                    } finally {
                                                        t6.l_2.o(epochKey);
                                                    }
                                                    return result;
                                                }
                                            }
                                        }
                                    }
                                }
                                // Reached by any labelled break from sendRecovery and when the
                                // device or its peer id does not match; the nested else branches
                                // below cover the earlier failed checks.
                                result = false;
                            } else {
                                result = false;
                            }
                        } else {
                            result = false;
                        }
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
                return result;
            }
            case 3:
                String circleIdHex = (String) obj;
                String senderPeerIdHex = (String) obj2;
                byte[] reaction = (byte[]) obj3;
                Intrinsics.checkNotNullParameter(circleIdHex, "p0");
                Intrinsics.checkNotNullParameter(senderPeerIdHex, "p1");
                Intrinsics.checkNotNullParameter(reaction, "p2");
                // Forwards circle id, sender peer id and reaction bytes in that order to
                // ReactionStore.add and boxes its answer.
                return Boolean.valueOf(((ReactionStore) this.receiver).add(circleIdHex, senderPeerIdHex, reaction));
            case 4: {
                // Stores the key pair after checking it against the sealing key hash and the existing records;
                // a failed save restores the previous records.
                String normalizedCircleId = (String) obj;
                byte[] peerKey = (byte[]) obj2;
                byte[] sealingKey = (byte[]) obj3;
                Intrinsics.checkNotNullParameter(normalizedCircleId, "p0");
                Intrinsics.checkNotNullParameter(peerKey, "p1");
                Intrinsics.checkNotNullParameter(sealingKey, "p2");
                // p0 is the circle id to bind, p1 the peer key and p2 the sealing key; only a
                // successful save returns true.
                LanCircleTrustStore trustStore = (LanCircleTrustStore) this.receiver;
                boolean stored;
                done: {
                    rejected: {
                        // All checks, the update and the rollback run under the store's lock, so
                        // the conflict scan and the put happen as one step for any code that
                        // synchronizes on the same store.
                        synchronized (trustStore) {
                            String lowerCase = normalizedCircleId.toLowerCase(Locale.ROOT);
                            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                            // Both keys must be exactly 32 bytes, and the lower-cased id must pass
                            // HEX_PATTERN's check; the lower-cased form is the one stored and
                            // compared from here on.
                            if (LanCircleTrustStore.HEX_PATTERN.b(lowerCase) && peerKey.length == 32 && sealingKey.length == 32) {
                                // Only the first 8 bytes of the sealing key's hash are formatted
                                // and tested against the id through Q6.s_2.j, so a circle id that
                                // does not agree with the sealing key rejects the pair.
                                byte[] sealingKeyPrefix = Arrays.copyOf(LanCircleTrustStore.hashOf(sealingKey), 8);
                                Intrinsics.checkNotNullExpressionValue(sealingKeyPrefix, "copyOf(...)");
                                if (Q6.s_2.j(t6.l_2.x(sealingKeyPrefix, new ItemMapper(7)), lowerCase)) {
                                    // Records are keyed by the formatted hash of the peer key, so
                                    // the same peer key always lands on the same entry.
                                    String recordKey = t6.l_2.x(LanCircleTrustStore.hashOf(peerKey), new ItemMapper(7));
                                    PeerKeyRecord existing = (PeerKeyRecord) trustStore.records.get(recordKey);
                                    // An existing record under that key is accepted only if peer
                                    // key, sealing key and peerHex all match. Re-adding an
                                    // identical pair therefore passes and is saved again, while
                                    // any difference returns false.
                                    if (existing == null || Arrays.equals(existing.peerKey, peerKey) && Arrays.equals(existing.sealingKey, sealingKey)
                                            && existing.peerHex.equals(lowerCase)) {
                                        Collection values = trustStore.records.values();
                                        Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
                                        conflictCheck: {
                                            if (!values.isEmpty()) {
                                                Iterator iterator = values.iterator();
                                                PeerKeyRecord other;
                                                do {
                                                    if (!iterator.hasNext()) {
                                                        break conflictCheck;
                                                    }
                                                    other = (PeerKeyRecord) iterator.next();
                                                } while (!other.peerHex.equals(lowerCase)
                                                        || Arrays.equals(other.peerKey, peerKey) && Arrays.equals(other.sealingKey, sealingKey));
                                                break rejected;
                                            }
                                        }
                                        // The snapshot taken before the put is what the catch
                                        // restores, so a failed persist leaves records as they
                                        // were before this call.
                                        Map snapshot = t6.y_2.k(trustStore.records);
                                        // The stored record gets its own copies of both keys, so
                                        // later changes to the caller's arrays do not alter it.
                                        byte[] peerKeyCopy = Arrays.copyOf(peerKey, peerKey.length);
                                        Intrinsics.checkNotNullExpressionValue(peerKeyCopy, "copyOf(...)");
                                        byte[] sealingKeyCopy = Arrays.copyOf(sealingKey, sealingKey.length);
                                        Intrinsics.checkNotNullExpressionValue(sealingKeyCopy, "copyOf(...)");
                                        trustStore.records.put(recordKey, new PeerKeyRecord(lowerCase, peerKeyCopy, sealingKeyCopy));
                                        try {
                                            trustStore.persist();
                                            stored = true;
                                        } catch (RuntimeException e) {
                                            trustStore.records.clear();
                                            trustStore.records.putAll(snapshot);
                                            stored = false;
                                        }
                                        break done;
                                    }
                                }
                            }
                        }
                    }
                    // Reached through the rejected label and by every failed check, all of which
                    // fall out of the nested ifs to here.
                    stored = false;
                }
                return stored;
            }
            case 5:
                byte[] p04 = (byte[]) obj;
                byte[] p14 = (byte[]) obj2;
                byte[] p23 = (byte[]) obj3;
                Intrinsics.checkNotNullParameter(p04, "p0");
                Intrinsics.checkNotNullParameter(p14, "p1");
                Intrinsics.checkNotNullParameter(p23, "p2");
                return Boolean.valueOf(((Ed25519Keys) this.receiver).verify(p04, p14, p23));
            case 6:
                byte[] p05 = (byte[]) obj;
                byte[] p15 = (byte[]) obj2;
                byte[] p24 = (byte[]) obj3;
                Intrinsics.checkNotNullParameter(p05, "p0");
                Intrinsics.checkNotNullParameter(p15, "p1");
                Intrinsics.checkNotNullParameter(p24, "p2");
                return Boolean.valueOf(((Ed25519Keys) this.receiver).verify(p05, p15, p24));
            case 7:
                byte[] p06 = (byte[]) obj;
                byte[] p16 = (byte[]) obj2;
                byte[] p25 = (byte[]) obj3;
                Intrinsics.checkNotNullParameter(p06, "p0");
                Intrinsics.checkNotNullParameter(p16, "p1");
                Intrinsics.checkNotNullParameter(p25, "p2");
                return Boolean.valueOf(((Ed25519Keys) this.receiver).verify(p06, p16, p25));
            case 8:
                byte[] p07 = (byte[]) obj;
                byte[] p17 = (byte[]) obj2;
                byte[] p26 = (byte[]) obj3;
                Intrinsics.checkNotNullParameter(p07, "p0");
                Intrinsics.checkNotNullParameter(p17, "p1");
                Intrinsics.checkNotNullParameter(p26, "p2");
                return Boolean.valueOf(((Ed25519Keys) this.receiver).verify(p07, p17, p26));
            case 9:
                byte[] p08 = (byte[]) obj;
                byte[] p18 = (byte[]) obj2;
                byte[] p27 = (byte[]) obj3;
                Intrinsics.checkNotNullParameter(p08, "p0");
                Intrinsics.checkNotNullParameter(p18, "p1");
                Intrinsics.checkNotNullParameter(p27, "p2");
                return Boolean.valueOf(((Ed25519Keys) this.receiver).verify(p08, p18, p27));
            case 10:
                byte[] p09 = (byte[]) obj;
                byte[] p19 = (byte[]) obj2;
                byte[] p28 = (byte[]) obj3;
                Intrinsics.checkNotNullParameter(p09, "p0");
                Intrinsics.checkNotNullParameter(p19, "p1");
                Intrinsics.checkNotNullParameter(p28, "p2");
                return Boolean.valueOf(((Ed25519Keys) this.receiver).verify(p09, p19, p28));
            case 11:
                byte[] p010 = (byte[]) obj;
                byte[] p110 = (byte[]) obj2;
                byte[] p29 = (byte[]) obj3;
                Intrinsics.checkNotNullParameter(p010, "p0");
                Intrinsics.checkNotNullParameter(p110, "p1");
                Intrinsics.checkNotNullParameter(p29, "p2");
                return Boolean.valueOf(((Ed25519Keys) this.receiver).verify(p010, p110, p29));
            case 12:
                byte[] p011 = (byte[]) obj;
                byte[] p111 = (byte[]) obj2;
                byte[] p210 = (byte[]) obj3;
                Intrinsics.checkNotNullParameter(p011, "p0");
                Intrinsics.checkNotNullParameter(p111, "p1");
                Intrinsics.checkNotNullParameter(p210, "p2");
                return Boolean.valueOf(((Ed25519Keys) this.receiver).verify(p011, p111, p210));
            case 13:
                byte[] p012 = (byte[]) obj;
                byte[] p112 = (byte[]) obj2;
                byte[] p211 = (byte[]) obj3;
                Intrinsics.checkNotNullParameter(p012, "p0");
                Intrinsics.checkNotNullParameter(p112, "p1");
                Intrinsics.checkNotNullParameter(p211, "p2");
                return Boolean.valueOf(((Ed25519Keys) this.receiver).verify(p012, p112, p211));
            case 14:
                byte[] p013 = (byte[]) obj;
                byte[] p113 = (byte[]) obj2;
                byte[] p212 = (byte[]) obj3;
                Intrinsics.checkNotNullParameter(p013, "p0");
                Intrinsics.checkNotNullParameter(p113, "p1");
                Intrinsics.checkNotNullParameter(p212, "p2");
                return Boolean.valueOf(((Ed25519Keys) this.receiver).verify(p013, p113, p212));
            case 15:
                byte[] p014 = (byte[]) obj;
                byte[] p114 = (byte[]) obj2;
                byte[] p213 = (byte[]) obj3;
                Intrinsics.checkNotNullParameter(p014, "p0");
                Intrinsics.checkNotNullParameter(p114, "p1");
                Intrinsics.checkNotNullParameter(p213, "p2");
                return Boolean.valueOf(((Ed25519Keys) this.receiver).verify(p014, p114, p213));
            case 16:
                byte[] p015 = (byte[]) obj;
                byte[] p115 = (byte[]) obj2;
                byte[] p214 = (byte[]) obj3;
                Intrinsics.checkNotNullParameter(p015, "p0");
                Intrinsics.checkNotNullParameter(p115, "p1");
                Intrinsics.checkNotNullParameter(p214, "p2");
                return Boolean.valueOf(((Ed25519Keys) this.receiver).verify(p015, p115, p214));
            case 17:
                byte[] p016 = (byte[]) obj;
                byte[] p116 = (byte[]) obj2;
                byte[] p215 = (byte[]) obj3;
                Intrinsics.checkNotNullParameter(p016, "p0");
                Intrinsics.checkNotNullParameter(p116, "p1");
                Intrinsics.checkNotNullParameter(p215, "p2");
                return Boolean.valueOf(((Ed25519Keys) this.receiver).verify(p016, p116, p215));
            default: {
                // This branch requires a null first argument and throws ClassCastException for any
                // other value; the second and third arguments and the receiver are cast to the
                // types it works with.
                if (obj != null) {
                    throw new ClassCastException();
                }
                long decorationSize = ((W0.e_2) obj2).a;
                H6.c_2 block = (H6.c_2) obj3;
                View context = (q1.u_2) this.receiver;
                Resources resources = context.getContext().getResources();
                // Display density and font scale are read from the view's resources on each call,
                // so the value built follows the current configuration.
                M1.d_2 density = new M1.d_2(resources.getDisplayMetrics().density, resources.getConfiguration().fontScale);
                T0.b_2 shadowBuilder = new T0.b_2(density, decorationSize, block);
                return app.renbero.core.H_2.a.a(context, null, shadowBuilder);
            }
        }
    }
}
