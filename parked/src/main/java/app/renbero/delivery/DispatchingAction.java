/*
 * Bundles many unrelated zero-argument actions behind one Function0, choosing the body by the kind
 * passed to the constructor and casting the stored target to whatever that body needs. Bodies
 * cover resetting a person delivery journal, finishing a browser link by sending an enrollment and
 * then circle control messages, reading and idle-checking LAN sessions, loading the call journal
 * master key, and several small factories and teardown calls. The LAN read loop stamps each
 * session's last read time, and the idle watchdog compares against that time and checks the
 * session's closed flag. Any throwable, checked or not, leaves invoke unchanged through rethrow.
 */
package app.renbero.delivery;

import E0.e0_2;

import O0.s_2;

import O5.l4_2;

import P5.E7_2;

import W6.G_2;

import android.view.ViewParent;

import androidx.lifecycle.Q_2;
import androidx.lifecycle.b0_2;

import app.renbero.RenbeRoApp;
import app.renbero.crypto.IdentityKeys;
import app.renbero.protocol.HexKt;
import app.renbero.shared.delivery.PersonDeliveryJournalHealth;
import app.renbero.shared.lan.LanFailureStage;
import app.renbero.shared.online.BrowserNativeApplicationKind;

import app.browser.BrowserNativeSignals;
import app.browser.Grant;
import app.browser.RendezvousEnvelope;
import app.browser.RendezvousRequest;

import cache.Cache;

import call.CallJournalKeys;
import app.call.CallUiState;
import call.CallUiStateHolder;

import app.renbero.chat.Destination;

import app.circle.CircleId;

import common.AppDependencies;
import common.StringBuilders;

import app.renbero.dedup.RecordJournal;
import app.renbero.dedup.SecureBlobStore;
import app.renbero.dedup.SessionFactoryHolder;

import f7.I_2;

import app.renbero.lan.LanFailureException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Stream;

import journal.JournalFile;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import app.renbero.lan2.LanPeerManager;
import app.renbero.lan2.LanSession;

import app.renbero.delivery2.ByteToStringMapper;

import notification.NotificationStore;

import app.signaling.BrowserLinkManager;
import app.signaling.BrowserLinkState;
import app.signaling.DeferredAction;
import app.signaling.NativeSignalSession;
import signaling.PeerSession;

import app.renbero.speech.VoiceRecordingSession;

import t6.l_2;

import dallavex.DeviceCertBody;

import galrabex.CircleKeyCodec;

/**
 * Each instance is fixed to one branch for its whole life, and nothing checks the target's type up
 * front, so a mismatch surfaces as a ClassCastException only when invoke runs.
 */
public final class DispatchingAction implements Function0 {
    /**
     * Selects the switch branch in invoke; 0 to 17 have their own cases, and every other value,
     * negative ones included, runs the default peer teardown.
     */
    public final int kind;
    /**
     * Receiver for the chosen branch, cast inside invoke to that branch's own type.
     */
    public final Object target;

