/*
 * Packs several UI actions into one Function0, and invoke picks the action from the state fixed at
 * construction: submitting an account email or code, refreshing a session, circle enrollment,
 * removing a circle member with a new epoch key, toggling reactions on one or many messages, and
 * importing a device certificate or confirming a pairing. Each constructor stores its arguments in
 * the same seven slots in a different arrangement, and the matching branch casts them back. So
 * what a slot means depends on state, and a constructor's layout must stay in step with its
 * branch. Results reach the caller only through writes to the holders it passed in, such as status
 * text, flags, counters and sets of failed message ids. The account branches instead hand their
 * work to a continuation launched on the given scope.
 */
package app.renbero.ui;

import android.content.Context;
import app.renbero.RenbeRoApp;
import app.renbero.circle.CircleEnrollmentResult;
import app.renbero.crypto.IdentityKeys;
import app.renbero.crypto.noise.NoiseCrypto;
import app.renbero.delivery2.PeerInfo;
import app.renbero.mesh.MeshNode;
import app.renbero.shared.chat.ChatActionKind;
import app.renbero.shared.circle.CircleRole;
import app.renbero.shared.circle.CircleTransportKind;
import app.renbero.shared.trust.DevicePermission;
import app.renbero.shared.trust.PairingCapability;
import app.renbero.shared.trust.PairingConfirmation;
import app.renbero.sync.AccountApi;
import app.renbero.sync.AccountUtils;
import app.renbero.sync.AndroidAccountStatus;
import app.renbero.sync.EnterCode;
import app.renbero.sync.ReceiverFunctionAdapter;
import app.renbero.ui.screens.PeerScreenKt;
import app.chat.ChatMessage;
import app.chat.ReactionStore;
import app.circle.CircleCodec;
import app.circle.CircleId;
import app.circle.CircleManifest;
import app.circle.CircleMember;
import app.circle.CircleTransport;
import app.circle.DeviceKeys;
import app.circle.IdentityId;
import app.circle.SealedEnvelope;
import app.circle.ValueFormatter;
import app.circle.envelope.CircleDeliveryTracker;
import app.circle.envelope.CircleEnrollmentCandidate;
import app.circle.envelope.CircleEpochKeyEnvelopeCodec;
import app.circle.envelope.CircleInviteService;
import app.circle.envelope.CircleStateStore;
import app.circle.envelope.MemberSummary;
import app.galrabex.DeviceCertBodyCodec;
import app.galrabex.PairingBlobEncoder;
import app.galrabex.PermissionRules;
import app.galrabex.Radix;
import core.AppDependencies;
import core.StringBuilders;
import errors.ExhaustiveBranchException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import negotiation.PairingNegotiator;
import pairing.ConfirmationResult;
import pairing.PairingCallback;
import pairing.PairingRecord;
import store.CircleContentEnvelopeStore;
import dallavex.CertCodec;
import dallavex.CirclePublicKey;
import dallavex.DeviceCert;
import dallavex.DeviceCertBody;
import dallavex.PairingCode;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class RenbeRoTask implements Function0 {
    /**
     * Selects the branch of invoke. States 0 to 6 have their own cases, and any other value,
     * including the 7 set by the certificate constructor, runs the default branch.
     */
    public final int state;
    /**
     * The slots below hold different things in different states, and invoke casts each one back to
     * the type its branch expects. A wrong cast surfaces as a ClassCastException at invoke time,
     * not at construction.
     */
    public final Object primary;
    public final Object input;
    public final Object output;
    public final Object extraOne;
    public final Object extraTwo;
    public final Object extraThree;
    /**
     * The only slot with a declared holder type. It is read or written with getValue and setValue
     * in every branch except 3, which reads it only.
     */
    public final E0.Z_2 inFlight;

    /**
     * Builds the email submission task (state 1). Here the output slot receives the
     * "storedSession" argument, and case 1 writes its validation message into that holder.
     */
    public RenbeRoTask(T6.y_2 scope, E0.Z_2 inFlight, E0.Z_2 email, E0.Z_2 storedSession,
                    AccountApi repository, E0.Z_2 error, E0.Z_2 audit) {
        this.state = 1;
        this.primary = scope;
        this.inFlight = inFlight;
        this.input = email;
        this.output = storedSession;
        this.extraTwo = repository;
        this.extraOne = error;
        this.extraThree = audit;
    }

    /**
     * The caller supplies state. Invoke reads this layout in case 0, where extraThree is an
     * EnterCode, and in case 2, where extraThree is cast to RenbeRoApp and inFlight must hold an
     * AndroidAccountStatus, so the type of the enter argument has to match the state passed.
     */
    public RenbeRoTask(T6.y_2 scope, E0.Z_2 inFlight, E0.Z_2 code, AccountApi repository, Object enter,
                    E0.Z_2 error, E0.Z_2 audit, int state) {
        this.state = state;
        this.primary = scope;
        this.inFlight = inFlight;
        this.input = code;
        this.extraTwo = repository;
        this.extraThree = enter;
        this.output = error;
        this.extraOne = audit;
    }

    /**
     * Builds the certificate and pairing task. State 7 has no case of its own and falls to the
     * default branch of invoke.
     */
    public RenbeRoTask(Context context, RenbeRoApp app, E0.Z_2 certMode, E0.Z_2 enteredCode,
                    E0.Z_2 status, E0.Z_2 enteredSas, E0.Z_2 certText) {
        this.state = 7;
        this.primary = context;
        this.extraTwo = app;
        this.inFlight = certMode;
        this.input = enteredCode;
        this.output = status;
        this.extraOne = enteredSas;
        this.extraThree = certText;
    }

    /**
     * Builds the enrollment task (state 3). The candidate goes in extraOne and the counter holder
     * in extraThree.
     */
    public RenbeRoTask(RenbeRoApp circleInvites, CircleEnrollmentCandidate context, Context text,
                    E0.Z_2 code, E0.Z_2 fingerprint, E0.Z_2 lastPayload, E0.f0_2 clipboardCheck) {
        this.state = 3;
        this.primary = circleInvites;
        this.extraOne = context;
        this.extraTwo = text;
        this.inFlight = code;
        this.input = fingerprint;
        this.output = lastPayload;
        this.extraThree = clipboardCheck;
    }

    /**
     * Builds the member removal task (state 4). The circle id sits in output and the member
     * summary of the person to remove sits in extraOne.
     */
    public RenbeRoTask(RenbeRoApp circleInvites, CircleId text, MemberSummary context,
                    Context snackbarHost, E0.Z_2 members, E0.Z_2 remoteChange, E0.f0_2 memberRequests) {
        this.state = 4;
        this.primary = circleInvites;
        this.output = text;
        this.extraOne = context;
        this.extraTwo = snackbarHost;
        this.inFlight = members;
        this.input = remoteChange;
        this.extraThree = memberRequests;
    }

    /**
     * Builds the single reaction toggle (state 5). The three strings are read back in order as
     * chat id, reactor id and reaction.
     */
    public RenbeRoTask(ChatMessage message, RenbeRoApp text, String context, String snackbarHost,
                    String result, Function0 members, E0.Z_2 remoteChange) {
        this.state = 5;
        this.primary = message;
        this.input = text;
        this.output = context;
        this.extraOne = snackbarHost;
        this.extraTwo = result;
        this.extraThree = members;
        this.inFlight = remoteChange;
    }

    /**
     * Builds the batch reaction toggle (state 6). Here output carries the app, and the three
     * strings again mean chat id, reactor id and reaction.
     */
    public RenbeRoTask(ArrayList candidates, RenbeRoApp reactions, String enrollmentResult, String key,
                    String reaction, E0.Z_2 refresh, E0.Z_2 code) {
        this.state = 6;
        this.primary = candidates;
        this.output = reactions;
        this.extraOne = enrollmentResult;
        this.extraTwo = key;
        this.extraThree = reaction;
        this.inFlight = refresh;
        this.input = code;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.state) {
                case 0: {
                    // The whole action is skipped while AccountScreenKt.readEnabled reports true
                    // for the inFlight holder.
                    if (!AccountScreenKt.readEnabled(this.inFlight)) {
                        E0.Z_2 rawCode = (E0.Z_2) this.input;
                        // The value is treated as the entered code even though the local is named
                        // accountId.
                        String accountId = (String) rawCode.getValue();
                        // Only exactly six characters, all ASCII digits, go further. For example
                        // "12345" fails the length test, and "12a456" returns at 'a', so neither
                        // touches any state.
                        if (accountId.length() == 6) {
                            for (int i = 0; i < accountId.length(); i++) {
                                char c = accountId.charAt(i);
                                // ':' is the character right after '9', so this test rejects
                                // anything outside '0' to '9'.
                                if ('0' > c || c >= ':') {
                                    return Unit.INSTANCE;
                                }
                            }
                            E0.Z_2 refreshAccounts = this.inFlight;
                            // The flag is raised before the launch, and the same holder reaches
                            // the continuation as its last holder argument.
                            refreshAccounts.setValue(Boolean.TRUE);
                            E0.Z_2 error = (E0.Z_2) this.output;
                            E0.Z_2 auditUrl = (E0.Z_2) this.extraOne;
                            AccountApi repository = (AccountApi) this.extraTwo;
                            EnterCode refreshSession = (EnterCode) this.extraThree;
                            // The scope from primary receives a new ApplyAnswerContinuation that
                            // carries the repository, the EnterCode, the code holder, both message
                            // holders and the in-flight flag.
                            T6.A_2.t((T6.y_2) this.primary, null,
                                    new ApplyAnswerContinuation(repository, refreshSession, rawCode, error, auditUrl,
                                            refreshAccounts, null), 3);
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 1: {
                    // The same in-flight guard as case 0 keeps this branch from starting while
                    // readEnabled reports true.
                    if (!AccountScreenKt.readEnabled(this.inFlight)) {
                        E0.Z_2 rawEmail = (E0.Z_2) this.input;
                        // A null from normalizeEmail means the address was not accepted. In that
                        // case only the message is set, and the flag stays down.
                        String email = AccountUtils.normalizeEmail((String) rawEmail.getValue());
                        E0.Z_2 challengeSession = (E0.Z_2) this.output;
                        if (email == null) {
                            // The message goes into the output slot, which the state 1 constructor
                            // filled from its storedSession argument.
                            challengeSession.setValue("Проверьте адрес почты.");
                        } else {
                            E0.Z_2 inFlight = this.inFlight;
                            inFlight.setValue(Boolean.TRUE);
                            E0.Z_2 storedSession = (E0.Z_2) this.extraOne;
                            E0.Z_2 error = (E0.Z_2) this.extraThree;
                            // SendCode receives the normalized address, not the raw text, so the
                            // request uses the form that passed normalization.
                            T6.A_2.t((T6.y_2) this.primary, null,
                                    new SendCode((AccountApi) this.extraTwo, email, storedSession, error, challengeSession,
                                            inFlight, null), 3);
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 2: {
                    // The account id comes from the status in inFlight. A null id means there is
                    // nothing to refresh, and the branch does nothing.
                    AndroidAccountStatus session = (AndroidAccountStatus) this.inFlight.getValue();
                    String accountId = session.accountId;
                    // Here the guard is the input holder, not inFlight, and that holder is raised
                    // right after so it also serves as the in-flight flag for SessionUpdater.
                    if (accountId != null && !AccountScreenKt.readEnabled((E0.Z_2) this.input)) {
                        E0.Z_2 refresh = (E0.Z_2) this.input;
                        refresh.setValue(Boolean.TRUE);
                        T6.A_2.t((T6.y_2) this.primary, null,
                                new SessionUpdater((AccountApi) this.extraTwo, accountId, (RenbeRoApp) this.extraThree,
                                        (E0.Z_2) this.output, (E0.Z_2) this.extraOne, refresh, null), 3);
                    }
                    return Unit.INSTANCE;
                }
                case 3: {
                    CircleInviteService circleInvites = ((RenbeRoApp) this.primary).getCircleInvites();
                    CircleEnrollmentCandidate context = (CircleEnrollmentCandidate) this.extraOne;
                    // A missing candidate is treated as a programming error and thrown as
                    // IllegalArgumentException. The outer catch passes it on unchanged.
                    if (context == null) {
                        throw new IllegalArgumentException("Required value was null.");
                    }

                    // The text in the inFlight holder is handed to enrollCircle as the expected
                    // invite, so it must be read before the call.
                    String expectedInvite = (String) this.inFlight.getValue();
                    CircleEnrollmentResult result = CircleInviteService.enrollCircle(circleInvites, context,
                            expectedInvite);
                    // Every result, success or not, is turned into a string resource and shown
                    // through the input holder.
                    String text = ((Context) this.extraTwo)
                            .getString(AccountScreenKt.enrollmentResultMessageId(result));
                    ((E0.Z_2) this.input).setValue(text);
                    // Only a sent join request closes the flow (output set to FALSE) and advances
                    // the counter by one. Any other result leaves both as they were, so the user
                    // can retry.
                    if (result == CircleEnrollmentResult.JOIN_REQUEST_SENT) {
                        ((E0.Z_2) this.output).setValue(Boolean.FALSE);
                        E0.f0_2 clipboardCheck = (E0.f0_2) this.extraThree;
                        AccountScreenKt.setCounter(clipboardCheck, clipboardCheck.g() + 1);
                    }
                    return Unit.INSTANCE;
                }
                case 4: {
                    CircleInviteService circleInvites = ((RenbeRoApp) this.primary).getCircleInvites();
                    // The root identity of the member being removed. It is compared against every
                    // member and device in the loops below.
                    IdentityId rootId = ((MemberSummary) this.extraOne).rootIdentityId;
                    byte[] key = CircleInviteService.deviceSerialDomain;
                    // One timestamp serves as the requested time of the new manifest, so the
                    // manifest and its envelopes agree on it.
                    long requestedAtMillis = System.currentTimeMillis();
                    IdentityKeys keys = circleInvites.identityKeys;
                    CircleId circleId = (CircleId) this.output;

                    CircleStateStore store = circleInvites.circleStore;
                    // Only the latest manifest counts. With no manifest there is nothing to remove
                    // from, and the result is NO_PENDING_REQUEST.
                    CircleManifest manifest = store.latestManifest(circleId);
                    CircleEnrollmentResult result;
                    if (manifest == null) {
                        result = CircleEnrollmentResult.NO_PENDING_REQUEST;
                    } else {
                        // The local identity must be a member of this manifest to act, otherwise
                        // the result is UNAUTHORIZED.
                        IdentityId localRoot = circleInvites.localRootIdentity();
                        CircleMember actor = manifest.findMember(localRoot);
                        if (actor == null) {
                            result = CircleEnrollmentResult.UNAUTHORIZED;
                        } else {
                            // A removal is allowed only if the target is a member, is not the
                            // local identity, and is not an OWNER, the actor is an OWNER or ADMIN,
                            // and an ADMIN may remove only a MEMBER. For example, an OWNER can
                            // remove an ADMIN, an ADMIN trying to remove an ADMIN gets
                            // UNAUTHORIZED, and nobody can remove themself this way.
                            CircleMember target = manifest.findMember(rootId);
                            if (target == null) {
                                result = CircleEnrollmentResult.NO_PENDING_REQUEST;
                            } else if (!rootId.equals(localRoot)
                                    && target.role != CircleRole.OWNER
                                    && t6.B_2.d(new CircleRole[]{CircleRole.OWNER, CircleRole.ADMIN}).contains(actor.role)
                                    && (actor.role != CircleRole.ADMIN || target.role == CircleRole.MEMBER)) {
                                // Sign a new manifest without the member, then hand a fresh epoch key to every other device.
                                long nextEpoch = manifest.epoch + 1L;
                                // The hash of the signed current manifest goes into the next
                                // manifest, chaining epoch N+1 to epoch N. Example: epoch 4
                                // becomes 5 and records the hash of the signed epoch 4 manifest.
                                byte[] manifestHash = CircleInviteService.sha256(CircleCodec.encodeSignedManifest(manifest));
                                // Matching is by identity id, so every entry for the removed
                                // identity is dropped and all others keep their order.
                                ArrayList remainingMembers = new ArrayList<>();
                                List members = manifest.members;
                                Iterator it = members.iterator();
                                while (it.hasNext()) {
                                    Object item = it.next();
                                    if (!((CircleMember) item).identityId.equals(rootId)) {
                                        remainingMembers.add(item);
                                    }
                                }

                                // The new manifest starts with an empty signature blob, and
                                // signManifest on the next lines produces the signed copy that is
                                // actually used.
                                byte[] emptyBlob = new byte[0];
                                CircleId manifestCircleId = manifest.circleId;
                                // Signing goes through the identity signing method of the local
                                // IdentityKeys, so the manifest is signed by the local root
                                // identity that was checked as actor.
                                ReceiverFunctionAdapter adapter = new ReceiverFunctionAdapter(1, keys, IdentityKeys.class,
                                        "signWithIdentity", "signWithIdentity([B)[B", 0, 20);
                                CircleManifest updatedManifest = new CircleManifest(manifestCircleId, nextEpoch, manifestHash,
                                        requestedAtMillis, localRoot, remainingMembers, emptyBlob);
                                updatedManifest = CircleCodec.signManifest(updatedManifest, adapter);
                                CirclePublicKey localDeviceId = circleInvites.localDeviceId();
                                // If the signed manifest cannot be wrapped for transport, the
                                // branch stops with STORAGE_UNAVAILABLE before any key is made or
                                // anything is stored.
                                CircleTransport manifestEnvelope = CircleCodec.fromBytes(
                                        CircleTransportKind.MANIFEST,
                                        CircleCodec.encodeSignedManifest(updatedManifest));
                                byte[] manifestTransport = manifestEnvelope != null
                                        ? CircleCodec.wrapTransport(manifestEnvelope) : null;
                                if (manifestTransport == null) {
                                    result = CircleEnrollmentResult.STORAGE_UNAVAILABLE;
                                } else {
                                    // A fresh 32-byte epoch key is shared by every remaining
                                    // device, each through its own sealed envelope.
                                    byte[] epochKey = NoiseCrypto.INSTANCE.secureRandomBytes(32);
                                    // The finally below hands the epoch key to t6.l_2.o on every
                                    // exit path, including an exception thrown while sealing or
                                    // sending.
                                    try {
                                        // Envelopes are bound to the hash of the new signed
                                        // manifest, not the old one, so each one names the
                                        // manifest it belongs to.
                                        byte[] updatedManifestHash = CircleInviteService.sha256(
                                                CircleCodec.encodeSignedManifest(updatedManifest));
                                        CircleId circleId3 = updatedManifest.circleId;
                                        long updatedEpoch = updatedManifest.epoch;
                                        CircleManifest members2 = updatedManifest;
                                        byte[] manifestHashForEnvelopes = updatedManifestHash;
                                        // The local device's envelope is sealed to its own static
                                        // public key, so the local store keeps a copy of the epoch
                                        // key it can open.
                                        byte[] signerPublic = keys.staticPublicKey();
                                        ReceiverFunctionAdapter msk = new ReceiverFunctionAdapter(1, keys, IdentityKeys.class,
                                                "signWithIdentity", "signWithIdentity([B)[B", 0, 19);
                                        SealedEnvelope localEnvelope = CircleEpochKeyEnvelopeCodec.sealEnvelope(
                                                circleId3, updatedEpoch, localDeviceId, manifestHashForEnvelopes,
                                                localRoot, signerPublic, epochKey, msk);
                                        // The static private key is passed to the store and then
                                        // handed to t6.l_2.o in the finally, even if appending
                                        // throws.
                                        byte[] localSigner = keys.staticPrivateKey();
                                        boolean localAppended;
                                        try {
                                            localAppended = store.appendManifestWithEnvelope(
                                                    members2, localEnvelope, localRoot, localSigner);
                                        } finally {
                                            t6.l_2.o(localSigner);
                                        }
                                        // A failed local append ends the branch before any remote
                                        // delivery, so peers never get a manifest this device has
                                        // not stored.
                                        if (!localAppended) {
                                            result = CircleEnrollmentResult.STORAGE_UNAVAILABLE;
                                        } else {
                                            // complete falls to false when any delivery step
                                            // fails. failure is set only when an envelope cannot
                                            // be wrapped, and it overrides complete.
                                            boolean complete = true;
                                            CircleEnrollmentResult failure = null;
                                            // The loop runs over the old manifest's members, so
                                            // the removed member's devices are still visited,
                                            // unlike in remainingMembers.
                                            peerLoop: for (Object peerItem : members) {
                                                CircleMember peer = (CircleMember) peerItem;
                                                for (Object deviceItem : peer.devices) {
                                                    DeviceKeys device = (DeviceKeys) deviceItem;
                                                    // The peer id is derived from the device's noise
                                                    // static key and is used both for sending and for
                                                    // keying the delivery tracker.
                                                    byte[] peerId = NoiseCrypto.INSTANCE.peerIdFromStatic(device.getNoiseKey());
                                                    CirclePublicKey deviceId = device.deviceId;
                                                    // The local device is exempt from the manifest check
                                                    // and from encryption, because it already has both
                                                    // from the local append.
                                                    boolean localDevice = deviceId.equals(localDeviceId);

                                                    MeshNode mesh = circleInvites.mesh;
                                                    // For each remote device, including those of the
                                                    // removed member, a false result from
                                                    // matchesCertificate for the wrapped manifest only
                                                    // marks the result as partial.
                                                    if (!localDevice && !mesh.matchesCertificate(peerId, manifestTransport)) {
                                                        complete = false;
                                                    }
                                                    // The removed member still gets the manifest, but no new epoch key.
                                                    if (peer.identityId.equals(rootId)) {
                                                        // This continue comes after the manifest check, so
                                                        // the removed member's devices count toward
                                                        // completeness but get no envelope.
                                                        continue;
                                                    }
                                                    // The epoch of the new manifest, so every device
                                                    // envelope carries the same epoch as the one stored
                                                    // locally.
                                                    long envelopeEpoch = members2.epoch;
                                                    byte[] recipientKey = device.getNoiseKey();
                                                    ReceiverFunctionAdapter receiverAdapter = new ReceiverFunctionAdapter(1, keys,
                                                            IdentityKeys.class, "signWithIdentity",
                                                            "signWithIdentity([B)[B", 0, 18);
                                                    // Each envelope is sealed to that device's noise key
                                                    // with the shared epoch key and the new manifest
                                                    // hash.
                                                    SealedEnvelope envelope = CircleEpochKeyEnvelopeCodec.sealEnvelope(
                                                            circleId3, envelopeEpoch, deviceId, manifestHashForEnvelopes,
                                                            localRoot, recipientKey, epochKey, receiverAdapter);
                                                    byte[] envelopeBytes = CircleCodec.encodeSignedEnvelope(envelope);
                                                    CircleTransport epochKeyEnvelope = CircleCodec.fromBytes(
                                                            CircleTransportKind.EPOCH_KEY, envelopeBytes);
                                                    byte[] epochKeyTransport = epochKeyEnvelope == null
                                                            ? null : CircleCodec.wrapTransport(epochKeyEnvelope);
                                                    // A wrap failure stops both loops at once through
                                                    // the labelled break and overrides any partial
                                                    // state. Deliveries made for earlier devices in this
                                                    // run are not undone.
                                                    if (epochKeyTransport == null) {
                                                        failure = CircleEnrollmentResult.STORAGE_UNAVAILABLE;
                                                        break peerLoop;
                                                    }
                                                    // The local device's envelope is built and checked
                                                    // for wrapping but not sent, since the store already
                                                    // holds its own copy.
                                                    if (deviceId.equals(localDeviceId)) {
                                                        continue;
                                                    }
                                                    // Each encrypted payload is recorded through
                                                    // trackEpochKey under the circle, epoch and
                                                    // formatted peer id. A null ciphertext or a tracking
                                                    // failure makes the result partial, not failed.
                                                    byte[] ciphertext = mesh.encryptFor(
                                                            peerId, device.getNoiseKey(), epochKeyTransport);
                                                    if (ciphertext == null || !CircleDeliveryTracker.trackEpochKey(
                                                            circleInvites.epochKeyStore, circleId3, members2.epoch,
                                                            t6.l_2.x(peerId, new ItemMapper(28)), ciphertext)) {
                                                        complete = false;
                                                    }
                                                }
                                            }
                                            // Order of precedence: a wrap failure first, then
                                            // MEMBER_REMOVED only if every check and delivery
                                            // succeeded, otherwise DELIVERY_PARTIAL.
                                            if (failure != null) {
                                                result = failure;
                                            } else {
                                                result = complete
                                                        ? CircleEnrollmentResult.MEMBER_REMOVED
                                                        : CircleEnrollmentResult.DELIVERY_PARTIAL;
                                            }
                                        }
                                    } finally {
                                        t6.l_2.o(epochKey);
                                    }
                                }
                            } else {
                                result = CircleEnrollmentResult.UNAUTHORIZED;
                            }
                        }
                    }
                    // Every outcome, including the early ones such as UNAUTHORIZED and
                    // NO_PENDING_REQUEST, ends here and becomes a string in inFlight.
                    String text = ((Context) this.extraTwo)
                            .getString(AccountScreenKt.enrollmentResultMessageId(result));
                    // The input holder is cleared after the message is set, whatever the result.
                    this.inFlight.setValue(text);
                    ((E0.Z_2) this.input).setValue(null);
                    // Unlike case 3, the counter advances after every attempt, successful or not.
                    E0.f0_2 member = (E0.f0_2) this.extraThree;
                    AccountScreenKt.setCounter(member, member.g() + 1);
                    return Unit.INSTANCE;
                }
                case 5: {
                    ChatMessage message = (ChatMessage) this.primary;
                    // parseKeyBytes may give null, and then no action is sent and the message
                    // counts as failed.
                    byte[] messageId = PeerScreenKt.parseKeyBytes(message.messageIdHex);
                    RenbeRoApp app = (RenbeRoApp) this.input;
                    ReactionStore reactions = app.getReactionStore();
                    String messageIdHex = message.messageIdHex;
                    // A null hex id is replaced with "" only for the reaction lookup. The send
                    // still uses the parsed messageId.
                    if (messageIdHex == null) {
                        messageIdHex = "";
                    }
                    String chatId = (String) this.output;
                    String reactorId = (String) this.extraOne;
                    String reaction = (String) this.extraTwo;
                    // The toggle depends on current state: an existing reaction from this reactor
                    // sends REACTION_REMOVE, otherwise REACTION_SET.
                    boolean hasReaction = ReactionStore.hasReaction(reactions, chatId, reactorId, messageIdHex, reaction);
                    // If parsing fails or sendChatAction returns false, the failed set is built
                    // from message.id. Otherwise inFlight gets t6.v_2.c.
                    Set failedIds = messageId != null && app.sendChatAction(chatId, messageId,
                            hasReaction ? ChatActionKind.REACTION_REMOVE : ChatActionKind.REACTION_SET,
                            Q6.s_2.h(reaction))
                            ? t6.v_2.c : t6.B_2.c(message.id);
                    // The failed set is published before the callback in extraThree runs, so the
                    // callback sees the new value.
                    this.inFlight.setValue(failedIds);
                    ((Function0) this.extraThree).invoke();
                    return Unit.INSTANCE;
                }
                case 6: {
                    // LinkedHashSet keeps failed ids in message order and collapses any duplicate
                    // ids into one entry.
                    Collection failedIds = new LinkedHashSet();
                    // Each message is toggled on its own terms, so in a mixed selection some
                    // messages may get REACTION_SET while others get REACTION_REMOVE.
                    for (Object item : (ArrayList) this.primary) {
                        ChatMessage message = (ChatMessage) item;
                        byte[] messageId = PeerScreenKt.parseKeyBytes(message.messageIdHex);
                        RenbeRoApp context = (RenbeRoApp) this.output;
                        ReactionStore reporter = context.getReactionStore();
                        String messageIdHex = message.messageIdHex;
                        if (messageIdHex == null) {
                            messageIdHex = "";
                        }
                        String chatId = (String) this.extraOne;
                        String reactorId = (String) this.extraTwo;
                        String reaction = (String) this.extraThree;
                        boolean hasReaction = ReactionStore.hasReaction(reporter, chatId, reactorId, messageIdHex, reaction);
                        // On success the message is skipped. A null parsed id or a false from
                        // sendChatAction falls through to the failed set.
                        if (messageId != null && context.sendChatAction(chatId, messageId,
                                hasReaction ? ChatActionKind.REACTION_REMOVE : ChatActionKind.REACTION_SET,
                                Q6.s_2.h(reaction))) {
                            continue;
                        }
                        failedIds.add(message.id);
                    }
                    // The whole failed set is published once after the loop, then the input flag
                    // is lowered to FALSE to end the batch.
                    this.inFlight.setValue(failedIds);
                    ((E0.Z_2) this.input).setValue(Boolean.FALSE);
                    return Unit.INSTANCE;
                }
                default: {
                    // certMode chooses between importing a device certificate (checked) and
                    // confirming a pairing code (unchecked).
                    Context context = (Context) this.primary;
                    RenbeRoApp app = (RenbeRoApp) this.extraTwo;
                    E0.Z_2 certMode = this.inFlight;
                    E0.V0_2 enteredCode = (E0.Z_2) this.input;
                    E0.Z_2 status = (E0.Z_2) this.output;
                    E0.V0_2 enteredSas = (E0.Z_2) this.extraOne;
                    E0.Z_2 certText = (E0.Z_2) this.extraThree;
                    if (AccountScreenKt.readChecked(certMode)) {
                        AppDependencies session = app.getDependencies();
                        String code = (String) enteredCode.getValue();
                        long now = System.currentTimeMillis();
                        // parsed stays null for every malformed input, and a null parsed leads to
                        // the rejection message below without throwing.
                        DeviceCert parsed = null;
                        // Any bad character leaves this labelled block early through break parse,
                        // and parsed stays null.
                        parse: {
                            // Only text that passes the Q6.s_2.q check against the v1 prefix is
                            // parsed. Q6.l_2.P then yields the remaining hex used below.
                            if (Q6.s_2.q(code, "renbero:device-cert:v1:", false)) {
                                String hex = Q6.l_2.P(code, "renbero:device-cert:v1:");
                                // Lowercase hex of a 32-byte root signing key followed by the encoded certificate body.
                                if (hex.length() == 462) {
                                    // Only '0' to '9' and 'a' to 'f' are accepted, so uppercase
                                    // hex such as "AB" is rejected.
                                    for (int i = 0; i < hex.length(); i++) {
                                        char c = hex.charAt(i);
                                        if (('0' > c || c >= ':') && ('a' > c || c >= 'g')) {
                                            break parse;
                                        }
                                    }
                                    try {
                                        // 462 hex characters give 231 bytes: bytes 0 to 31 are the
                                        // root signing key and bytes 32 to 230, 199 in all, are
                                        // the encoded body.
                                        byte[] raw = new byte[231];
                                        for (int i = 0; i < 231; i++) {
                                            int offset = i * 2;
                                            String pair = hex.substring(offset, offset + 2);
                                            Radix.checkRadix(16);
                                            raw[i] = (byte) Integer.parseInt(pair, 16);
                                        }
                                        // Both slices come from the same raw buffer, key first and
                                        // then body, matching the layout above.
                                        byte[] rootSigningKey = t6.l_2.l(0, 32, raw);
                                        // A body that does not decode leaves parsed null. An
                                        // IllegalArgumentException, which includes
                                        // NumberFormatException, is caught and also leaves it
                                        // null.
                                        DeviceCertBody decoded = DeviceCertBodyCodec.decode(t6.l_2.l(32, 231, raw));
                                        if (decoded != null) {
                                            parsed = new DeviceCert(decoded, rootSigningKey);
                                        }
                                    } catch (IllegalArgumentException ignored) {
                                    }
                                }
                            }
                        }
                        // A certificate is accepted only if it parsed, belongs to this device's
                        // identity, is currently valid and was stored.
                        boolean accepted = false;
                        if (parsed != null) {
                            DeviceCertBody body = parsed.body;
                            // Both keys in the body must equal this device's own signing and
                            // static public keys, so a certificate issued for another device is
                            // refused.
                            boolean matchesIdentity = Arrays.equals(body.signingKey,
                                    ((IdentityKeys) session.identityKeys).signingPublicKey())
                                    && Arrays.equals(body.staticKey, ((IdentityKeys) session.identityKeys).staticPublicKey());
                            // The validity window is half open. With notBefore 1000 and notAfter
                            // 2000, a now of 1000 passes and a now of 2000 fails.
                            if (matchesIdentity && now >= body.notBefore && now < body.notAfter) {
                                CircleContentEnvelopeStore envelopeStore = (CircleContentEnvelopeStore) session.envelopeStore;
                                PairingRecord record = new PairingRecord(body, parsed.rootSigningKey);
                                // The device id is added to the known set only after storeRecord
                                // succeeds, so a failed store leaves that set unchanged.
                                if (envelopeStore.storeRecord(record)) {
                                    accepted = true;
                                    // Writes to the shared device id set are done while holding
                                    // the set's own lock.
                                    synchronized ((LinkedHashSet) session.deviceIds) {
                                        ((LinkedHashSet) session.deviceIds).add(body.deviceId);
                                    }
                                }
                            }
                        }
                        // Only two outcomes are shown: one resource for acceptance and one for
                        // every failure above.
                        status.setValue(context.getString(accepted ? 2131821073 : 2131821070));
                    } else {
                        char[] target = CertCodec.ALPHABET;
                        String rawCode = (String) enteredCode.getValue();
                        // A code that CertCodec.parse cannot read gives an error message and stops
                        // the pairing.
                        PairingCode code = CertCodec.parse(rawCode);
                        if (code == null) {
                            status.setValue(context.getString(2131821400));
                        } else {
                            NoiseCrypto subject = NoiseCrypto.INSTANCE;
                            byte[] staticKey = code.staticKey;
                            // The code's static key is mapped to a peer id, which is used to find
                            // a peer the delivery layer already knows.
                            byte[] peer = subject.peerIdFromStatic(staticKey);
                            boolean identityMatches = false;
                            PeerInfo knownPeer = app.getDelivery().peers.findPeer(peer);
                            // The peer must have announced itself with authentication. Otherwise
                            // identityMatches stays false and pairing is refused.
                            if (knownPeer != null && knownPeer.authenticatedAnnounce) {
                                byte[] localIdentity = knownPeer.staticPublicKey;
                                if (localIdentity != null) {
                                    byte[] trustedSigning = knownPeer.signingPublicKey;
                                    byte[] pinnedStatic = code.staticKey;
                                    // Both the static key and the signing key in the code must
                                    // equal those of the known peer. A mismatch in either refuses
                                    // the pairing.
                                    if (Arrays.equals(localIdentity, pinnedStatic)
                                            && trustedSigning != null) {
                                        byte[] pinnedSigning = code.signingKey;
                                        if (Arrays.equals(trustedSigning, pinnedSigning)) {
                                            identityMatches = true;
                                        }
                                    }
                                }
                            }
                            if (!identityMatches) {
                                status.setValue(context.getString(2131821079));
                            } else {
                                CircleContentEnvelopeStore pairingStore = (CircleContentEnvelopeStore) app
                                        .getDependencies().pairingStore;
                                String sas = (String) enteredSas.getValue();
                                long now = System.currentTimeMillis();
                                Set capabilities = code.capabilities;

                                // Capabilities map to permissions: TEXT gives three,
                                // UNIVERSAL_FILES two, CIRCLES one and OFFLINE_TRANSCRIPTION one.
                                // For example, TEXT plus CIRCLES asks for READ_MESSAGES,
                                // SEND_MESSAGES, MANAGE_TRUST and MANAGE_CIRCLES.
                                u6.g requested = new u6.g();
                                if (capabilities.contains(PairingCapability.TEXT)) {
                                    requested.add(DevicePermission.READ_MESSAGES);
                                    requested.add(DevicePermission.SEND_MESSAGES);
                                    requested.add(DevicePermission.MANAGE_TRUST);
                                }
                                if (capabilities.contains(PairingCapability.UNIVERSAL_FILES)) {
                                    requested.add(DevicePermission.RECEIVE_FILES);
                                    requested.add(DevicePermission.SEND_FILES);
                                }
                                if (capabilities.contains(PairingCapability.CIRCLES)) {
                                    requested.add(DevicePermission.MANAGE_CIRCLES);
                                }
                                if (capabilities.contains(PairingCapability.OFFLINE_TRANSCRIPTION)) {
                                    requested.add(DevicePermission.TRANSCRIBE_MEDIA);
                                }
                                // The permissions from t6.B_2.a are what PermissionRules.covers
                                // checks and what the pairing callback receives.
                                u6.g grantedPermissions = t6.B_2.a(requested);

                                ConfirmationResult result;
                                // If the granted permissions do not cover the requested
                                // capabilities, the pairing is never negotiated and the result is
                                // COMMIT_REJECTED.
                                boolean eligible = PermissionRules.covers(code.capabilities, grantedPermissions);
                                // The time bound is checked together with eligibility, and either
                                // failing leads to the same COMMIT_REJECTED result.
                                if (eligible && now <= 9223372005318775807L) {
                                    // The digest is SHA-256 over the domain tag combined with the
                                    // encoded pairing code through t6.l_2.y, so negotiation runs
                                    // over a domain-separated hash.
                                    byte[] pairingWire = PairingBlobEncoder.encode(code);
                                    byte[] signedPayload = t6.l_2.y(
                                            CertCodec.DOMAIN_TAG, pairingWire);
                                    // A checked exception from MessageDigest.getInstance leaves
                                    // through the outer catch and sneakyThrow.
                                    byte[] digest = MessageDigest.getInstance("SHA-256").digest(signedPayload);
                                    // The callback may fill certRef during negotiation, and that
                                    // record is read after negotiatePairing returns.
                                    Ref.ObjectRef certRef = new Ref.ObjectRef();
                                    PairingNegotiator negotiator = (PairingNegotiator) pairingStore.negotiator;
                                    PairingCallback callback = new PairingCallback(
                                            pairingStore, code, grantedPermissions, now, certRef);
                                    PairingConfirmation confirmation = negotiator.negotiatePairing(
                                            code, digest, sas, now, callback);
                                    // The peer becomes trusted only if negotiation is CONFIRMED
                                    // and the callback produced a record. A confirmation without a
                                    // record adds nothing.
                                    if (confirmation == PairingConfirmation.CONFIRMED && certRef.element != null) {
                                        // Changes to the trusted id set are made while holding the
                                        // set's lock.
                                        synchronized ((LinkedHashSet) pairingStore.trustedIds) {
                                            ((LinkedHashSet) pairingStore.trustedIds).add(code.peerId);
                                        }
                                    }
                                    PairingRecord confirmationRecord = (PairingRecord) certRef.element;
                                    // A record is passed on even when confirmation is not
                                    // CONFIRMED, as long as the callback set one.
                                    PairingRecord copiedRecord = null;
                                    if (confirmationRecord != null) {
                                        DeviceCertBody cert = confirmationRecord.body;
                                        byte[] root = confirmationRecord.rootSigningKey;
                                        // The result gets its own copy of the root key, so the
                                        // array in certRef is not shared with the returned record.
                                        byte[] copiedRoot = Arrays.copyOf(root, root.length);
                                        copiedRecord = new PairingRecord(cert, copiedRoot);
                                    }
                                    result = new ConfirmationResult(confirmation, copiedRecord);
                                } else {
                                    // Ineligible or out-of-range attempts never reach the
                                    // negotiator and carry no record.
                                    PairingConfirmation confirmation = PairingConfirmation.COMMIT_REJECTED;
                                    result = new ConfirmationResult(confirmation, null);
                                }
                                // With no committed record there is nothing to export, and
                                // exported stays null.
                                PairingRecord committedRecord = result.record;
                                String exported = null;
                                if (committedRecord != null) {
                                    app.getDependencies();
                                    DeviceCertBody body = committedRecord.body;
                                    byte[] root = committedRecord.rootSigningKey;
                                    // A root key that is not 32 bytes throws here. The outer catch
                                    // passes it on unchanged instead of showing a status.
                                    if (root.length != 32) {
                                        throw new IllegalArgumentException("invalid root signing key");
                                    }
                                    // The export joins the root key and the encoded body under the
                                    // same v1 prefix that the import branch above reads.
                                    byte[] certificateBytes = DeviceCertBodyCodec.encode(body);
                                    byte[] materialBytes = t6.l_2.y(root, certificateBytes);
                                    // The material bytes are formatted with t6.l_2.x and
                                    // ValueFormatter(21), then the prefix is added in front.
                                    exported = StringBuilders.concat("renbero:device-cert:v1:",
                                            t6.l_2.x(materialBytes, new ValueFormatter(21)));
                                }
                                // certText is always overwritten, so a failed attempt clears any
                                // certificate exported earlier.
                                certText.setValue(exported);
                                String text;
                                // Messages are chosen by the confirmation's ordinal: ordinals 1,
                                // 2, 5 and 6 share one message, and 0, 3 and 4 each have their
                                // own.
                                switch (result.confirmation.ordinal()) {
                                    case 0:
                                        text = context.getString(2131821078);
                                        break;
                                    case 1:
                                    case 2:
                                    case 5:
                                    case 6:
                                        text = context.getString(2131821063);
                                        break;
                                    case 3:
                                        text = context.getString(2131821410);
                                        break;
                                    case 4:
                                        text = context.getString(2131821413);
                                        break;
                                    // Any ordinal outside 0 to 6 throws ExhaustiveBranchException
                                    // instead of leaving the status unchanged.
                                    default:
                                        throw new ExhaustiveBranchException(0);
                                }
                                status.setValue(text);
                            }
                        }
                    }
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            // Every throwable, checked or not, leaves invoke as it was thrown. sneakyThrow never
            // returns, so the throw here only ends this path.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (e.g. from MessageDigest) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
