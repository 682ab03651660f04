/*
 * Runs one of fifteen behaviours, chosen by caseId, each time invoke is called, reading its inputs
 * from the untyped fields receiver, argument, extra and input and casting them to the types that
 * case expects. Cases 0–13 have their own branches and any other caseId runs the relay freshness
 * check in the default branch. The check cases return a Boolean or the result of a ledger append.
 * The action cases update the objects they were given and return Unit.INSTANCE. Each caller must
 * pair caseId with field values of the matching runtime types, or invoke fails with a
 * ClassCastException.
 */
package app.renbero.delivery;

import roster.CircleId;
import app.circle.CircleMember;
import roster.CircleState;
import roster.CircleStates;
import roster.MemberDevice;
import roster.MemberId;

import E0.Q_2;
import E0.Z_2;
import E0.f0_2;

import H6.Function0;
import H6.Function1;

import I6.Intrinsics;

import noisesession.NoiseSession;
import noisesession.NoiseTransport;
import noisesession.SessionSnapshot;

import identity.DeviceId;

import O0.s_2;

import ledger.LedgerReplay;

import app.renbero.dedup.OutboxEntry;
import persist.PeerRegistry;
import app.renbero.dedup.TrustRequestRecord;

import P5.E7_2;
import P5.L7_2;
import P5.V7_2;

import Q6.l_2;

import views.AttachmentTarget;
import views.CircleViews;

import android.content.Context;

import app.renbero.RenbeRoApp;
import app.renbero.circle.CircleEnrollmentResult;
import app.renbero.circle.CircleStateStoreHealth;
import app.renbero.crypto.IdentityKeys;
import app.renbero.crypto.noise.NoiseCrypto;
import app.renbero.mesh.MeshForegroundService;
import app.renbero.mesh.MeshNode;
import app.renbero.protocol.HexKt;
import app.renbero.shared.circle.CircleRole;
import app.renbero.shared.core.QueueClass;
import app.renbero.shared.delivery.PersonDeliveryAttemptStatus;
import app.renbero.shared.delivery.PersonDeliveryJournalHealth;
import app.renbero.shared.delivery.PersonDeliveryKind;
import app.renbero.shared.delivery.PersonDeliveryLedgerStatus;
import app.renbero.store.TrustRequestStatus;
import app.renbero.ui.screens.PeerScreenKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import refs.MethodRef;

import forward.ForwardQueue;

import circles.CircleInvite;
import circles.CircleManager;
import circles.CircleSecrets;
import app.circle.envelope.CircleStateStore;

import handshake.HandshakeRegistry;
import handshake.PendingHandshake;

import s6.Failure;
import s6.Pair;
import s6.Unit;

import peers.PeerEndpoint;
import peers.PeerItem;
import peers.PeerListing;
import peers.PeerTable;

import t6.EmptyList;

import relay.FrameKey;
import relay.RelayFrame;
import relay.RelayFrames;
import relay.RelayGate;
import relay.RelayLink;
import relay.RelayMessage;

import app.chat.action.ChatPollCreate;

public final class RenbeRoTask implements Function0 {
    /**
     * Selects the branch in invoke: 0–13 pick their own case, and every other value falls through
     * to the default relay check.
     */
    public final int caseId;
    /**
     * Meaning depends on the case: a DeliveryLedger in case 0, a NoiseSession in case 1, a
     * RenbeRoApp in cases 2, 5 and 10, and a callback in cases 4, 6 and 8.
     */
    public final Object receiver;
    public final Object argument;
    public final Object extra;
    /**
     * In cases 6 and 11 this field, not receiver, holds the RenbeRoApp.
     */
    public final Object input;

    /**
     * The second parameter goes to input and the third to argument, which is the reverse of the
     * other general constructor.
     */
    public RenbeRoTask(Object receiver, Object input, Object argument, Object extra, int caseId) {
        this.caseId = caseId;
        this.receiver = receiver;
        this.input = input;
        this.argument = argument;
        this.extra = extra;
    }