    public DispatchingAction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        // The outer catch routes every throwable, including an IOException that Files.list may
        // raise in case 12, through rethrow so it escapes invoke unwrapped.
        try {
            switch (this.kind) {
                case 0:
                    // Empties every journal segment, then rewrites the journal header.
                    DeliveryLedger deliveryLedger = (DeliveryLedger) this.target;
                    // A null segment holder means there are no segment files to empty, which is
                    // accepted only when lastSegmentIndex is 0; otherwise the reset returns false.
                    SessionFactoryHolder sessionFactoryHolder = (SessionFactoryHolder) deliveryLedger.segments;
                    if (sessionFactoryHolder != null) {
                        int lastIndex = deliveryLedger.lastSegmentIndex;
                        if (lastIndex >= 0) {
                            // Segments are visited from 0 through lastIndex inclusive, so a
                            // lastIndex of 2 empties segments 0, 1 and 2, while a negative
                            // lastIndex skips the loop entirely.
                            int index = 0;
                            while (true) {
                                JournalFile segment = (JournalFile) sessionFactoryHolder.invoke(index);
                                // A missing segment or a failed write stops at once, marking the
                                // journal unhealthy and leaving the in-memory maps and segment
                                // index untouched.
                                if (segment == null || !segment.replaceContent("")) {
                                    deliveryLedger.health = PersonDeliveryJournalHealth.CORRUPT_OR_UNAVAILABLE;
                                    return false;
                                }
                                if (index == lastIndex) {
                                    break;
                                }
                                index++;
                            }
                        }
                    } else if (deliveryLedger.lastSegmentIndex != 0) {
                        // This early return leaves health unchanged, unlike the write failures
                        // around it.
                        return false;
                    }
                    // The header is written only after every segment has been emptied, and the
                    // in-memory state is cleared only after this header write succeeds.
                    if (!((JournalFile) deliveryLedger.journalFile).replaceContent("person-delivery-journal-v1\n")) {
                        deliveryLedger.health = PersonDeliveryJournalHealth.CORRUPT_OR_UNAVAILABLE;
                        return false;
                    }
                    deliveryLedger.entries.clear();
                    ((LinkedHashMap) deliveryLedger.ledgerByKey).clear();
                    ((LinkedHashMap) deliveryLedger.ledgerByLogicalId).clear();
                    ((LinkedHashMap) deliveryLedger.attemptsByKey).clear();
                    // Back to a single segment at index 0 and a healthy state, matching the
                    // freshly written header.
                    deliveryLedger.lastSegmentIndex = 0;
                    deliveryLedger.health = PersonDeliveryJournalHealth.HEALTHY;
                    return true;
                case 1:
                    AppDependencies appDependencies = (AppDependencies) this.target;
                    // The finally block runs onComplete whether the wrapped action returns or
                    // throws; a throw still propagates after onComplete has run.
                    try {
                        ((DispatchingAction) appDependencies.action).invoke();
                        return Unit.INSTANCE;
                    } finally {
                        ((DeferredAction) appDependencies.onComplete).invoke();
                    }
                case 2:
                    // Hands back the stored target itself, typed as a ViewParent.
                    return (ViewParent) this.target;
                case 3:
                    // Each call builds a new s_2 filled from a one-element array that holds only
                    // this destination.
                    Destination[] destinations = {(Destination) this.target};
                    s_2 items = new s_2();
                    items.addAll(l_2.C(destinations));
                    return items;
                case 4:
                    // Each call wraps the notification store's journal in a new SecureBlobStore
                    // with its own new Cache(4), so stores from separate calls share the journal
                    // but not a cache.
                    return new SecureBlobStore((RecordJournal) ((NotificationStore) this.target).journal, new Cache(4));
                case 5:
                    // Sends the device enrollment first, then every circle control message.
                    BrowserLinkManager browserLinkManager = (BrowserLinkManager) this.target;
                    // Nothing happens unless both a pending route and a current generation exist;
                    // the generation read here tags every send and every failSession call below.
                    RendezvousRequest rendezvousRequest = browserLinkManager.lastRoute;
                    if (rendezvousRequest != null) {
                        G_2 mutableState = browserLinkManager.stateFlow;
                        Long generation = ((BrowserLinkState) mutableState.getValue()).generation;
                        if (generation != null) {
                            long longValue = generation.longValue();
                            // A null grant from retryPolicy ends the session with a failure
                            // message, while a non-null grant goes on to key validation.
                            Grant grant = (Grant) browserLinkManager.retryPolicy.invoke(rendezvousRequest);
                            if (grant != null) {
                                DeviceCertBody deviceCertBody = grant.certificate;
                                byte[] prefix = BrowserNativeSignals.PREFIX;
                                byte[] publicKey = grant.rootSigningPublicKey;
                                // The root signing key must be exactly 32 bytes with at least one
                                // non-zero byte, since OR-ing all bytes yields 0 only when each
                                // byte is 0; any other key falls through to the
                                // IllegalArgumentException below instead of a session failure.
                                if (publicKey.length == 32) {
                                    int length = publicKey.length;
                                    int combinedBits = 0;
                                    for (int index = 0; index < length; index++) {
                                        combinedBits |= publicKey[index];
                                    }
                                    if (combinedBits != 0) {
                                        byte[] encodedCertificate = CircleKeyCodec.encode(deviceCertBody);
                                        // Fixed-size enrollment buffer; the prefix, public key and
                                        // encoded certificate are passed to l_2.i with offsets 0,
                                        // 8 and 40, and bytes 4 and 5 are set to 1 and 2 directly.
                                        byte[] enrollment = new byte[239];
                                        l_2.i(0, 0, 0, 14, prefix, enrollment);
                                        enrollment[4] = 1;
                                        enrollment[5] = 2;
                                        l_2.i(8, 0, 0, 12, publicKey, enrollment);
                                        l_2.i(40, 0, 0, 12, encodedCertificate, enrollment);
                                        NativeSignalSession nativeSignalSession = browserLinkManager.activeSession;
                                        // A missing active session counts as a failed send, and
                                        // the buffer goes to l_2.o whether or not the send
                                        // succeeded.
                                        boolean enrollmentSent = nativeSignalSession != null && nativeSignalSession.sendApplication(longValue, new RendezvousEnvelope(BrowserNativeApplicationKind.DEVICE_ENROLLMENT, enrollment));
                                        l_2.o(enrollment);
                                        // On a failed enrollment send the method returns quietly,
                                        // keeping lastRoute and calling no failSession.
                                        if (!enrollmentSent) {
                                            return Unit.INSTANCE;
                                        }
                                        // A null list from authPolicy fails the session, while an
                                        // empty list skips the loop and goes straight to the
                                        // success state.
                                        List list = (List) browserLinkManager.authPolicy.invoke(grant);
                                        if (list == null) {
                                            browserLinkManager.failSession(longValue, "\u0414\u043e\u0441\u0442\u0443\u043f \u0440\u0430\u0437\u0440\u0435\u0448\u0451\u043d, \u043d\u043e \u0433\u0440\u0443\u043f\u043f\u044b \u043f\u043e\u043a\u0430 \u043d\u0435 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0438\u043b\u0438\u0441\u044c. \u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0435\u0449\u0451 \u0440\u0430\u0437.");
                                            return Unit.INSTANCE;
                                        }
                                        // Messages go out in list order over whichever session is
                                        // active at each step; the first failed send returns
                                        // without clearing lastRoute, so the remaining messages
                                        // are not sent.
                                        for (Object item : list) {
                                            byte[] controlMessage = (byte[]) item;
                                            NativeSignalSession controlSession = browserLinkManager.activeSession;
                                            boolean controlSent = controlSession != null && controlSession.sendApplication(longValue, new RendezvousEnvelope(BrowserNativeApplicationKind.CIRCLE_CONTROL, controlMessage));
                                            l_2.o(controlMessage);
                                            if (!controlSent) {
                                                return Unit.INSTANCE;
                                            }
                                        }
                                        // Only after every send succeeds is the route cleared and
                                        // the state updated with the device key as hex.
                                        String hex = HexKt.toHex(deviceCertBody.deviceKey.toBytes());
                                        browserLinkManager.lastRoute = null;
                                        // The status text carries list.size() / 2 with integer
                                        // division, so six control messages give 3 and five give
                                        // 2.
                                        mutableState.i(null, BrowserLinkState.copy$default((BrowserLinkState) mutableState.getValue(), null, null, null, null, null, null, null, null, null, false, false, StringBuilders.concat(list.size() / 2, "\u0414\u043e\u0441\u0442\u0443\u043f \u0434\u043b\u044f \u0431\u0440\u0430\u0443\u0437\u0435\u0440\u0430 \u0433\u043e\u0442\u043e\u0432. \u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u043e \u0433\u0440\u0443\u043f\u043f: ", "."), false, hex, 2047));
                                        return Unit.INSTANCE;
                                    }
                                }
                                // Reached for a key of the wrong length or one whose bytes are all
                                // 0; it leaves invoke through rethrow.
                                throw new IllegalArgumentException("invalid browser device public key");
                            }
                            browserLinkManager.failSession(longValue, "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0440\u0430\u0437\u0440\u0435\u0448\u0438\u0442\u044c \u0434\u043e\u0441\u0442\u0443\u043f \u044d\u0442\u043e\u043c\u0443 \u0431\u0440\u0430\u0443\u0437\u0435\u0440\u0443.");
                        }
                    }
                    // Also reached when there is no pending route or no generation, leaving the
                    // link state untouched.
                    return Unit.INSTANCE;
                case 6:
                    ((e0_2) this.target).h(0.0f);
                    return Unit.INSTANCE;
                case 7:
                    return Q_2.g((b0_2) this.target);
                case 8:
                    c4.e_2 component = (c4.e_2) this.target;
                    component.f().a(new c4.b_2(component, 0));
                    return Unit.INSTANCE;
                case 9:
                    d7.f_2 descriptor = (d7.f_2) this.target;
                    return I_2.c(descriptor, descriptor.i);
                case 10:
                    // Builds a descriptor named kotlin.Unit with an empty element array; the
                    // guards throw with the shown messages when the name is blank or when the kind
                    // equals d7.h_2.b.
                    d7.e_2[] elementDescriptors = new d7.e_2[0];
                    d7.h_2 structureKind = d7.h_2.e;
                    if (Q6.l_2.H("kotlin.Unit")) {
                        throw new IllegalArgumentException("Blank serial names are prohibited");
                    }
                    if (!structureKind.equals(d7.h_2.b)) {
                        d7.a_2 builder = new d7.a_2("kotlin.Unit");
                        return new d7.f_2("kotlin.Unit", structureKind, builder.b.size(), l_2.C(elementDescriptors), builder);
                    }
                    throw new IllegalArgumentException("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead");
                case 11:
                    int initMarker = RenbeRoApp.V2;
                    // Yields the active call's peer id as hex, or null when no call is active.
                    Object value = ((G_2) ((CallUiStateHolder) this.target).uiStore.state).getValue();
                    // An inactive call is treated the same as no call, so callers get null instead
                    // of a peer id from an ended call.
                    if (!((CallUiState) value).isCallActive()) {
                        value = null;
                    }
                    CallUiState callUiState = (CallUiState) value;
                    if (callUiState != null) {
                        return callUiState.peerIdHex;
                    }
                    return null;
                case 12:
                    // Refuses to create a new master key while journal files from an older key still exist.
                    CallJournalKeys callJournalKeys = (CallJournalKeys) this.target;
                    // An existing alias skips the directory scan and goes straight to loadKey.
                    if (!callJournalKeys.keyStore.containsAlias("app.renbero.call-journal.master.v1")) {
                        Path path = callJournalKeys.root;
                        // Files.list throws if root is missing or unreadable, and that exception
                        // leaves invoke through rethrow.
                        Stream<Path> list = Files.list(path);
                        boolean anyMatch;
                        try {
                            ByteToStringMapper byteToStringMapper = new ByteToStringMapper(17);
                            // anyMatch stops at the first entry the predicate accepts, so one
                            // matching file is enough to refuse.
                            anyMatch = list.anyMatch(new e2.d_2(byteToStringMapper, 5));
                        } catch (Throwable th) {
                            // The stream goes to l4_2.a on both paths, with the throwable when the
                            // scan throws and with null otherwise, before the result is checked.
                            l4_2.a(list, th);
                            throw th;
                        }
                        l4_2.a(list, null);
                        if (anyMatch) {
                            throw new IllegalStateException("call journal master key missing");
                        }
                    }
                    // Reached when the alias already exists or when no entry in root matched.
                    return callJournalKeys.loadKey("app.renbero.call-journal.master.v1");
                case 13:
                    // Each call builds a new CircleId from the identity's root id.
                    return new CircleId(((IdentityKeys) this.target).rootIdentityId());
                case 14:
                    LanSession lanSession = (LanSession) this.target;
                    try {
                        // Loops until another thread sets closed; each frame is fully handled on
                        // this thread before the next read starts.
                        while (!lanSession.closed.get()) {
                            // Resetting the stage before each read makes a read error report READ
                            // even if handling the previous frame changed the stage; an error
                            // inside handleFrame reports whatever stage is current at that moment.
                            lanSession.failureStage = LanFailureStage.READ;
                            byte[] frame = lanSession.connection.readFrame();
                            // Stamped after the read returns and before handling; the watchdog in
                            // case 15 measures idleness against this time.
                            lanSession.lastReadAtMillis = System.currentTimeMillis();
                            lanSession.handleFrame(frame);
                        }
                    } catch (Exception error) {
                        // An exception raised after closed is set is taken as the normal result of
                        // shutting down and is not reported.
                        if (!lanSession.closed.get()) {
                            lanSession.eventSink.onFailure(lanSession, new LanFailureException(lanSession.failureStage, error));
                        }
                    }
                    return Unit.INSTANCE;
                case 15:
                    LanPeerManager lanPeerManager = (LanPeerManager) this.target;
                    while (lanPeerManager.running.get()) {
                        Object sleepResult;
                        try {
                            // Sessions are checked only once per 60-second sleep, so a silent
                            // session can stay open up to about eleven minutes before it is
                            // closed.
                            Thread.sleep(60000L);
                            sleepResult = Unit.INSTANCE;
                        } catch (Throwable sleepError) {
                            sleepResult = E7_2.a(sleepError);
                        }
                        // An interrupted sleep stops the idle watchdog.
                        if (s6.k_2.a(sleepResult) != null) {
                            break;
                        }
                        long currentTimeMillis = System.currentTimeMillis();
                        Collection sessionValues = lanPeerManager.sessions.values();
                        // Iterates what t6.m_2.Z returns for the session values, checking each
                        // session against the single timestamp taken above.
                        for (LanSession idleSession : (List<LanSession>) t6.m_2.Z((Iterable) sessionValues)) {
                            long idleMillis = currentTimeMillis - idleSession.lastReadAtMillis;
                            // Already-closed sessions are skipped; with a last read at 10000 ms
                            // and now at 610000 ms, idleMillis is 600000 and the session is
                            // closed, while now at 609999 ms gives 599999 and keeps it.
                            if (!idleSession.closed.get() && idleMillis >= 600000) {
                                lanPeerManager.log("LAN: соединение молчит слишком долго — переподключаемся");
                                try {
                                    // A failing close goes to E7_2.a and the loop moves on to the
                                    // next session.
                                    idleSession.close();
                                } catch (Throwable closeError) {
                                    E7_2.a(closeError);
                                }
                            }
                        }
                    }
                    // Reached once running turns false or a sleep is interrupted.
                    return Unit.INSTANCE;
                case 16:
                    ((VoiceRecordingSession) this.target).stop();
                    return Unit.INSTANCE;
                case 17:
                    return I6.m_2.g((Object[]) this.target);
                default:
                    PeerSession peerSession = (PeerSession) this.target;
                    // Close runs before dispose; if close throws, dispose is skipped and the
                    // exception leaves through rethrow.
                    peerSession.peerConnection.close();
                    peerSession.peerConnection.dispose();
                    return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The generic throw lets a checked exception leave invoke, which declares none, without
     * wrapping it, because T is inferred as an unchecked type at the call site; it never returns
     * normally, and the RuntimeException return type only lets callers write throw rethrow(...) so
     * the branch visibly ends.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
