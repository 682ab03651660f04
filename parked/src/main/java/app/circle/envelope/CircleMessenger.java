/*
 * Builds, seals, stores and sends circle content from the local device to the other devices listed
 * in the circle's manifest, and reports how far each item has been delivered. sendContent checks
 * that this device belongs to the latest manifest, seals the content with that epoch's key and
 * stores it in circleIndex. It then pushes one wrapped transport to every recipient from
 * recipientsOf and records each attempt in deliveryLog. retryPendingDeliveries later reloads a
 * stored item and resends it only to recipients with no DELIVERED entry, while summarizeCircle and
 * listFileReferences read the same store and log back. The local device identity comes from
 * localPeerId, which is recomputed from the identity keys on each call.
 */
package app.circle.envelope;

import app.renbero.circle.CircleDeliveryTargetStatus;
import app.renbero.circle.CircleMessageSendResult;
import app.renbero.crypto.IdentityKeys;
import app.renbero.crypto.noise.NoiseCrypto;
import app.renbero.dispatch.PeerEventHandler;
import app.renbero.mesh.MeshNode;
import app.renbero.shared.circle.CircleContentKind;
import app.renbero.shared.circle.CircleTransportKind;
import app.circle.CircleCodec;
import app.circle.CircleContent;
import app.circle.CircleId;
import app.circle.CircleManifest;
import app.circle.CircleMember;
import app.circle.CircleMessage;
import app.circle.CircleRecordCodec;
import app.circle.CircleTransport;
import app.circle.ContentId;
import app.circle.DeviceKeys;
import app.circle.RootIdentityId;
import bound.BoundFunction;
import composition.BaseFunction;
import composition.ComposedFunction;
import contentstore.CircleContentEnvelopeStore;
import identity.DeviceSerial;
import mapping.StoreFunction;
import sealing.CircleEnvelopeCodec;

import kotlin.jvm.internal.Intrinsics;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Sends circle content to the member devices and tracks its delivery.
 */
public final class CircleMessenger {
    /**
     * Fed with both public keys into the SHA-256 in localPeerId, so changing these bytes changes
     * the local device serial and every comparison of content authors against it.
     */
    public static final byte[] SERIAL_SALT = Q6.s_2.h("RenbeRo device serial v1\0");
    public T6.m0_2 job;
    public final IdentityKeys identityKeys;
    public final MeshNode mesh;
    public final CircleStateStore circleStore;
    public final CircleContentEnvelopeStore circleIndex;
    /**
     * Per-recipient delivery records keyed by circle and content id; sends write entries, and
     * summaries and retries read back the DELIVERED ones.
     */
    public final CircleDeliveryTracker deliveryLog;
    /**
     * Called with a recipient peer string and the wrapped transport; its Boolean result decides
     * whether the direct send counts or the mesh relay is tried.
     */
    public final PeerEventHandler signatureVerifier;

    public CircleMessenger(
            IdentityKeys identityKeys,
            MeshNode mesh,
            CircleStateStore circleStore,
            CircleContentEnvelopeStore circleIndex,
            CircleDeliveryTracker deliveryLog,
            PeerEventHandler signatureVerifier
    ) {
        this.identityKeys = identityKeys;
        this.mesh = mesh;
        this.circleStore = circleStore;
        this.circleIndex = circleIndex;
        this.deliveryLog = deliveryLog;
        this.signatureVerifier = signatureVerifier;
    }

