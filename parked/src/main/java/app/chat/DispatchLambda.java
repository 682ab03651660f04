/*
 * Bundles several UI and messaging callbacks into one Function1: the kind field picks the branch
 * invoke runs, and up to five captured values sit in capture0 to capture4. Each constructor fixes
 * kind and spreads its arguments over the capture slots in its own order, so a branch must cast
 * each slot to the type its constructor stored there. Branches match stored reaction events, check
 * scanned pairing QR codes, handle enrollment results, send polls over a browser link or the mesh,
 * handle picked files, build lazy list rows, start the mesh service after onboarding, set up
 * camera previews and send rendezvous envelopes.
 */
package app.chat;

import E0.Z_2;
import E0.f0_2;

import W6.G_2;

import app.account.crypto.AccountPairingQrTransport;
import app.browser.BrowserReconnectPeer;
import app.browser.RendezvousEnvelope;
import app.chat.action.ChatActionEvent;
import app.chat.action.ChatPollCreate;
import app.chat.action.ChatPollCreateAction;
import app.chat.action.ChatWireCodec;

import app.renbero.R;

import app.renbero.internal.MeshServiceController;
import app.renbero.internal.ResultUtils;

import app.renbero.chat.AppScreensKt;
import app.renbero.chat.IndexedLookup;

import app.renbero.ui.AccountScreenKt;
import app.renbero.ui.BarcodeAnalysisTask;
import app.renbero.ui.FileIdProperty;
import app.renbero.ui.ListItemContent;
import app.renbero.ui.MenuItemContent;
import app.renbero.ui.OnboardingScreen;
import app.renbero.ui.UriSizeLoadAction;

import app.renbero.sync.AndroidAccountPairing;
import app.renbero.sync.AndroidAccountStatus;

import app.renbero.transfer.FileTransferService;
import app.renbero.transfer.IncomingTransferSummary;

import app.wire.Base64UrlChecks;

import app.signaling.BrowserLinkManager;
import app.signaling.BrowserLinkState;
import app.signaling.NativeSignalSession;

import android.content.Context;
import android.net.Uri;

import androidx.camera.view.PreviewView;

import app.renbero.RenbeRoApp;
import app.renbero.circle.CircleEnrollmentResult;
import app.renbero.crypto.noise.NoiseCrypto;
import app.renbero.dispatch.PeerPayloadForwarder;
import app.renbero.mesh.MeshForegroundService;
import app.renbero.mesh.MeshNode;
import app.renbero.protocol.HexKt;
import app.renbero.shared.chat.ChatActionKind;

import camera.CameraBindTask;

import format.ByteFormatter;