    /**
     * Here the String second parameter goes to argument and the third parameter goes to input.
     */
    public RenbeRoTask(Object receiver, String argument, Object input, Object extra, int caseId) {
        this.caseId = caseId;
        this.receiver = receiver;
        this.argument = argument;
        this.input = input;
        this.extra = extra;
    }

    /**
     * Fixes caseId to 4 and places each parameter in the field that case 4 reads: the callback in
     * receiver, the two strings in argument and extra, and the flag in input.
     */
    public RenbeRoTask(Function1 groupName, String cleanedName, String error, Z_2 createGroupBusy) {
        caseId = 4;
        receiver = groupName;
        argument = cleanedName;
        extra = error;
        input = createGroupBusy;
    }

    /**
     * Every branch ends in a return, so exactly one case runs per call and no state is kept
     * between calls apart from what the branches write into the objects they were given.
     */
    @Override
    public final Object invoke() {
        switch (caseId) {
            case 0 -> {
                // Marks the delivery to one device as acknowledged, or reports that it already is.
                DeliveryLedger ledger = (DeliveryLedger) receiver;
                // An unhealthy journal returns false before any event is read or written.
                if (ledger.journalHealth != PersonDeliveryJournalHealth.HEALTHY) {
                    return false;
                }
                PersonDeliveryKind kind = (PersonDeliveryKind) input;
                // A null from either normaliser rejects the input without touching the ledger.
                String targetId = DeliveryLedger.normalizeTarget(kind, (String) argument);
                if (targetId == null) {
                    return Boolean.FALSE;
                }
                String deviceId = DeliveryLedger.normalizeDevice((String) extra);
                if (deviceId == null) {
                    return Boolean.FALSE;
                }
                List events = ledger.events(kind, targetId);
                // Replaying the stored events is preferred, and the cached state under Pair(kind,
                // targetId) is used only when replay returns null.
                PersonDeliveryLedgerState state = LedgerReplay.replay(events);
                if (state == null) {
                    state = (PersonDeliveryLedgerState) ((LinkedHashMap) ledger.states).get(new Pair(kind, targetId));
                    if (state == null) {
                        return Boolean.FALSE;
                    }
                }
                PersonDeliveryLedgerState fetchedState = state;
                List attempts = fetchedState.attempts;
                Collection matchingAttempts = new ArrayList();
                for (Object attempt : attempts) {
                    if (((PersonDeliveryAttempt) attempt).deviceId.equals(deviceId)) {
                        matchingAttempts.add(attempt);
                    }
                }
                List list = (List) matchingAttempts;
                // A device with no attempt in this state can never be acknowledged here.
                if (list.isEmpty()) {
                    return Boolean.FALSE;
                }
                // If the whole ledger state is already ACKNOWLEDGED, true is returned and nothing
                // is appended.
                if (fetchedState.status == PersonDeliveryLedgerStatus.ACKNOWLEDGED) {
                    return true;
                }
                // Earliest attempt for this device; the first one wins on ties.
                Iterator attemptIterator = list.iterator();
                PersonDeliveryAttempt selectedAttempt = (PersonDeliveryAttempt) attemptIterator.next();
                while (attemptIterator.hasNext()) {
                    PersonDeliveryAttempt candidate = (PersonDeliveryAttempt) attemptIterator.next();
                    if (selectedAttempt.attemptIndex > candidate.attemptIndex) {
                        selectedAttempt = candidate;
                    }
                }
                // Only events whose attemptIndex equals the chosen attempt's index count when
                // looking for the current status.
                List attemptEvents = new ArrayList();
                for (Object element : events) {
                    if (((PersonDeliveryAttemptEvent) element).attemptIndex == selectedAttempt.attemptIndex) {
                        attemptEvents.add(element);
                    }
                }
                // Latest event of that attempt; the first one wins on ties.
                PersonDeliveryAttemptEvent currentEvent = null;
                for (Object element : attemptEvents) {
                    PersonDeliveryAttemptEvent candidate = (PersonDeliveryAttemptEvent) element;
                    if (currentEvent == null || currentEvent.sequence < candidate.sequence) {
                        currentEvent = candidate;
                    }
                }
                if (currentEvent == null) {
                    return Boolean.FALSE;
                }
                // An attempt that is already acknowledged returns true, so calling this again
                // appends nothing.
                if (currentEvent.status == PersonDeliveryAttemptStatus.ACKNOWLEDGED) {
                    return true;
                }
                // For a PLANNED event the acknowledgement takes sequence + 2 so that an ACCEPTED
                // event can sit at sequence + 1: PLANNED at 5 gives ACCEPTED 6 and ACKNOWLEDGED 7,
                // while ACCEPTED at 5 gives just ACKNOWLEDGED 6.
                PersonDeliveryAttemptEvent ack = PersonDeliveryAttemptEvent.advance(currentEvent, (currentEvent.status == PersonDeliveryAttemptStatus.PLANNED ? 2 : 1) + currentEvent.sequence, PersonDeliveryAttemptStatus.ACKNOWLEDGED);
                // Both events go through one appendEvents call, and whatever it returns is the
                // result of this case.
                return currentEvent.status == PersonDeliveryAttemptStatus.PLANNED ? ledger.appendEvents(ack, V7_2.g(PersonDeliveryAttemptEvent.advance(currentEvent, currentEvent.sequence + 1, PersonDeliveryAttemptStatus.ACCEPTED))) : ledger.appendEvents(ack, EmptyList.INSTANCE);
            }
            case 1 -> {
                // True only when all four checks pass: the session is active, it is the very
                // instance the transport holds for argument, the key is known, and the cached
                // snapshot is established with the same epoch.
                NoiseSession peer = (NoiseSession) receiver;
                if (!peer.active.get()) {
                    return false;
                }
                NoiseTransport transport = (NoiseTransport) input;
                // The comparison is by reference, so a newer session stored under the same name
                // makes this older one fail.
                if (transport.sessions.get((String) argument) != peer) {
                    return false;
                }
                byte[] noisePublicKey = (byte[]) extra;
                if (!transport.isKnownPeer(noisePublicKey)) {
                    return false;
                }
                SessionSnapshot snapshot = transport.sessionCache.lookup(noisePublicKey);
                // A missing snapshot, an unfinished handshake or an epoch mismatch each give
                // false.
                return snapshot != null && snapshot.established && snapshot.epoch == peer.epoch;
            }
            case 2 -> {
                // Cancels the trust request through the mesh node, sets extra to null and adds the
                // request id to argument.
                TrustRequestRecord request = (TrustRequestRecord) input;
                MeshNode meshNode = ((RenbeRoApp) receiver).meshNode();
                MeshNode.cancelTrustRequest(meshNode, request.id());
                ((Z_2) extra).setValue(null);
                s_2 refreshedIds = (s_2) argument;
                String cancelledId = request.id();
                refreshedIds.add(cancelledId);
                return Unit.INSTANCE;
            }
            case 3 -> {
                String chosenPeer = (String) ((Z_2) input).getValue();
                Z_2 typedText = (Z_2) argument;
                String messageText = (String) typedText.getValue();
                // When no peer is chosen or l_2.H reports true for the text, the prompt string is
                // inserted at index 0 of receiver and the typed text is kept.
                if (chosenPeer == null || l_2.H(messageText)) {
                    ((s_2) receiver).add(0, "Select a peer for private DM");
                } else {
                    MeshNode meshNode2 = (MeshNode) ((Z_2) extra).getValue();
                    // chosenPeer holds the peer's key as hex, which is converted to bytes for
                    // sending.
                    byte[] peerNoiseKey = HexKt.hexToBytes(chosenPeer);
                    // Calling getClass throws a NullPointerException here if no mesh node is set,
                    // before anything is sent.
                    meshNode2.getClass();
                    Intrinsics.checkNotNullParameter(peerNoiseKey, "peerId");
                    meshNode2.sendDirectMessage(peerNoiseKey, messageText, Q6.s_2.h(messageText), null, null, null);
                    String cleared2 = "";
                    // The draft is cleared to an empty string only on the send path.
                    typedText.setValue(cleared2);
                }
                return Unit.INSTANCE;
            }
            case 4 -> {
                // Passes argument followed by extra, joined into one string, to the receiver
                // callback, then sets input to Boolean.FALSE.
                String prefix = (String) argument;
                String cleanedName = prefix + (String) extra;
                ((Function1) receiver).invoke(cleanedName);
                ((Z_2) input).setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            }
            case 5 -> {
                // Creates a new circle with the local member as its only OWNER, then reports the
                // result through a string resource.
                CircleManager sharing = ((RenbeRoApp) receiver).circleManager();
                byte[] attemptId = CircleManager.ENROLLMENT_TAG;
                long createdAtMs = System.currentTimeMillis();
                Pair enrollment;
                CircleStateStore stateStore;
                // A negative clock or an unhealthy store skips creation entirely and reports
                // STORAGE_UNAVAILABLE.
                if (createdAtMs >= 0L && (stateStore = sharing.stateStore).health() == CircleStateStoreHealth.HEALTHY) {
                    NoiseCrypto crypto = NoiseCrypto.INSTANCE;
                    // The circle id is 16 fresh random bytes, so each call creates a distinct
                    // circle.
                    CircleId circleId = new CircleId(crypto.secureRandomBytes(16));
                    MemberId ownerId = sharing.localMemberId();
                    DeviceId ownerDevice = sharing.localDeviceId();
                    IdentityKeys keys = sharing.identityKeys;
                    // The owner entry carries one device, described by the local device id and the
                    // identity's signing and static public keys.
                    CircleMember owner = new CircleMember(ownerId, CircleRole.OWNER, 1L,
                            V7_2.g(new MemberDevice(ownerDevice, keys.signingPublicKey(), keys.staticPublicKey())));
                    // The first state, with version 1, is signed through a method reference to
                    // IdentityKeys.signWithIdentity.
                    CircleState genesis = CircleStates.signed(
                            new CircleState(circleId, 1L, new byte[32], createdAtMs, ownerId, V7_2.g(owner), new byte[0]),
                            new MethodRef(1, keys, IdentityKeys.class, "signWithIdentity",
                                    "signWithIdentity([B)[B", 0, 15));
                    // A fresh 32-byte circle secret is created for each new circle.
                    byte[] circleSecret = crypto.secureRandomBytes(32);
                    byte[] staticPrivateKey = keys.staticPrivateKey();
                    // Secret material is wiped whether or not the state is stored.
                    try {
                        // The hash of the encoded first state is sealed together with the secret,
                        // binding the sealed secret to that exact state.
                        byte[] stateHash = CircleManager.hash(CircleStates.encode(genesis));
                        byte[] staticPublicKey = keys.staticPublicKey();
                        MethodRef signer = new MethodRef(1, keys, IdentityKeys.class, "signWithIdentity",
                                "signWithIdentity([B)[B", 0, 14);
                        // Only a true result from saveGenesis yields CREATED together with the new
                        // circle id, and a false result reports STORAGE_UNAVAILABLE with no id.
                        if (stateStore.saveGenesis(genesis, CircleSecrets.seal(circleId, 1L, ownerDevice, stateHash, ownerId, staticPublicKey, circleSecret, signer), ownerId, staticPrivateKey)) {
                            enrollment = new Pair(CircleEnrollmentResult.CREATED, circleId);
                        } else {
                            enrollment = new Pair(CircleEnrollmentResult.STORAGE_UNAVAILABLE, null);
                        }
                    } finally {
                        t6.l_2.o(circleSecret);
                        t6.l_2.o(staticPrivateKey);
                    }
                } else {
                    enrollment = new Pair(CircleEnrollmentResult.STORAGE_UNAVAILABLE, null);
                }
                // Both outcomes map to a string resource, which is resolved with the Context in
                // input and written to argument.
                int messageRes = CircleViews.messageFor((CircleEnrollmentResult) enrollment.first);
                String message = ((Context) input).getString(messageRes);
                ((Z_2) argument).setValue(message);
                f0_2 refresh = (f0_2) extra;
                // Adds one to the integer held by extra after every attempt, whether it succeeded
                // or not.
                CircleViews.setIntValue(refresh, refresh.g() + 1);
                return Unit.INSTANCE;
            }
            case 6 -> {
                // Joins an existing circle with the invite in argument and the PIN read from
                // extra, then hands the result to the receiver callback.
                CircleManager enrollment = ((RenbeRoApp) input).circleManager();
                String pin = (String) ((Z_2) extra).getValue();
                CircleInvite circleKey = (CircleInvite) argument;
                CircleEnrollmentResult result = CircleManager.join(enrollment, circleKey, pin);
                ((Function1) receiver).invoke(result);
                return Unit.INSTANCE;
            }
            case 7 -> {
                // Copies the message id to input and the attachment id to argument, then sets
                // extra to false.
                AttachmentTarget anchor = (AttachmentTarget) receiver;
                String messageId = anchor.messageId;
                ((Z_2) input).setValue(messageId);
                String attachmentId = anchor.attachmentId;
                ((Z_2) argument).setValue(attachmentId);
                ((Z_2) extra).setValue(false);
                return Unit.INSTANCE;
            }
            case 8 -> {
                long expiresAtMs;
                // Builds a poll request from the question in input, the options in argument and a
                // duration in extra, then passes it to the receiver callback.
                long nowMs = System.currentTimeMillis();
                String cleaned = l_2.b0((String) ((Z_2) input).getValue()).toString();
                List draftOptions = (List) ((Z_2) argument).getValue();
                Iterable rawOptions = draftOptions;
                // Each option is passed through l_2.b0 one by one and the results keep the input
                // order.
                Collection trimmedOptions = new ArrayList(t6.n_2.n(rawOptions, 10));
                for (Object option : rawOptions) {
                    String optionText = (String) option;
                    trimmedOptions.add(l_2.b0(optionText).toString());
                }
                List cleanedOptions = (List) trimmedOptions;
                // A duration of 0 gives expiresAtMs 0; any other duration is added to the current
                // time, so 3600000 at time 1000 gives 3601000.
                if (((Number) ((Z_2) extra).getValue()).longValue() != 0) {
                    expiresAtMs = nowMs + ((Number) ((Z_2) extra).getValue()).longValue();
                } else {
                    expiresAtMs = 0;
                }
                ChatPollCreate pollCreate = new ChatPollCreate(expiresAtMs, cleaned, cleanedOptions);
                ((Function1) receiver).invoke(pollCreate);
                return Unit.INSTANCE;
            }
            case 9 -> {
                // Sets the sheet to hidden, writes the string that t6.m_2.H builds from the
                // selected ids with ", " into argument, and sets extra to true.
                PeerScreenKt.setSheetVisible((Z_2) input, false);
                Set selectedEveryoneIds = (Set) receiver;
                String joined = t6.m_2.H(selectedEveryoneIds, ", ", null, null, null, 62);
                ((Z_2) argument).setValue(joined);
                ((Z_2) extra).setValue(true);
                return Unit.INSTANCE;
            }
            case 10 -> {
                // Forgets a peer across all its endpoints, refreshes the peer list only on full
                // success, and always clears the busy flag.
                RenbeRoApp renbeRoApp = (RenbeRoApp) receiver;
                PeerItem trustRequest = (PeerItem) input;
                Function0 refreshPeers = (Function0) argument;
                Z_2 busy = (Z_2) extra;
                MeshNode node = renbeRoApp.meshNode();
                String peerId = trustRequest.id;
                byte[] meshTag = MeshNode.MESH_TAG;
                long now = System.currentTimeMillis();
                boolean updated = false;
                // A negative clock leaves updated false, so nothing is changed and no refresh
                // happens.
                if (now >= 0) {
                    // Takes the first listing whose contact id equals the peer id.
                    List meshPeers = node.listPeers(EmptyList.INSTANCE);
                    PeerListing match = null;
                    for (Object candidate : meshPeers) {
                        if (((PeerListing) candidate).contact.id.equals(peerId)) {
                            match = (PeerListing) candidate;
                            break;
                        }
                    }
                    if (match != null) {
                        updated = true;
                        // Forget every endpoint of the peer; success only if each step succeeded for all of them.
                        for (Object endpoint : match.contact.endpoints) {
                            byte[] peerIdBytes = ((PeerEndpoint) endpoint).peerId;
                            // Every ACTIVE trust request whose peer id matches this endpoint's
                            // bytes is collected first and then revoked.
                            Iterable requests = node.trustStore.R(now);
                            List matchingRequests = new ArrayList();
                            for (Object element : requests) {
                                TrustRequestRecord request = (TrustRequestRecord) element;
                                if (request.status == TrustRequestStatus.ACTIVE) {
                                    byte[] requestPeerId = request.peerId(node.localKey);
                                    if (requestPeerId != null && Arrays.equals(requestPeerId, peerIdBytes)) {
                                        matchingRequests.add(element);
                                    }
                                }
                            }
                            for (Object element : matchingRequests) {
                                node.revokeTrustRequest(now, ((TrustRequestRecord) element).id());
                            }
                            Q_2 trustStore = node.trustStore;
                            boolean removedTrust;
                            synchronized (trustStore) {
                                Intrinsics.checkNotNullParameter(peerIdBytes, "peerId");
                                // Records are removed only when trustStore.c holds and the id is 8
                                // bytes long, working on a copy of trustStore.x that is then
                                // passed to m; the result of m becomes removedTrust.
                                if (trustStore.c && peerIdBytes.length == 8) {
                                    LinkedHashMap records = new LinkedHashMap((LinkedHashMap) trustStore.x);
                                    Set entries = records.entrySet();
                                    Intrinsics.checkNotNullExpressionValue(entries, "<get-entries>(...)");
                                    Iterator entryIterator = entries.iterator();
                                    while (entryIterator.hasNext()) {
                                        Map.Entry entry = (Map.Entry) entryIterator.next();
                                        Intrinsics.checkNotNullParameter(entry, "<destruct>");
                                        byte[] recordPeerId = ((TrustRequestRecord) entry.getValue()).peerId((byte[]) trustStore.d);
                                        if (recordPeerId != null && Arrays.equals(recordPeerId, peerIdBytes)) {
                                            entryIterator.remove();
                                        }
                                    }
                                    removedTrust = trustStore.m(records);
                                } else {
                                    removedTrust = false;
                                }
                            }
                            // Combining with updated carries any earlier failure forward, so if
                            // endpoint one fails, endpoint two also ends with updated false.
                            removedTrust = removedTrust && updated;
                            // Queued entries that are not CONTROL are collected and then removed,
                            // while CONTROL entries stay queued.
                            List queued = node.outbox.entriesFor(peerIdBytes);
                            List nonControl = new ArrayList();
                            for (Object element : queued) {
                                if (((OutboxEntry) element).queueClass != QueueClass.CONTROL) {
                                    nonControl.add(element);
                                }
                            }
                            for (Object element : nonControl) {
                                OutboxEntry entry = (OutboxEntry) element;
                                node.outbox.remove(entry.id, peerIdBytes);
                            }
                            PeerRegistry peerRegistry = node.peerRegistry;
                            boolean forgotPeer;
                            synchronized (peerRegistry) {
                                // The registry entry is keyed by the hex form of the 8-byte id,
                                // and it is saved only when an entry was actually removed.
                                if (peerIdBytes.length != 8) {
                                    forgotPeer = false;
                                } else {
                                    if (peerRegistry.peers.remove(HexKt.toHex(peerIdBytes)) != null) {
                                        peerRegistry.save();
                                    }
                                    // A peer missing from the registry still counts as forgotten.
                                    forgotPeer = true;
                                }
                            }
                            updated = forgotPeer && removedTrust;
                            // The presence entry for this endpoint is cleared whatever the earlier
                            // steps returned.
                            PeerTable.put(node.presence, peerIdBytes, null);
                        }
                        // Reconcile and publish run once, after all endpoints are handled, and
                        // only when a listing matched.
                        node.reconcile(now);
                        node.publishState();
                    }
                }
                // The peer list callback runs only when every step succeeded, while busy is reset
                // on every path.
                if (updated) {
                    refreshPeers.invoke();
                }
                busy.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            }
            case 11 -> {
                int serviceMarker = MeshForegroundService.SERVICE_MARKER;
                // Clears the app's runtime under the app's own lock, then sets extra to false and
                // finally invokes the callback in argument.
                L7_2.b((Context) receiver);
                RenbeRoApp app = (RenbeRoApp) input;
                synchronized (app) {
                    app.setRuntime(null);
                }
                ((Z_2) extra).setValue(Boolean.FALSE);
                ((Function0) argument).invoke();
                return Unit.INSTANCE;
            }
            case 12 -> {
                return deliverIfAuthorized();
            }
            case 13 -> {
                // Runs the pending handshake's verifier on the payload and removes the handshake
                // from pending when verification fails.
                PendingHandshake handshake = (PendingHandshake) input;
                byte[] payload = (byte[]) extra;
                Object outcome;
                try {
                    outcome = (Boolean) handshake.verifier.invoke(payload);
                    // Calling getClass makes a null verifier result throw, so that result takes
                    // the catch path.
                    outcome.getClass();
                } catch (Throwable e) {
                    outcome = E7_2.a(e);
                }
                // A Failure outcome is read as false, and any other outcome is used as the Boolean
                // result.
                Boolean verified = (Boolean) (outcome instanceof Failure ? Boolean.FALSE : outcome);
                if (!verified) {
                    ((HandshakeRegistry) receiver).pending.remove((String) argument, handshake);
                }
                return verified;
            }
            default -> {
                // Reports whether a relay message from this peer on this link is new, without
                // recording it.
                RelayGate gate = (RelayGate) receiver;
                String peer = (String) argument;
                RelayLink link = (RelayLink) input;
                RelayMessage message = (RelayMessage) extra;
                boolean fresh;
                // A peer or link that the gate refuses gives false before the lock is taken.
                if (gate.accepts(peer, link)) {
                    synchronized (gate.lock) {
                        // The clock is read inside the lock, so the time checks and the seen
                        // lookup use the same instant.
                        long now = ((Number) gate.clock.invoke()).longValue();
                        fresh = false;
                        // Accepts only messages not yet expired, at most 5 s ahead of the clock and not seen before.
                        if (gate.isOpen(now) && message.expiresAtMs > now && message.createdAtMs <= now + 5000) {
                            Map seen = gate.seen;
                            RelayFrame frame = RelayFrames.decode(message.payload());
                            // A payload that does not decode, or a frame with no key, gives false.
                            if (frame != null) {
                                FrameKey key = frame.key();
                                // Keys are tracked per peer, so the same frame key from a
                                // different peer still counts as fresh; seen is only read here.
                                fresh = key != null && !seen.containsKey(new Pair(peer, key));
                            }
                        }
                    }
                } else {
                    fresh = false;
                }
                return fresh;
            }
        }
    }

    /**
     * Adds the message payload to the forward queue only when the queue is open, the authorization
     * callback returns true, and the message has not expired by the queue's clock.
     */
    private final Object deliverIfAuthorized() {
        boolean delivered;
        RelayMessage message = (RelayMessage) input;
        Function0 isAuthorized = (Function0) extra;
        ForwardQueue queue = (ForwardQueue) receiver;
        int i = RenbeRoApp.APP_MARKER;
        synchronized (queue) {
            String peerId = (String) argument;
            Intrinsics.checkNotNullParameter(peerId, "peer");
            Intrinsics.checkNotNullParameter(message, "message");
            Intrinsics.checkNotNullParameter(isAuthorized, "authorized");
            // The callback and the clock are both evaluated under the queue lock, and an expiry
            // equal to the current time, such as 1000 at clock 1000, is rejected.
            if (queue.closed || !((Boolean) isAuthorized.invoke()).booleanValue() || message.expiresAtMs <= ((Number) queue.clock.invoke()).longValue()) {
                delivered = false;
            } else {
                queue.enqueue(peerId, message.payload());
                delivered = true;
            }
        }
        return Boolean.valueOf(delivered);
    }
}