    /** Parses an even-length hex string; returns null when it is not valid hex. */
    public static byte[] hexToBytes(String hex) {
        try {
            // Odd lengths fall through to the null return; an empty string passes both loops and
            // yields an empty array.
            if (hex.length() % 2 == 0) {
                int index = 0;
                // The first pass rejects any character outside 0-9 and a-f in either case before
                // anything is parsed.
                for (int position = 0; position < hex.length(); position++) {
                    char current = hex.charAt(position);
                    if (!Character.isDigit(current)) {
                        char lower = Character.toLowerCase(current);
                        if ('a' > lower || lower >= 'g') {
                            return null;
                        }
                    }
                }
                int length = hex.length() / 2;
                byte[] out = new byte[length];
                for (; index < length; index++) {
                    int start = index * 2;
                    String pair = hex.substring(start, start + 2);
                    // Each pair parses to 0-255, and the byte cast turns values over 127 negative,
                    // for example "ff" becomes -1.
                    out[index] = (byte) Integer.parseInt(pair, 16);
                }
                return out;
            }
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * Sends a file reference for a 16-byte logical file id and a 32-byte SHA-256, or re-sends an
     * earlier one instead of creating a duplicate. Other lengths return STORAGE_UNAVAILABLE
     * without touching storage. If this device already sent a reference with the same id and hash
     * strings, only that content's pending recipients are retried; otherwise a new FILE_REFERENCE
     * content is sent.
     */
    public static CircleMessageSendResult sendFileReference(
            CircleMessenger messenger, CircleId circleId, byte[] logicalFileId, byte[] contentSha256) {
        // Wall-clock milliseconds become the content sequence, and sendContent also passes it to
        // trackContent.
        long sequence = System.currentTimeMillis();
        if (logicalFileId.length == 16 && contentSha256.length == 32) {
            String fileIdHex = t6.l_2.x(logicalFileId, new CircleFunction(1));
            String shaHex = t6.l_2.x(contentSha256, new CircleFunction(1));
            ArrayList links = messenger.listFileReferences(circleId);
            CircleFileReferenceLink existing = null;
            for (Object o : links) {
                CircleFileReferenceLink link = (CircleFileReferenceLink) o;
                // Only references authored by this device are reused; a matching reference
                // received from another device still leads to a new send.
                if (link.fromLocalDevice
                        && Intrinsics.areEqual(link.fileIdHex, fileIdHex)
                        && Intrinsics.areEqual(link.shaHex, shaHex)) {
                    existing = link;
                    break;
                }
            }

            if (existing != null) {
                MessageRetryResult retry = messenger.retryPendingDeliveries(circleId, existing.contentIdHex);
                int pending = retry.pending;
                // Partial only when some recipients were pending and not all of them were queued
                // again: pending 3 and queued 2 gives DELIVERY_PARTIAL. Pending 0, whether
                // everyone already has it or the retry found nothing, gives SENT.
                if (pending != 0 && retry.queued != pending) {
                    return CircleMessageSendResult.DELIVERY_PARTIAL;
                }
                return CircleMessageSendResult.SENT;
            }

            return messenger.sendContent(circleId, CircleContentKind.FILE_REFERENCE,
                    t6.l_2.y(logicalFileId, contentSha256), sequence);
        }
        return CircleMessageSendResult.STORAGE_UNAVAILABLE;
    }

    public static byte[] sha256(byte[] bytes) {
        try {
            // Any failure, including a missing SHA-256 provider, is rethrown unchecked through
            // sneakyThrow without wrapping.
            return MessageDigest.getInstance("SHA-256").digest(bytes);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static String bytesToHex(byte[] bytes) {
        // Makes the same call with the same function argument as the inline conversions elsewhere
        // in this class, so strings from either path compare equal.
        return t6.l_2.x(bytes, new CircleFunction(1));
    }

    /**
     * Builds one MessageDeliverySummary for each content item authored by this device. matched
     * counts recipients from recipientsOf whose peer string has a DELIVERED entry, and expected
     * counts all recipients. For example, three recipients with DELIVERED entries for two of them
     * give matched 2 and expected 3. DELIVERED entries for peers outside the recipient list are
     * never counted.
     */
    public final ArrayList summarizeCircle(CircleId circleId) {
        DeviceSerial localAuthor = localPeerId();
        List contents = listCircleContents(circleId);
        ArrayList ownContents = new ArrayList<>();
        for (Object o : contents) {
            if (((CircleContent) o).author.equals(localAuthor)) {
                ownContents.add(o);
            }
        }
        ArrayList summaries = new ArrayList<>(t6.n_2.n(ownContents, 10));
        for (Object o : ownContents) {
            CircleContent content = (CircleContent) o;
            List recipients = recipientsOf(content);
            ArrayList expectedPeers = new ArrayList<>(t6.n_2.n(recipients, 10));
            for (Object recipient : recipients) {
                // The pair's c field is read as the recipient's peer string, matching how
                // recipientsOf fills it.
                expectedPeers.add((String) ((s6.h_2) recipient).c);
            }
            ContentId contentId = content.contentId;
            ArrayList contentEntries = deliveryLog.contentEntries(circleId, contentId);
            ArrayList delivered = new ArrayList<>();
            for (Object entry : contentEntries) {
                if (((CircleDeliveryTarget) entry).status == CircleDeliveryTargetStatus.DELIVERED) {
                    delivered.add(entry);
                }
            }
            ArrayList deliveredPeerList = new ArrayList<>(t6.n_2.n(delivered, 10));
            for (Object entry : delivered) {
                deliveredPeerList.add(((CircleDeliveryTarget) entry).peerHex);
            }
            // Membership is checked against a Set, so repeated log entries for one peer still
            // count that peer once.
            Set deliveredPeers = t6.m_2.d0(deliveredPeerList);
            String contentIdHex = t6.l_2.x(contentId.getBytes(), new CircleFunction(1));
            int matched = 0;
            for (Object peerHex : expectedPeers) {
                if (deliveredPeers.contains((String) peerHex) && ++matched < 0) {
                    P5.V7_2.l();
                }
            }
            int expected = expectedPeers.size();
            summaries.add(new MessageDeliverySummary(contentIdHex, content.kind, matched, expected));
        }
        return summaries;
    }

    /**
     * Collects file-reference links for a circle. Content is skipped when it is not
     * FILE_REFERENCE, its body is not exactly 48 bytes, its epoch manifest is missing, or its
     * author is not a device in that manifest. Each link carries the id and hash strings sliced
     * from the body, the sender's peer id derived from its noise key, the sequence, and whether
     * this device wrote it.
     */
    public final ArrayList listFileReferences(CircleId circleId) {
        List contents = listCircleContents(circleId);
        ArrayList links = new ArrayList<>();
        for (Object o : contents) {
            CircleContent content = (CircleContent) o;
            CircleFileReferenceLink link = null;
            if (content.kind == CircleContentKind.FILE_REFERENCE) {
                byte[] stored = content.body;
                // Arrays.copyOf gives a separate array, so the slicing below never touches
                // content.body.
                byte[] body = Arrays.copyOf(stored, stored.length);
                // A file reference body is the 16-byte file id followed by the 32-byte SHA-256.
                if (body.length == 48) {
                    // Uses the manifest of the content's own epoch rather than the latest one to
                    // resolve the author's device.
                    CircleManifest manifest = circleStore.manifestAt(circleId, content.epoch);
                    if (manifest != null) {
                        P6.n_2 memberSequence = t6.m_2.t(manifest.members);
                        P6.c_2 deviceSequence = new P6.c_2(memberSequence, new CircleFunction(2), 1);
                        P6.h_2 devices = new P6.h_2(deviceSequence);
                        DeviceSerial author = content.author;
                        DeviceKeys sender = null;
                        while (devices.hasNext()) {
                            DeviceKeys device = (DeviceKeys) devices.next();
                            if (device.deviceId.equals(author)) {
                                sender = device;
                                break;
                            }
                        }
                        if (sender != null) {
                            String contentIdHex = t6.l_2.x(content.contentId.getBytes(), new CircleFunction(1));
                            // Bytes 0-15 give the file id and bytes 16-47 the hash, the same split
                            // sendFileReference compares against.
                            String fileIdHex = t6.l_2.x(t6.l_2.l(0, 16, body), new CircleFunction(1));
                            String shaHex = t6.l_2.x(t6.l_2.l(16, 48, body), new CircleFunction(1));
                            String senderPeerHex = bytesToHex(NoiseCrypto.INSTANCE.peerIdFromStatic(sender.getNoiseKey()));
                            // Computed per link by calling localPeerId again, which hashes the
                            // keys each time.
                            boolean fromLocalDevice = author.equals(localPeerId());
                            long sequence = content.sequence;
                            link = new CircleFileReferenceLink(contentIdHex, fileIdHex, shaHex, senderPeerHex,
                                    sequence, fromLocalDevice);
                        }
                    }
                }
            }
            if (link != null) {
                links.add(link);
            }
        }
        return links;
    }

    /** The local device serial: the first 16 bytes of SHA-256 over the salt and both public keys. */
    public final DeviceSerial localPeerId() {
        IdentityKeys keys = identityKeys;
        byte[] signingKey = keys.signingPublicKey();
        // Hash input order is salt, then signing key, then static key; Arrays.copyOf cuts the
        // 32-byte digest down to 16.
        byte[] serial = Arrays.copyOf(sha256(t6.l_2.y(t6.l_2.y(SERIAL_SALT, signingKey), keys.staticPublicKey())), 16);
        return new DeviceSerial(serial);
    }

    /**
     * Reads circleIndex.entries while holding the store's own monitor, the same lock
     * retryPendingDeliveries takes for its lookup. The selection and ordering for the given circle
     * come from the function objects built here, and the list is produced before the lock is
     * released.
     */
    public final List listCircleContents(CircleId circleId) {
        CircleContentEnvelopeStore index = circleIndex;
        List contents;
        synchronized (index) {
            Collection stored = ((LinkedHashMap) index.entries).values();
            P6.i matching = P6.l_2.b(P6.l_2.d(t6.m_2.t((Iterable) stored), new StoreFunction(21)),
                    new BoundFunction(circleId, 20));
            BaseFunction base = new BaseFunction(12);
            ComposedFunction composed = new ComposedFunction(base, index, 26);
            contents = P6.l_2.h(P6.l_2.e(new E6.h_2(2, matching, composed), new StoreFunction(22)));
        }
        return contents;
    }

    /**
     * Returns peer id strings for each device in the latest manifest except this one, or t6.t_2.c
     * when no manifest exists. Unlike recipientsOf, it uses the latest epoch and leaves out the
     * local device rather than a content's author.
     */
    public final List listMemberPeerIds(CircleId circleId) {
        CircleManifest manifest = circleStore.latestManifest(circleId);
        if (manifest == null) {
            return t6.t_2.c;
        }
        DeviceSerial localPeer = localPeerId();
        ArrayList devices = new ArrayList<>();
        Iterator members = manifest.members.iterator();
        while (members.hasNext()) {
            t6.r_2.p(((CircleMember) members.next()).devices, devices);
        }
        ArrayList otherDevices = new ArrayList<>();
        for (Object device : devices) {
            if (!((DeviceKeys) device).deviceId.equals(localPeer)) {
                otherDevices.add(device);
            }
        }
        ArrayList peerIds = new ArrayList<>(t6.n_2.n(otherDevices, 10));
        for (Object o : otherDevices) {
            DeviceKeys device = (DeviceKeys) o;
            peerIds.add(bytesToHex(NoiseCrypto.INSTANCE.peerIdFromStatic(device.getNoiseKey())));
        }
        return t6.m_2.w(peerIds);
    }

    /**
     * Resends one locally authored content item to recipients that have no DELIVERED entry and
     * returns the queued and pending counts. It returns (0, 0) in several cases: the id is not 16
     * bytes of hex, nothing is stored under the circle:content key, the content is missing or was
     * authored elsewhere, or the transport cannot be built.
     */
    public final MessageRetryResult retryPendingDeliveries(CircleId circleId, String contentIdHex) {
        byte[] idBytes = hexToBytes(contentIdHex);
        int queued = 0;
        if (idBytes != null) {
            // Valid hex of the wrong length, for example 30 characters giving 15 bytes, is handled
            // the same as invalid hex.
            if (idBytes.length != 16) {
                idBytes = null;
            }
            if (idBytes != null) {
                ContentId contentId = new ContentId(idBytes);
                CircleContentEnvelopeStore index = circleIndex;
                CircleMessage message;
                synchronized (index) {
                    // The map key is the circle id string and the content id string joined by a
                    // colon.
                    StoredEnvelope stored = (StoredEnvelope) ((LinkedHashMap) index.entries)
                            .get(t6.l_2.x(circleId.getBytes(), new StoreFunction(20)) + ":"
                                    + t6.l_2.x(contentId.getBytes(), new StoreFunction(20)));
                    if (stored == null) {
                        message = null;
                    } else {
                        // Re-encoded and decoded while the lock is still held; a null result
                        // returns (0, 0) below.
                        message = CircleRecordCodec.decodeSigned(CircleRecordCodec.encodeSigned(stored.message));
                    }
                }
                if (message == null) {
                    return new MessageRetryResult(0, 0);
                }
                CircleContent content = null;
                Iterator iterator = listCircleContents(circleId).iterator();
                while (iterator.hasNext()) {
                    CircleContent candidate = (CircleContent) iterator.next();
                    // The author check means envelopes stored from other devices are never resent
                    // from here.
                    if (candidate.contentId.equals(contentId) && candidate.author.equals(localPeerId())) {
                        content = candidate;
                        break;
                    }
                }
                if (content == null) {
                    return new MessageRetryResult(0, 0);
                }
                CircleTransport transport = CircleCodec.fromBytes(CircleTransportKind.CONTENT_ENVELOPE,
                        CircleRecordCodec.encodeSigned(message));
                if (transport == null) {
                    return new MessageRetryResult(0, 0);
                }
                byte[] plainTransport = CircleCodec.wrapTransport(transport);
                ArrayList contentEntries = deliveryLog.contentEntries(circleId, contentId);
                ArrayList delivered = new ArrayList<>();
                for (Object entry : contentEntries) {
                    if (((CircleDeliveryTarget) entry).status == CircleDeliveryTargetStatus.DELIVERED) {
                        delivered.add(entry);
                    }
                }
                ArrayList deliveredPeerList = new ArrayList<>(t6.n_2.n(delivered, 10));
                for (Object entry : delivered) {
                    deliveredPeerList.add(((CircleDeliveryTarget) entry).peerHex);
                }
                Set deliveredPeers = t6.m_2.d0(deliveredPeerList);
                List recipients = recipientsOf(content);
                ArrayList pendingRecipients = new ArrayList<>();
                for (Object recipient : recipients) {
                    // A recipient counts as pending when its peer string has no DELIVERED entry;
                    // failed or unconfirmed attempts are tried again.
                    if (!deliveredPeers.contains(((s6.h_2) recipient).c)) {
                        pendingRecipients.add(recipient);
                    }
                }
                for (Object o : pendingRecipients) {
                    s6.h_2 recipient = (s6.h_2) o;
                    String recipientPeer = (String) recipient.c;
                    byte[] recipientNoise = (byte[]) recipient.d;
                    // The first 16 bytes of the transport's SHA-256 act as the direct message id,
                    // the same for every recipient of this transport.
                    byte[] messageId = Arrays.copyOf(sha256(plainTransport), 16);
                    CircleDeliveryTracker tracker = deliveryLog;
                    // Unlike sendContent, the current time rather than the content sequence is
                    // passed to trackContent.
                    long now = System.currentTimeMillis();
                    // Deliver directly first; fall back to relaying through the mesh.
                    if (!tracker.trackContent(circleId, contentId, recipientPeer, messageId, now)
                            || !(Boolean) signatureVerifier.invoke(recipientPeer, plainTransport)) {
                        MeshNode meshNode = mesh;
                        byte[] peerBytes = hexToBytes(recipientPeer);
                        if (peerBytes != null) {
                            // A null relay result or a failed track leaves this recipient
                            // uncounted, so queued can end below pending.
                            byte[] relayed = meshNode.relayTransport(peerBytes, recipientNoise, plainTransport);
                            if (relayed != null && deliveryLog.trackContent(circleId, contentId, recipientPeer,
                                    relayed, System.currentTimeMillis())) {
                                queued++;
                            }
                        }
                    } else {
                        queued++;
                    }
                }
                // pending is fixed before sending: 4 recipients with 1 delivered give pending 3,
                // and queued counts those tracked and either accepted directly or relayed.
                return new MessageRetryResult(queued, pendingRecipients.size());
            }
        }
        return new MessageRetryResult(0, 0);
    }

    /**
     * Seals a new content item for the latest epoch and sends it to each recipient. It returns
     * UNAUTHORIZED when there is no manifest, the root identity is not a member, or this device is
     * not among that member's devices. It returns KEY_UNAVAILABLE without an epoch key and
     * STORAGE_UNAVAILABLE when storing or building the transport fails. Otherwise it returns SENT,
     * or DELIVERY_PARTIAL if any recipient got through neither path.
     */
    public final CircleMessageSendResult sendContent(CircleId circleId, CircleContentKind kind, byte[] body, long sequence) {
        CircleStateStore store = circleStore;
        CircleManifest manifest = store.latestManifest(circleId);
        if (manifest == null) {
            return CircleMessageSendResult.UNAUTHORIZED;
        }

        IdentityKeys keys = identityKeys;
        RootIdentityId rootId = new RootIdentityId(keys.rootIdentityId());
        DeviceSerial localPeer = localPeerId();
        // Membership is found by root identity first; the device check below then confirms this
        // specific device is registered under it.
        CircleMember member = manifest.findMember(rootId);
        if (member == null) {
            return CircleMessageSendResult.UNAUTHORIZED;
        }
        List devices = member.devices;
        boolean registered = false;
        for (Object device : devices) {
            if (((DeviceKeys) device).deviceId.equals(localPeer)) {
                registered = true;
                break;
            }
        }
        if (!registered) {
            return CircleMessageSendResult.UNAUTHORIZED;
        }

        // The key is only fetched after authorisation; the null case returns before the try, and
        // every later path wipes it in the finally.
        byte[] epochKey = store.epochKey(circleId, manifest.epoch);
        if (epochKey == null) {
            return CircleMessageSendResult.KEY_UNAVAILABLE;
        }

        try {
            NoiseCrypto crypto = NoiseCrypto.INSTANCE;
            CircleContent content = new CircleContent(circleId, manifest.epoch, localPeer,
                    new ContentId(crypto.secureRandomBytes(16)), sequence, kind, body);
            ContentId contentId = content.contentId;
            // Sealing takes the SHA-256 of the encoded signed manifest, 12 random bytes and the
            // identity keys' signWithIdentity as the signer.
            CircleMessage message = CircleEnvelopeCodec.sealContent(content, epochKey,
                    sha256(CircleCodec.encodeSignedManifest(manifest)), crypto.secureRandomBytes(12),
                    keys::signWithIdentity);

            // The message is stored before any send, so later delivery failures still leave it
            // available to retryPendingDeliveries.
            if (!circleIndex.storeMessage(message)) {
                return CircleMessageSendResult.STORAGE_UNAVAILABLE;
            }

            CircleTransport transport = CircleCodec.fromBytes(CircleTransportKind.CONTENT_ENVELOPE,
                    CircleRecordCodec.encodeSigned(message));
            if (transport == null) {
                return CircleMessageSendResult.STORAGE_UNAVAILABLE;
            }

            byte[] plainTransport = CircleCodec.wrapTransport(transport);
            // Starts true and is cleared only by a recipient that fails both paths; an empty
            // recipient list therefore returns SENT.
            boolean queued = true;
            for (Object o : recipientsOf(content)) {
                s6.h_2 recipient = (s6.h_2) o;
                String recipientPeer = (String) recipient.c;
                byte[] recipientNoise = (byte[]) recipient.d;
                byte[] messageId = Arrays.copyOf(sha256(plainTransport), 16);
                CircleDeliveryTracker tracker = deliveryLog;
                // Deliver directly first; fall back to relaying through the mesh.
                if (!tracker.trackContent(circleId, contentId, recipientPeer, messageId, sequence)
                        || !(Boolean) signatureVerifier.invoke(recipientPeer, plainTransport)) {
                    byte[] peerBytes = hexToBytes(recipientPeer);
                    if (peerBytes != null) {
                        byte[] relayed = mesh.relayTransport(peerBytes, recipientNoise, plainTransport);
                        // On relay, the returned bytes replace messageId in the record, and the
                        // same sequence is reused as the time argument.
                        if (relayed != null && tracker.trackContent(circleId, contentId, recipientPeer, relayed, sequence)) {
                            continue;
                        }
                    }
                    queued = false;
                }
            }

            return queued ? CircleMessageSendResult.SENT : CircleMessageSendResult.DELIVERY_PARTIAL;
        } finally {
            // Wipe the epoch key once the send is done.
            t6.l_2.o(epochKey);
        }
    }

    /** Other devices of the content's epoch manifest as (peer id hex, noise static key) pairs, one per peer. */
    public final List recipientsOf(CircleContent content) {
        CircleId circleId = content.circleId;
        CircleManifest manifest = circleStore.manifestAt(circleId, content.epoch);
        if (manifest == null) {
            return t6.t_2.c;
        }
        ArrayList devices = new ArrayList<>();
        Iterator members = manifest.members.iterator();
        while (members.hasNext()) {
            t6.r_2.p(((CircleMember) members.next()).devices, devices);
        }
        ArrayList otherDevices = new ArrayList<>();
        for (Object device : devices) {
            // Leaves out the content author's device, which is not necessarily the local one.
            if (!((DeviceKeys) device).deviceId.equals(content.author)) {
                otherDevices.add(device);
            }
        }
        ArrayList pairs = new ArrayList<>(t6.n_2.n(otherDevices, 10));
        for (Object device : otherDevices) {
            byte[] noiseKey = ((DeviceKeys) device).getNoiseKey();
            String peerHex = bytesToHex(NoiseCrypto.INSTANCE.peerIdFromStatic(noiseKey));
            pairs.add(new s6.h_2(peerHex, noiseKey));
        }
        HashSet seen = new HashSet<>();
        ArrayList distinct = new ArrayList<>();
        for (Object pair : pairs) {
            // Keeps the first pair for each peer string, so two devices whose noise keys give the
            // same peer id yield one recipient.
            if (seen.add((String) ((s6.h_2) pair).c)) {
                distinct.add(pair);
            }
        }
        return distinct;
    }

    /**
     * The cast to the generic T lets a checked Throwable be thrown without being declared. The
     * RuntimeException return type only allows callers to write throw sneakyThrow(...); it never
     * returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