import com.google.mlkit.vision.barcode.BarcodeScanner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class DispatchLambda implements Function1 {
    /**
     * Values 0 to 9 select a numbered branch in invoke; any other value falls to the default
     * branch, which sends a rendezvous envelope.
     */
    public final int kind;
    public final Object capture0;
    public final Object capture1;
    public final Object capture2;
    public final Object capture3;
    public final Object capture4;

    /**
     * Kind 3 (poll creation): the app and the target peer hex are used to send, the Context
     * resolves the error text, capture3 is set false on success, and capture4 receives the error
     * message.
     */
    public DispatchLambda(RenbeRoApp renberoApp, String target, Context clipboard, Z_2 error, Z_2 file) {
        this.kind = 3;
        this.capture0 = renberoApp;
        this.capture1 = target;
        this.capture2 = clipboard;
        this.capture3 = error;
        this.capture4 = file;
    }

    /**
     * Kind 0 (reaction match): capture1 is the peer hex, and capture0 is the value passed to
     * isSameConversation. capture2, capture3 and capture4 are the expected logical id, actor and
     * payload text.
     */
    public DispatchLambda(String target, ReactionStore store, String action, String kind, String version, String payload) {
        this.kind = 0;
        this.capture1 = target;
        this.capture0 = action;
        this.capture2 = kind;
        this.capture3 = version;
        this.capture4 = payload;
    }
    
    

    /**
     * The first argument goes to capture1 and the second to capture0, so callers pass values in
     * the order the chosen branch reads them.
     */
    public DispatchLambda(Object store, Object peer, Object view, Object pendingPause, Object onFailed, int kind) {
        this.kind = kind;
        this.capture1 = store;
        this.capture0 = peer;
        this.capture2 = view;
        this.capture3 = pendingPause;
        this.capture4 = onFailed;
    }

/**
 * The second argument goes to capture2 and the third to capture1, which differs from the other
 * generic constructor.
 */
public DispatchLambda(Object action, Object peer, String kind, Object version, Object payload, int key) {
        this.kind = key;
        this.capture0 = action;
        this.capture2 = peer;
        this.capture1 = kind;
        this.capture3 = version;
        this.capture4 = payload;
    }



    /**
     * Returns a Boolean for kind 0 and the default branch, a PreviewView for kinds 7 and 9, and
     * Unit for the rest. result starts false and is returned unchanged when any check fails.
     */
    @Override
    public final Object invoke(Object obj) {
        boolean result = false;
        switch (this.kind) {
            case 0: {
                StoredEvent stored = (StoredEvent) obj;
                Intrinsics.checkNotNullParameter(stored, "it");
                String storedPeerHex = stored.peerHex;
                String originalPeerHex = (String) this.capture1;
                if (storedPeerHex.equals(originalPeerHex)) {
                    ChatActionEvent action = stored.event;
                    // A stored event counts only if every check in turn holds. The peer hex must
                    // match and the conversation check must pass. The logical id, formatted from
                    // the target id, must equal capture2, and the decoded actor must equal
                    // capture3. The kind must be a reaction set or remove, and the payload text
                    // must equal capture4.
                    if (ReactionStore.isSameConversation(action, originalPeerHex, (String) this.capture0)) {
                        byte[] rawLogicalId = ChatWireCodec.logicalIdFromTarget(action.targetMessageId);
                        // A target id without a logical id gives null here, and areEqual then
                        // matches only when capture2 is also null.
                        String logicalId = rawLogicalId != null ? t6.l_2.x(rawLogicalId, new ByteFormatter(6)) : null;
                        if (Intrinsics.areEqual(logicalId, (String) this.capture2)
                                && Intrinsics.areEqual(ReactionStore.decodeUtf8(action.actorPeerId), (String) this.capture3)
                                && t6.B_2.d(new ChatActionKind[]{ChatActionKind.REACTION_SET, ChatActionKind.REACTION_REMOVE}).contains(action.kind)
                                && Q6.s_2.g(action.payload).equals((String) this.capture4)) {
                            result = true;
                        }
                    }
                }
                return result;
            }
            case 1: {
            String scannedPayload = (String) obj;
            Intrinsics.checkNotNullParameter(scannedPayload, "code");
            // Only a QR for the current account that matches a pending pairing request is accepted.
            AccountPairingQrTransport qr = null;
            // The expected length is the 24-character prefix, plus 22 and 22 Base64URL characters,
            // plus 86 for the last part, plus two separators: 24+22+1+22+1+86 = 156. Any other
            // length is rejected before parsing.
            if (Q6.s_2.q(scannedPayload, "renbero-account-pair-v1:", false)
                    && scannedPayload.length() == 156) {
                List parts = Q6.l_2.T(
                        Q6.l_2.P(scannedPayload, "renbero-account-pair-v1:"),
                        new char[]{':'}, 0, 6);
                // Anything other than exactly three parts of Base64URL lengths 22, 22 and 86
                // leaves qr null.
                if (parts.size() == 3
                        && Base64UrlChecks.isBase64UrlOfLength(22, (String) parts.get(0))
                        && Base64UrlChecks.isBase64UrlOfLength(22, (String) parts.get(1))
                        && Base64UrlChecks.isBase64UrlOfLength(86, (String) parts.get(2))) {
                    qr = new AccountPairingQrTransport(
                            (String) parts.get(0), (String) parts.get(1), (String) parts.get(2));
                }
            }
            AccountPairingQrTransport receivedQr = qr;
            if (receivedQr != null) {
                // A QR naming an account other than the one currently held in capture1 is
                // discarded.
                String currentAccountId = ((AndroidAccountStatus) ((Z_2) this.capture1).getValue()).accountId;
                if (!Intrinsics.areEqual(receivedQr.accountId, currentAccountId)) receivedQr = null;
            }
            AndroidAccountPairing matched = null;
            if (receivedQr != null) {
                // Scans the pending pairing requests in order and takes the first one whose
                // pairingId and requestSignature both equal the QR's.
                for (AndroidAccountPairing req : (List<AndroidAccountPairing>) ((Z_2) this.capture0).getValue()) {
                    if (req.pairingId.equals(receivedQr.pairingId)
                            && req.requestSignature.equals(receivedQr.requestSignature)) {
                        matched = req;
                        break;
                    }
                }
            }
            ((Z_2) this.capture2).setValue(false);
            if (matched == null) {
                ((Z_2) this.capture3).setValue(
                        "QR не совпадает с проверенным ожидающим запросом.");
            } else {
                ((Z_2) this.capture4).setValue(matched);
            }
            return Unit.INSTANCE;
        }
case 2: {
        CircleEnrollmentResult enrollmentResult = (CircleEnrollmentResult) obj;
        Intrinsics.checkNotNullParameter(enrollmentResult, "result");
        Context context2 = (Context) this.capture1;
        // The message is shown for every enrollment result; only JOIN_REQUEST_SENT also notifies
        // the mesh, sets capture3 false and raises the counter by one.
        int messageResId = AccountScreenKt.enrollmentResultMessageId(enrollmentResult);
        String resultMessage = context2.getString(messageResId);
        ((Z_2) this.capture2).setValue(resultMessage);
        if (enrollmentResult == CircleEnrollmentResult.JOIN_REQUEST_SENT) {
            ((RenbeRoApp) this.capture0).mesh().onJoinRequestSent();
            ((Z_2) this.capture3).setValue(Boolean.FALSE);
            f0_2 counter = (f0_2) this.capture4;
            AccountScreenKt.setCounter(counter, counter.g() + 1);
        }
        return Unit.INSTANCE;
    }
case 3: {
ChatPollCreate create = (ChatPollCreate) obj;
Intrinsics.checkNotNullParameter(create, "create");
RenbeRoApp app = (RenbeRoApp) this.capture0;
String peerHex = (String) this.capture1;
Intrinsics.checkNotNullParameter(peerHex, "peerHex");
// Stays null unless a send reports success, so every path that fails or is skipped ends in the
// error message below.
byte[] messageIdBytes = null;
// Peers reachable through a browser link get the poll there, all others over the mesh.
if (app.browserBridge != null && app.browserLinks().hasLink(peerHex)) {
BrowserLinkManager browserLink = app.browserLinks().linkFor(peerHex);
// If the bridge reports a link but linkFor returns null, nothing is sent and the error path runs.
if (browserLink != null) {
Object encoded;
// An encoding exception is caught and wrapped as a Result.Failure, which becomes a null payload,
// so a bad poll shows the error instead of throwing.
try {
encoded = ChatWireCodec.encodePollPayload(new ChatPollCreateAction(create));
} catch (Throwable t) {
encoded = ResultUtils.createFailure(t);
}
byte[] payloadOrNull = encoded instanceof Result.Failure ? null : (byte[]) encoded;
if (payloadOrNull != null) {
// Sixteen random bytes come from the link's own random source; sendChatAction receives both the
// full array and a value derived from it, and that derived value is kept as the message id on
// success.
byte[] newMessageId = new byte[16];
browserLink.random.nextBytes(newMessageId);
byte[] messageId = t6.l_2.l(0, 8, newMessageId);
boolean sent = browserLink.sendChatAction(messageId, ChatActionKind.POLL_CREATE, payloadOrNull, newMessageId);
if (sent) messageIdBytes = messageId;
}
}
} else {
MeshNode mesh = app.mesh();
byte[] peerId = HexKt.hexToBytes(peerHex);
// Mesh sends carry a forwarder for this peer and the current wall-clock time; the message bytes
// come from NoiseCrypto's secure random source.
PeerPayloadForwarder sink = new PeerPayloadForwarder(app, peerHex, 0);
byte[] masterPublicKey = MeshNode.MASTER_PUBLIC_KEY;
long now = System.currentTimeMillis();
Intrinsics.checkNotNullParameter(peerId, "peerId");
Object encoded;
try {
encoded = ChatWireCodec.encodePollPayload(new ChatPollCreateAction(create));
} catch (Throwable t) {
encoded = ResultUtils.createFailure(t);
}
byte[] payloadOrNull = encoded instanceof Result.Failure ? null : (byte[]) encoded;
if (payloadOrNull != null) {
byte[] newMessageId = NoiseCrypto.INSTANCE.secureRandomBytes(16);
byte[] messageId = t6.l_2.l(0, 8, newMessageId);
boolean sent = mesh.sendChatAction(peerId, messageId, ChatActionKind.POLL_CREATE, payloadOrNull, newMessageId, sink, now);
if (sent) messageIdBytes = messageId;
}
}
if (messageIdBytes != null) {
((Z_2) this.capture3).setValue(false);
} else {
Context context2 = (Context) this.capture2;
String errorMessage = context2.getString(R.string.poll_create_unavailable);
((Z_2) this.capture4).setValue(errorMessage);
}
return Unit.INSTANCE;
}
case 4: {
Uri pickedUri = (Uri) obj;
Z_2 pickerFile = (Z_2) this.capture0;
IncomingTransferSummary pending = (IncomingTransferSummary) pickerFile.getValue();
// The pending summary is cleared before the checks, so a cancelled pick (null Uri) still drops it;
// the load starts only when both the Uri and the summary are present.
pickerFile.setValue(null);
if (pickedUri != null && pending != null) {
T6.A_2.t((T6.y_2) this.capture1, null, new UriSizeLoadAction((FileTransferService) this.capture2, pending, pickedUri, (Function1) this.capture3, (Context) this.capture4, null), 3);
}
return Unit.INSTANCE;
}
case 5: {
o0.e_2 scope = (o0.e_2) obj;
Intrinsics.checkNotNullParameter(scope, "$this$LazyColumn");
// Adds five menu rows whose MenuItemContent indices run 0 to 4, taking their handlers in slot
// order capture1, capture0, capture2, capture3, capture4.
o0.e_2.a(scope, new M0.f_2(
        -613535188,
        new MenuItemContent((Function0) this.capture1,
            0),
        true));
o0.e_2.a(scope, new M0.f_2(
        1678808789,
        new MenuItemContent((Function0) this.capture0,
            1),
        true));
o0.e_2.a(scope, new M0.f_2(
        -1843116556,
        new MenuItemContent((Function0) this.capture2,
            2),
        true));
o0.e_2.a(scope, new M0.f_2(
        -1070074605,
        new MenuItemContent((Function0) this.capture3,
            3),
        true));
o0.e_2.a(scope, new M0.f_2(
        -297032654,
        new MenuItemContent((Function0) this.capture4,
            4),
        true));
 return Unit.INSTANCE;
}
case 6: {
        Map<String, Boolean> grants = (Map<String, Boolean>) obj;
        Intrinsics.checkNotNullParameter(grants, "it");
        Context context = (Context) this.capture0;
        // The mesh service starts only if Bluetooth permissions are now held, but onboarding
        // completes with the name from capture4 either way.
        if (AppScreensKt.hasBluetoothPermissions(context)) {
            int userBridge = MeshForegroundService.DEFAULT_FLAGS;
            MeshServiceController.startMeshService(context);
        }
        String name = (String) ((Z_2) this.capture4).getValue();
        OnboardingScreen.completeOnboarding(
                (RenbeRoApp) this.capture2,
                name,
                (String) this.capture1,
                (Function0) this.capture3);
        return Unit.INSTANCE;
    }
    case 7: {
        Context ctx = (Context) obj;
        Intrinsics.checkNotNullParameter(ctx, "viewContext");
        PreviewView previewView = new PreviewView(ctx);
        d6.t_2 future = (d6.t_2) this.capture1;
        // The CameraBindTask is registered on the future with the executor in capture0; the
        // preview is returned at once, without waiting for binding.
        future.a(
                (Executor) this.capture0,
                new CameraBindTask(
                        future,
                        (Executor) this.capture0,
                        (androidx.lifecycle.u_2) this.capture2,
                        previewView,
                        (BarcodeScanner) this.capture3,
                        (Function1) this.capture4,
                        1));
        return previewView;
    }
case 8: {
        o0.e_2 scope = (o0.e_2) obj;
        Intrinsics.checkNotNullParameter(scope, "$this$LazyColumn");
        // The list is read from capture1 once; its size, the two lookups and the row content all
        // use that same snapshot.
        List uiItems = (List) ((Z_2) this.capture1).getValue();
        FileIdProperty fileIdProperty = FileIdProperty.FILE_ID;
	scope.b(
                uiItems.size(),
                new IndexedLookup(uiItems, 13),
                new IndexedLookup(14, uiItems, false),
                new M0.f_2(
                        -632812321,
                        new ListItemContent(
                                uiItems,
                                (RenbeRoApp) this.capture0,
                                (Context) this.capture2,
                                (Z_2) this.capture3,
                                (Z_2) this.capture4),
                        true));
        return Unit.INSTANCE;
    }
case 9: {
        Context ctx = (Context) obj;
        Intrinsics.checkNotNullParameter(ctx, "viewContext");
        PreviewView previewView = new PreviewView(ctx);
        previewView.setScaleType(PreviewView.ScaleType.FILL_CENTER);
        previewView.setImplementationMode(PreviewView.ImplementationMode.COMPATIBLE);
        // View.post runs the barcode analysis setup later on the UI thread, after this branch has
        // already returned the preview.
        previewView.post(
                new BarcodeAnalysisTask(
                        (d6.t_2) this.capture1,
                        ctx,
                        previewView,
                        (androidx.lifecycle.u_2) this.capture0,
                        (Function1) this.capture2,
                        (Function1) this.capture3,
                        (Context) this.capture4));
        return previewView;
    }
default: {
RendezvousEnvelope envelope = (RendezvousEnvelope) obj;
Intrinsics.checkNotNullParameter(envelope, "envelope");
        BrowserLinkManager link = (BrowserLinkManager) this.capture0;
        // A null link, state holder or state leaves generation null, and the branch then returns
        // false without sending.
        Long generation = null;
        if (link != null) {
            G_2 linkState = link.linkState;
            if (linkState != null) {
                BrowserLinkState state = (BrowserLinkState) linkState.getValue();
                if (state != null) {
                    generation = state.generation;
                }
            }
        }
        // Sends only while the link, its peer and its identity are still the ones this callback was made for.
        if (generation != null) {
            BrowserReconnectPeer currentPeer =
                    ((BrowserLinkManager) this.capture2).reconnectPeerFor((String) this.capture1);
            if (currentPeer != null
                    && currentPeer.id == ((BrowserReconnectPeer) this.capture3).id) {
                byte[] peerIdentity = link.peerIdentity;
                if (peerIdentity != null
                        && Arrays.equals(peerIdentity, (byte[]) this.capture4)
                        && link.isReadyToSend(generation)) {
                    NativeSignalSession session = link.activeSession;
                    if (session != null) {
                        // The generation read above is passed both to isReadyToSend and to the
                        // send, so both work on the same link state.
                        result = session.sendApplication(generation, envelope);
                    }
                }
            }
        }
        return result;
}
}
    }
}
