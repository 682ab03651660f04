/*
 * Wraps one receiver object and an opcode into a zero-argument Kotlin function, so that invoke()
 * runs the one action that the opcode selects against that receiver. The opcode is fixed at
 * construction, and each switch branch casts the receiver to the single type it expects. The
 * actions are call controls on PeerSession, browser-link phase changes, refresh requests, journal
 * saves, focus-state updates, Wi-Fi Direct route checks and identity or preference lookups.
 * Branches run only for their side effects return Unit.INSTANCE, while query branches return their
 * result. Branches for PeerSession and RecordJournal hold the receiver's monitor while they read
 * and change its state.
 */
package app.browser;

import android.os.Build;
import android.view.View;
import android.view.contentcapture.ContentCaptureSession;

import app.call.AudioRouteApplier;
import app.call.CallAudioManager;
import app.call.CallUiState;
import app.call.PeerSession;
import app.call.VideoCallSession;
import app.call.VideoToggle;
import app.renbero.call.CallAudioRoute;
import app.renbero.crypto.IdentityKeys;
import app.renbero.dedup.RecordJournal;
import app.renbero.lan2.WifiDirectController;
import app.renbero.mesh.MeshNode;
import app.renbero.online.AndroidBrowserLinkPhase;
import app.renbero.protocol.HexKt;
import app.renbero.shared.call.CallState;
import app.prefs.AppPreferences;
import app.refresh.RefreshController;
import app.refresh.RefreshUiState;
import routing.AuthenticatedRouteState;
import app.signaling.BrowserLinkManager;
import app.signaling.BrowserLinkState;
import app.signaling.InviteConnectJob;
import app.signaling.InviteGenerator;
import app.signaling.InviteRouteApplier;
import app.signaling.NativeSignalSession;
import app.signaling.SecondScreenWatcher;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class ReceiverAction extends I6.k_2 implements Function0 {
    /**
     * Picks the invoke() branch: values 0 to 28 have their own case, and any other value falls to
     * the default branch, which casts the receiver to q1.u_2.
     */
    public final int opcode;

    /**
     * The super constructor takes these arguments in a different order (arity, flags, owner,
     * receiver, name, descriptor), so keep that mapping when adding parameters; the opcode is
     * stored only here.
     */
    public ReceiverAction(int arity, Object receiver, Class ownerType, String method, String descriptor, int flags, int opcode) {
        super(arity, flags, ownerType, receiver, method, descriptor);
        this.opcode = opcode;
    }

    @Override
    public final Object invoke() {
        // Each case casts this.receiver to a fixed type, so a receiver that doesn't match its
        // opcode's type fails with ClassCastException when invoke() runs.
        switch (this.opcode) {
            case 0:
                ((BrowserRendezvousHttpClient) this.receiver).close();
                return Unit.INSTANCE;
            case 1:
                return Boolean.valueOf(((RendezvousExchange) this.receiver).isCurrent2());
            case 2:
                return Boolean.valueOf(((File) this.receiver).exists());
            case 3:
                PeerSession peerSession = (PeerSession) this.receiver;
                // The current microphone flag is read and its negation applied under the same
                // PeerSession monitor, so two toggles at once cannot both read the same old value.
                synchronized (peerSession) {
                    peerSession.setMicrophoneEnabled(!((CallUiState) peerSession.stateHolder.getValue()).microphoneEnabled);
                }
                return Unit.INSTANCE;
            case 4:
                PeerSession peerSession2 = (PeerSession) this.receiver;
                // The route is flipped by asking for speaker whenever the current route is
                // anything other than SPEAKER; the AudioRouteApplier is handed to T6.A_2.t with
                // the audio manager's scope rather than applied inline.
                boolean speakersOn = ((CallUiState) peerSession2.stateHolder.getValue()).audioRoute != CallAudioRoute.SPEAKER;
                CallAudioManager callAudioManager = peerSession2.audioManager;
                T6.A_2.t(callAudioManager.scope, null, new AudioRouteApplier(callAudioManager, speakersOn, null), 3);
                return Unit.INSTANCE;
            case 5:
                PeerSession peerSession3 = (PeerSession) this.receiver;
                synchronized (peerSession3) {
                    // Audio-only calls ignore this toggle entirely, and videoEnabled is left
                    // unchanged.
                    if (((CallUiState) peerSession3.stateHolder.getValue()).videoCall) {
                        peerSession3.videoEnabled = !peerSession3.videoEnabled;
                        // The flag sent with VideoToggle is true only if video is now enabled and
                        // the call is CONNECTING or ACTIVE; for example, enabling video while the
                        // state is ENDED still dispatches false.
                        boolean isActiveCall = ((CallUiState) peerSession3.stateHolder.getValue()).state == CallState.CONNECTING || ((CallUiState) peerSession3.stateHolder.getValue()).state == CallState.ACTIVE;
                        peerSession3.dispatch(new VideoToggle(peerSession3.videoEnabled && isActiveCall, peerSession3));
                    }
                }
                return Unit.INSTANCE;
            case 6:
                PeerSession peerSession4 = (PeerSession) this.receiver;
                // Holder objects carry the session and track out of the synchronized block, so the
                // task given to the executor sees the values captured under the lock.
                Ref.ObjectRef sessionRef = new Ref.ObjectRef();
                I6.w valueRef = new I6.w();
                synchronized (peerSession4) {
                    VideoCallSession videoSession = peerSession4.videoSession;
                    // With no video session there is nothing to switch, and no task is queued.
                    if (videoSession == null) {
                        return Unit.INSTANCE;
                    }
                    sessionRef.element = videoSession;
                    valueRef.c = peerSession4.videoTrack;
                }
                // The executor task is queued after the monitor is released, so the switch work
                // does not run while the PeerSession lock is held.
                peerSession4.executor.execute(new A.n0_2(peerSession4, sessionRef, valueRef, 24));
                return Unit.INSTANCE;
            case 7:
                PeerSession peerSession5 = (PeerSession) this.receiver;
                synchronized (peerSession5) {
                    // The ended call's state is replaced with a new CallUiState only from ENDED;
                    // in any other state this does nothing.
                    if (((CallUiState) peerSession5.stateHolder.getValue()).state == CallState.ENDED) {
                        W6.G_2 mutableState = peerSession5.stateHolder;
                        mutableState.i(null, new CallUiState(null, null, false, false, 1073741823));
                    }
                }
                return Unit.INSTANCE;
            case 8:
                ((PeerSession) this.receiver).answer();
                return Unit.INSTANCE;
            case 9:
                ((PeerSession) this.receiver).decline();
                return Unit.INSTANCE;
            case 10:
                ((PeerSession) this.receiver).hangUp();
                return Unit.INSTANCE;
            case 11:
                RecordJournal recordJournal = (RecordJournal) this.receiver;
                boolean saved;
                // The boolean from save is returned boxed, so callers of this function get a
                // Boolean rather than Unit.
                synchronized (recordJournal) {
                    saved = recordJournal.save(t6.t_2.c);
                }
                return saved;
            case 12:
                ((BrowserLinkManager) this.receiver).resetSession();
                return Unit.INSTANCE;
            case 13:
                BrowserLinkManager browserLinkManager = (BrowserLinkManager) this.receiver;
                // Cases 13 to 15 pair a phase with a job object built from the manager; connecting
                // from an invite and applying an invite route both report CONNECTING, while
                // generating an invite reports CREATING.
                browserLinkManager.setPhase(AndroidBrowserLinkPhase.CONNECTING, new InviteConnectJob(browserLinkManager, null));
                return Unit.INSTANCE;
            case 14:
                BrowserLinkManager browserLinkManager2 = (BrowserLinkManager) this.receiver;
                browserLinkManager2.setPhase(AndroidBrowserLinkPhase.CREATING, new InviteGenerator(browserLinkManager2, null));
                return Unit.INSTANCE;
            case 15:
                BrowserLinkManager browserLinkManager3 = (BrowserLinkManager) this.receiver;
                browserLinkManager3.setPhase(AndroidBrowserLinkPhase.CONNECTING, new InviteRouteApplier(browserLinkManager3, null));
                return Unit.INSTANCE;
            case 16:
                BrowserLinkManager browserLinkManager4 = (BrowserLinkManager) this.receiver;
                Long generation = ((BrowserLinkState) browserLinkManager4.stateFlow.getValue()).generation;
                // A null generation or a missing active session ends the action silently, with no
                // error set.
                if (generation != null) {
                    long longValue = generation.longValue();
                    NativeSignalSession nativeSignalSession = browserLinkManager4.activeSession;
                    if (nativeSignalSession != null) {
                        // The epoch is captured before any connection work and passed to
                        // SecondScreenWatcher, which is then given the epoch from the start of
                        // this attempt.
                        long epoch = browserLinkManager4.connectionEpoch;
                        // The WebRTC route must be prepared before the confirm transcript is sent;
                        // whichever step fails first sets its own error message, and later steps
                        // are skipped.
                        if (!browserLinkManager4.connectWebRtc(longValue)) {
                            browserLinkManager4.setError("Не удалось подготовить защищённый файловый маршрут.");
                        } else if (!nativeSignalSession.sendConfirmTranscript(longValue)) {
                            browserLinkManager4.setError("Защищённый канал ещё не готов к подтверждению.");
                        } else {
                            W6.G_2 mutableState = browserLinkManager4.stateFlow;
                            // Only after both steps succeed does the phase move to SAS_READY with
                            // a status saying confirmation now waits on the second screen, and the
                            // watcher is started.
                            mutableState.i(null, BrowserLinkState.copy$default((BrowserLinkState) mutableState.getValue(), AndroidBrowserLinkPhase.SAS_READY, null, null, null, null, null, null, null, null, false, false, "Подтверждено здесь. Ждём подтверждения на втором экране.", false, null, 14334));
                            T6.A_2.t(browserLinkManager4.scope, null, new SecondScreenWatcher(browserLinkManager4, epoch, nativeSignalSession, longValue, null), 3);
                        }
                    }
                }
                return Unit.INSTANCE;
            case 17:
                BrowserLinkManager browserLinkManager5 = (BrowserLinkManager) this.receiver;
                // The stored route is dropped before the state is replaced with the rejection
                // message.
                browserLinkManager5.lastRoute = null;
                W6.G_2 mutableState2 = browserLinkManager5.stateFlow;
                mutableState2.i(null, BrowserLinkState.copy$default((BrowserLinkState) mutableState2.getValue(), null, null, null, null, null, null, null, null, null, false, false, "Запрос регистрации браузера отклонён.", false, null, 10239));
                return Unit.INSTANCE;
            case 18:
                RefreshController refreshController = (RefreshController) this.receiver;
                refreshController.setRefreshing(true);
                // The pre-increment stores the new count in the field and in the state, so with
                // requestCount 4 the published RefreshUiState carries 5.
                refreshController.uiState.setValue(new RefreshUiState(refreshController.requestCount += 1L, null, true));
                return Unit.INSTANCE;
            case 19:
                V0.g invalidator = (V0.g) this.receiver;
                V0.u_2 textFieldController = (V0.u_2) invalidator.c.get();
                d0.J_2 detachSet = invalidator.d;
                d0.J_2 focusTargets = invalidator.e;
                // A null controller takes the first branch, which only resets every element left
                // in focusTargets to Inactive; a non-null controller is handled only when its Y
                // flag is set, and both paths then reach the shared cleanup below.
                if (textFieldController == null) {
                    // Walk the scatter-set groups and reset every remaining node to Inactive.
                    Object[] elements = focusTargets.b;
                    long[] metadata = focusTargets.a;
                    // The metadata holds one long per group of eight slots, and the last entry is
                    // never scanned; with three longs lastIndex is 1, so groups 0 and 1 are
                    // visited.
                    int lastIndex = metadata.length - 2;
                    if (lastIndex >= 0) {
                        int groupIndex = 0;
                        while (true) {
                            long group = metadata[groupIndex];
                            // Groups that fail this mask test are skipped without touching their
                            // slots, but the groupIndex == lastIndex check below still ends the
                            // loop.
                            if ((((~group) << 7) & group & (-9187201950435737472L)) != -9187201950435737472L) {
                                // The size is 8 for every group before lastIndex and 7 for the
                                // group at lastIndex; for example, with lastIndex 1, group 0 scans
                                // 8 slots and group 1 scans 7, after which the break fires.
                                int groupSize = 8 - ((~(groupIndex - lastIndex)) >>> 31);
                                for (int slot = 0; slot < groupSize; slot++) {
                                    // Only slots whose low metadata byte is below 128 are read as
                                    // elements, and shifting the long right by 8 after each slot
                                    // brings the next slot's byte into place.
                                    if ((group & 255) < 128) {
                                        ((V0.e_2) elements[(groupIndex << 3) + slot]).W(V0.t_2.Inactive);
                                    }
                                    group >>= 8;
                                }
                                if (groupSize != 8) {
                                    break;
                                }
                            }
                            if (groupIndex == lastIndex) {
                                break;
                            }
                            groupIndex++;
                        }
                    }
                } else if (textFieldController.Y) {
                    // K0 runs only when detachSet.c accepts the controller, and the focus state to
                    // hand out is read before the ancestor walk begins.
                    if (detachSet.c(textFieldController)) {
                        textFieldController.K0();
                    }
                    V0.t_2 focusState = textFieldController.J0();
                    if (!textFieldController.c.Y) {
                        m1.a_2.b("visitAncestors called on an unattached node");
                    }
                    Q0.q_2 node = textFieldController.c;
                    p1.G_2 layoutNode = p1.f_2.v(textFieldController);
                    // Counts the nodes carrying the 0x400 bit met so far in the walk, starting
                    // from the controller's own node c.
                    int focusTargetCount = 0;
                    while (layoutNode != null) {
                        // A layout node's chain is scanned only when its aggregate bits at f
                        // overlap 0x1400; otherwise the walk goes straight to the next layout
                        // node.
                        if ((((Q0.q_2) layoutNode.D2.f).x & 0x1400) != 0) {
                            while (node != null) {
                                int kindSet = node.q;
                                if ((kindSet & 0x1400) != 0) {
                                    if ((kindSet & 0x400) != 0) {
                                        focusTargetCount++;
                                    }
                                    if ((node instanceof V0.e_2) && focusTargets.c(node)) {
                                        // The first matching node counted (count 1) receives
                                        // focusState, and every later match receives ActiveParent;
                                        // with two matches on the walk, the first gets focusState
                                        // and the second gets ActiveParent.
                                        if (focusTargetCount > 1) {
                                            ((V0.e_2) node).W(V0.t_2.ActiveParent);
                                        } else {
                                            ((V0.e_2) node).W(focusState);
                                        }
                                        focusTargets.l(node);
                                    }
                                }
                                node = node.y;
                            }
                        }
                        // The walk continues at layoutNode.u() from that chain's e node, and it
                        // ends once u() returns null.
                        layoutNode = layoutNode.u();
                        P8.e_2 nodeChain;
                        if (layoutNode == null) {
                            nodeChain = null;
                        } else {
                            nodeChain = layoutNode.D2;
                        }
                        node = nodeChain != null ? (p1.t0_2) nodeChain.e : null;
                    }
                    // Whatever elements focusTargets still holds after the walk are set to
                    // Inactive by the same group scan as the null-controller branch.
                    Object[] elements = focusTargets.b;
                    long[] metadata = focusTargets.a;
                    int lastIndex = metadata.length - 2;
                    if (lastIndex >= 0) {
                        int groupIndex = 0;
                        while (true) {
                            long group = metadata[groupIndex];
                            if ((((~group) << 7) & group & (-9187201950435737472L)) != -9187201950435737472L) {
                                int groupSize = 8 - ((~(groupIndex - lastIndex)) >>> 31);
                                for (int slot = 0; slot < groupSize; slot++) {
                                    if ((group & 255) < 128) {
                                        ((V0.e_2) elements[(groupIndex << 3) + slot]).W(V0.t_2.Inactive);
                                    }
                                    group >>= 8;
                                }
                                if (groupSize != 8) {
                                    break;
                                }
                            }
                            if (groupIndex == lastIndex) {
                                break;
                            }
                            groupIndex++;
                        }
                    }
                }
                // This cleanup runs on every path through this case, including the null-controller
                // path, and it always resets f to false.
                invalidator.b.invoke();
                detachSet.b();
                focusTargets.b();
                invalidator.f = false;
                return Unit.INSTANCE;
            case 20:
                V0.k_2 focusTask = (V0.k_2) this.receiver;
                // The task is skipped only when l is set and f is not Inactive; if either
                // condition fails, c is invoked.
                if (focusTask.l != null && focusTask.f.J0() != V0.t_2.Inactive) {
                    return Unit.INSTANCE;
                }
                focusTask.c.invoke();
                return Unit.INSTANCE;
            case 21:
                ((c.y_2) this.receiver).e();
                return Unit.INSTANCE;
            case 22:
                ((c.y_2) this.receiver).e();
                return Unit.INSTANCE;
            case 23:
                WifiDirectController wifiDirectController = (WifiDirectController) this.receiver;
                Collection collection = wifiDirectController.peerNames.values();
                Iterable iterable2 = (Iterable) collection;
                boolean anyUsable = false;
                // Returns true as soon as one peer name maps through peerStore.find to a usable
                // route; an empty peer map, or names with no route or only unusable ones, give
                // false.
                if (!collection.isEmpty()) {
                    Iterator it = iterable2.iterator();
                    while (it.hasNext()) {
                        AuthenticatedRouteState routeState = wifiDirectController.peerStore.find((String) it.next());
                        if (routeState != null && routeState.isUsable()) {
                            anyUsable = true;
                            break;
                        }
                    }
                }
                return Boolean.valueOf(anyUsable);
            case 24:
                AppPreferences appPreferences = (AppPreferences) this.receiver;
                return appPreferences.snapshot();
            case 25:
                MeshNode meshNode = (MeshNode) this.receiver;
                return HexKt.toHex(meshNode.identityBytes);
            case 26:
                IdentityKeys identityKeys = (IdentityKeys) this.receiver;
                return identityKeys.staticPrivateKey();
            case 27:
                View view = (View) this.receiver;
                int sdkInt = Build.VERSION.SDK_INT;
                // On API 30 and up, C.g.i(view) runs before the session lookup; below API 29, or
                // when no session is found, the result is null.
                if (sdkInt >= 30) {
                    C.g.i(view);
                }
                if (sdkInt >= 29) {
                    ContentCaptureSession session = T.a_2.b(view);
                    if (session != null) {
                        return new t1.a_2(session, view);
                    }
                }
                return null;
            case 28:
                q1.u_2 focusView = (q1.u_2) this.receiver;
                // When the view itself or a descendant holds focus, clearFocus() is called on the
                // view; in every other case focus is left alone.
                if (focusView.isFocused() || focusView.hasFocus()) {
                    focusView.clearFocus();
                } else if (focusView.hasFocus()) {
                    View focusedChild = focusView.findFocus();
                    if (focusedChild != null) {
                        focusedChild.clearFocus();
                    }
                    focusView.clearFocus();
                }
                return Unit.INSTANCE;
            default:
                q1.u_2 focusView2 = (q1.u_2) this.receiver;
                // This branch is reached for any opcode outside 0 to 28.
                return focusView2.w();
        }
    }

    /**
     * The action must be 3 to 10, because the stored opcode selects the invoke() branch and those
     * are the branches that cast to PeerSession; any value not named here, 3 included, is labelled
     * toggleMicrophone.
     */
    public ReceiverAction(PeerSession peerSession, int action) {
        super(0, 0, PeerSession.class, peerSession, action == 5 ? "toggleVideo" : action == 6 ? "switchCamera" : action == 4 ? "toggleSpeaker" : action == 7 ? "dismissEnded" : action == 8 ? "answer" : action == 9 ? "decline" : action == 10 ? "hangUp" : "toggleMicrophone", action == 5 ? "toggleVideo()V" : action == 6 ? "switchCamera()V" : action == 4 ? "toggleSpeaker()V" : action == 7 ? "dismissEnded()V" : action == 8 ? "answer()V" : action == 9 ? "decline()V" : action == 10 ? "hangUp()V" : "toggleMicrophone()V");
        this.opcode = action;
    }
}
