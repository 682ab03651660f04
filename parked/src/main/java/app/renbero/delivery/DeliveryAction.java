/*
 * Wraps a set of captured values in a no-argument Function0 whose invoke runs one of nine branches
 * chosen by caseId. Every constructor fills the same six generic slots (owner plus firstArg to
 * fifthArg), but each uses its own mapping, so which slot a branch reads depends on the
 * constructor that built it. Branch 0 decides whether a delivery attempt for a person can be
 * planned in a DeliveryLedger, and it records a new PLANNED attempt event when one is needed; it
 * returns the outcome as a Boolean. The other branches act on app and screen state and return
 * Unit: approving a trust request, loading account settings, clearing a draft, toggling message
 * pins, finishing onboarding, loading an incoming transfer, and releasing held resources. Any
 * throwable from a branch reaches the caller unchanged.
 */
package app.renbero.delivery;

import E0.Z_2;

import I6.m_2;

import O0.s_2;

import app.galrabex.AttemptSelector;

import app.renbero.dedup.TrustRequestRecord;

import app.renbero.internal.MeshServiceController;

import app.renbero.chat.DmChat;
import navigation.Permissions;

import app.chat.ChatMessage;
import app.chat.ResolvedChatMessage;

import T6.A_2;

import app.renbero.ui.AccountScreenKt;
import app.renbero.ui.ClosableResource;
import app.renbero.ui.LoadSettingsCoroutine;
import app.renbero.ui.OnboardingScreen;
import app.renbero.ui.SecureMediaBuffer;
import app.renbero.ui.SessionStateLoader;

import app.renbero.sync.AccountApi;
import app.renbero.sync.AndroidAccountStatus;

import app.renbero.transfer.IncomingTransferSummary;

import app.renbero.RenbeRoApp;
import app.renbero.mesh.MeshForegroundService;
import app.renbero.mesh.MeshNode;
import app.renbero.shared.chat.ChatActionKind;
import app.renbero.shared.delivery.PersonDeliveryAttemptStatus;
import app.renbero.shared.delivery.PersonDeliveryJournalHealth;
import app.renbero.shared.delivery.PersonDeliveryKind;
import app.renbero.shared.delivery.PersonDeliveryLedgerStatus;
import app.renbero.shared.delivery.PersonDeliveryRoute;
import app.renbero.ui.screens.PeerScreenKt;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import t6.t_2;
import t6.v_2;

// One of several deferred actions, chosen by caseId, with its captured values kept in generic slots.
public final class DeliveryAction
    implements Function0 {
    /**
     * What owner holds depends on caseId. It is the DeliveryLedger in case 0, the app in case 1, a
     * message that is only tested for null in case 3, the message list in case 4, a function run
     * first in case 5, a Context in case 6, the value passed to A_2.t in cases 2 and 7, and the
     * resource slot in the default branch.
     */
    public final Object owner;
    public final Object firstArg;
    /**
     * Selects the branch in invoke. The ledger constructor fixes it at 0 and the list constructor
     * at 4; the other constructors take it from the caller. Any value other than 0 to 7 runs the
     * default reset branch.
     */
    public final int caseId;

    public final Object thirdArg;
    public final Object fourthArg;
    public final Object fifthArg;
    public final Object secondArg;


    /**
     * Builds case 0 with the slots in parameter order: personKey in firstArg, kind in secondArg,
     * logical id in thirdArg, device id in fourthArg and route in fifthArg.
     */
    public DeliveryAction(DeliveryLedger ledger,
                          String personKey,
                          PersonDeliveryKind kind,
                          String logicalIdHex,
                          String deviceIdHex,
                          PersonDeliveryRoute route) {
        this.caseId = 0;
        this.owner = ledger;
        this.firstArg = personKey;
        this.secondArg = kind;
        this.thirdArg = logicalIdHex;
        this.fourthArg = deviceIdHex;
        this.fifthArg = route;
    }
    /**
     * Parameter order differs from slot order here: app goes to thirdArg, chatId to firstArg and
     * state to fifthArg. A branch must therefore be matched to the slot, not to the parameter
     * position.
     */
    public DeliveryAction(Object owner, RenbeRoApp app, String chatId, Object fourthArg, Object secondArg, Z_2 state, int caseId) {
        this.caseId = caseId;
        this.owner = owner;
        this.thirdArg = app;
        this.firstArg = chatId;
        this.fourthArg = fourthArg;
        this.secondArg = secondArg;
        this.fifthArg = state;
    }

    /**
     * Stores firstState in firstArg and secondState in thirdArg; the remaining values keep the
     * slot of the same name.
     */
    public DeliveryAction(Object owner,
                          Z_2 firstState,
                          Z_2 secondState,
                          Object fourthArg,
                          Object secondArg,
                          Object fifthArg,
                          int caseId) {
        this.caseId = caseId;
        this.owner = owner;
        this.firstArg = firstState;
        this.thirdArg = secondState;
        this.fourthArg = fourthArg;
        this.secondArg = secondArg;
        this.fifthArg = fifthArg;
    }

    /**
     * Each value lands in the slot of the same name, and the caller picks caseId.
     */
    public DeliveryAction(Object owner,
                          Object thirdArg,
                          Object fourthArg,
                          String firstArg,
                          Object secondArg,
                          Object fifthArg,
                          int caseId) {
        this.caseId = caseId;
        this.owner = owner;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.fifthArg = fifthArg;
    }

    /**
     * Builds case 4. Owner takes the message list, thirdArg the expanded state, fourthArg the
     * resolved messages keyed by message id, and secondArg the app. FirstArg takes the chatId, and
     * fifthArg the state that receives the ids that failed.
     */
    public DeliveryAction(ArrayList arrayList, Z_2 expandedState, Map resolvedMessages, RenbeRoApp app, String chatId, Z_2 failedState) {
        this.caseId = 4;
        this.owner = arrayList;
        this.thirdArg = expandedState;
        this.fourthArg = resolvedMessages;
        this.secondArg = app;
        this.firstArg = chatId;
        this.fifthArg = failedState;
    }
    /**
     * Case 0 returns a boxed Boolean; every other branch returns Unit once it has acted on its
     * slots.
     */
    @Override
    public final Object invoke() {
        try {
            // Case 0 sets this only when the chosen attempt may be reused.
            PersonDeliveryAttempt reusableAttempt = null;
            int interrupted = 0;
            Unit unit = Unit.INSTANCE;
            switch (this.caseId) {
                case 0:
                    {
                        DeliveryLedger ledger = (DeliveryLedger) this.owner;
                        boolean accepted;
                        // No attempt is planned unless the journal is HEALTHY; any other health
                        // falls through to false.
                        if ((PersonDeliveryJournalHealth) ledger.journalHealth == PersonDeliveryJournalHealth.HEALTHY) {
                            PersonDeliveryKind kind = (PersonDeliveryKind) this.secondArg;
                            // If normalizeLogicalId returns null for this kind and id, the result
                            // is false.
                            String logicalId = DeliveryLedger.normalizeLogicalId(kind, (String) this.thirdArg);
                            if (logicalId != null) {
                                // The lookup key is the (kind, logicalId) pair. An entry there
                                // that is already ACKNOWLEDGED means nothing more is planned.
                                PersonDeliveryLedgerState existing = (PersonDeliveryLedgerState) ((LinkedHashMap) ledger.states).get(new Pair(kind, logicalId));
                                PersonDeliveryLedgerStatus existingStatus = existing != null ? existing.status : null;
                                PersonDeliveryLedgerStatus acknowledged = PersonDeliveryLedgerStatus.ACKNOWLEDGED;
                                if (existingStatus != acknowledged) {
                                    List candidates = ledger.statesFor(kind, logicalId);
                                    PersonDeliveryLedgerState current = AttemptSelector.selectCurrent(candidates);
                                    // If prior states exist but AttemptSelector picks none as
                                    // current, the request is refused. With no prior states at
                                    // all, a first attempt may be planned and current stays null.
                                    if (candidates.isEmpty() || current != null) {
                                        String personKey = (String) this.firstArg;
                                        if (current != null) {
                                            // The current state's personKey must equal the given
                                            // key lowercased with Locale.ROOT, or the result is
                                            // false.
                                            String lowerKey = personKey.toLowerCase(Locale.ROOT);
                                            m_2.d(lowerKey, "toLowerCase(...)");
                                            if (!current.personKey.equals(lowerKey)) {
                                                return false;
                                            }
                                        }
                                        // An ACKNOWLEDGED current state ends in false; when there
                                        // is no current state, this check passes.
                                        if ((current != null ? current.status : null) != acknowledged) {
                                            // If normalizeDeviceId returns null, the result is
                                            // false.
                                            String deviceId = DeliveryLedger.normalizeDeviceId((String) this.fourthArg);
                                            if (deviceId != null) {
                                                if (current != null) {
                                                    // This attempt is taken from current.attempts. When
                                                    // there is none, or its status is anything other
                                                    // than PLANNED or ACCEPTED, a new attempt is
                                                    // recorded instead.
                                                    PersonDeliveryAttempt lastAttempt = (PersonDeliveryAttempt) t6.m_2.K(current.attempts);
                                                    if (lastAttempt != null) {
                                                        PersonDeliveryAttemptStatus lastStatus = lastAttempt.status;
                                                        // Only a planned or accepted attempt can be reused.
                                                        if (lastStatus == PersonDeliveryAttemptStatus.PLANNED || lastStatus == PersonDeliveryAttemptStatus.ACCEPTED) {
                                                            reusableAttempt = lastAttempt;
                                                        }
                                                    }
                                                }
                                                PersonDeliveryRoute route = (PersonDeliveryRoute) this.fifthArg;
                                                // With nothing to reuse, a new attempt is planned at
                                                // current.nextAttemptIndex, or at 0 when there is no
                                                // current state or it has no next index. The
                                                // revision always starts at 0. For example,
                                                // nextAttemptIndex 2 yields an event with
                                                // attemptIndex 2, revision 0 and status PLANNED, and
                                                // the result of record is returned.
                                                if (reusableAttempt == null) {
                                                    Integer nextIndex;
                                                    int attemptIndex;
                                                    if (current != null && (nextIndex = current.nextAttemptIndex) != null) {
                                                        attemptIndex = nextIndex;
                                                    } else {
                                                        attemptIndex = 0;
                                                    }
                                                    accepted = ledger.record(new PersonDeliveryAttemptEvent(personKey, kind, logicalId, attemptIndex, 0, deviceId, route, PersonDeliveryAttemptStatus.PLANNED),
                                                            t_2.c);
                                                    return accepted;
                                                }
                                                // A reusable attempt is confirmed only when it
                                                // targets the same device and route. On a mismatch
                                                // nothing is recorded, and control falls through to
                                                // false.
                                                if (reusableAttempt.deviceIdHex.equals(deviceId) && reusableAttempt.route == route) {
                                                    return true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        accepted = false;
                        return accepted;
                    }
                case 1:
                    {
                        MeshNode meshNode = ((RenbeRoApp) this.owner).meshNode();
                        TrustRequestRecord request = (TrustRequestRecord) this.thirdArg;
                        // UI state changes only when approval succeeds. On success secondArg is
                        // cleared, the request hex is added to fourthArg and a DmChat for chatId
                        // is added to fifthArg; on failure nothing changes.
                        if (MeshNode.approveTrustRequest(meshNode, request.requestHex(), request.request.senderKey)) {
                            ((Z_2) this.secondArg).setValue(null);
                            String requestHex = request.requestHex();
                            ((s_2) this.fourthArg).add(requestHex);
                            String chatId = (String) this.firstArg;
                            DmChat chat = new DmChat(chatId);
                            ((s_2) this.fifthArg).add(chat);
                        }
                        return unit;
                    }
                case 2:
                    {
                        String accountId = ((AndroidAccountStatus) ((Z_2) this.firstArg).getValue()).accountId;
                        // Without an account id, nothing is loaded.
                        if (accountId != null) {
                            Z_2 loadingState = (Z_2) this.thirdArg;
                            // When readEnabled(loadingState) is true, nothing starts. Otherwise
                            // loadingState is set TRUE before the coroutine, which also receives
                            // loadingState and resultState, is handed to A_2.t with owner.
                            if (!AccountScreenKt.readEnabled(loadingState)) {
                                loadingState.setValue(Boolean.TRUE);
                                RenbeRoApp app = (RenbeRoApp) this.secondArg;
                                Z_2 resultState = (Z_2) this.fifthArg;
                                AccountApi api = (AccountApi) this.fourthArg;
                                LoadSettingsCoroutine coroutine = new LoadSettingsCoroutine(api, accountId, app, resultState, loadingState, null);
                                A_2.t((T6.y_2) this.owner, null, coroutine, 3);
                            }
                        }
                        return unit;
                    }
                case 3:
                    ((Z_2) this.fourthArg).setValue(null);
                    ((Z_2) this.secondArg).setValue(null);
                    // The owner is only tested for null. When it is present, both the text in
                    // fifthArg and the stored draft for chatId are emptied; otherwise only the two
                    // cleared slots change.
                    if ((ChatMessage) this.owner != null) {
                        ((Z_2) this.fifthArg).setValue("");
                        ((RenbeRoApp) this.thirdArg).draftStore().save((String) this.firstArg, "");
                    }
                    return unit;
                case 4:
                    {
                        // The expanded state is closed before any sends, whatever their outcome.
                        PeerScreenKt.setExpanded((Z_2) this.thirdArg, false);
                        // Ids of messages whose pin toggle could not be sent.
                        Collection failed = new LinkedHashSet<>();
                        ArrayList messages = (ArrayList) this.owner;
                        int size = messages.size();
                        int index = 0;
                        // Every message in the list is handled. A failure does not stop the loop,
                        // and afterwards the collected set is stored in fifthArg, which is empty
                        // when every send succeeded.
                        while (index < size) {
                            Object item = messages.get(index);
                            index++;
                            ChatMessage message = (ChatMessage) item;
                            byte[] messageId = PeerScreenKt.parseKeyBytes(message.messageIdHex);
                            Map resolvedMessages = (Map) this.fourthArg;
                            String id = message.id;
                            ResolvedChatMessage resolved = (ResolvedChatMessage) resolvedMessages.get(id);
                            // A message with no resolved entry counts as unpinned.
                            int pinned = resolved != null && resolved.pinned ? 1 : 0;
                            if (messageId != null) {
                                ChatActionKind kind = ChatActionKind.PIN_STATE;
                                // The payload asks for the opposite pin state: a pinned message
                                // (1) sends {0}, and an unpinned one (0) sends {1}.
                                byte[] payload = {(byte) (pinned ^ 1)};
                                if (((RenbeRoApp) this.secondArg).sendChatAction((String) this.firstArg, messageId, kind, payload)) {
                                    continue;
                                }
                            }
                            // Reached when the hex id can't be parsed or sendChatAction returns
                            // false. The set stores message.id, not the hex id, and the
                            // LinkedHashSet keeps insertion order and drops repeats.
                            failed.add(id);
                        }
                        ((Z_2) this.fifthArg).setValue(failed);
                        return unit;
                    }
                case 5:
                    {
                        ((Function0) this.owner).invoke();
                        // The owner function has already run at this point, whether or not the id
                        // parses or the send succeeds.
                        byte[] messageId = PeerScreenKt.parseKeyBytes(((ChatMessage) this.thirdArg).messageIdHex);
                        if (messageId != null) {
                            ChatActionKind kind = ChatActionKind.PIN_STATE;
                            ResolvedChatMessage resolved = (ResolvedChatMessage) this.secondArg;
                            // The pin state is flipped as in case 4; a missing resolved message
                            // counts as unpinned, so 1 is sent.
                            byte pinState = (byte) ((resolved != null && resolved.pinned ? 1 : 0) ^ 1);
                            byte[] payload = {pinState};
                            // FifthArg is set to v_2.c only when the send succeeds; a failed send
                            // leaves it unchanged.
                            if (((RenbeRoApp) this.fourthArg).sendChatAction((String) this.firstArg, messageId, kind, payload)) {
                                ((Z_2) this.fifthArg).setValue(v_2.c);
                            }
                        }
                        return unit;
                    }
                case 6:
                    {
                        Context context = (Context) this.owner;
                        // Onboarding completes only when all permissions are held. Otherwise the
                        // required permissions are passed to secondArg's a, and nothing else
                        // happens.
                        if (Permissions.hasAllPermissions(context)) {
                            // The mesh service starts only when Bluetooth permissions are also
                            // present; onboarding proceeds either way, using the name read from
                            // fifthArg.
                            if (Permissions.hasBluetoothPermissions(context)) {
                                int serviceState = MeshForegroundService.state;
                                MeshServiceController.startMeshService(context);
                            }
                            String name = (String) ((Z_2) this.fifthArg).getValue();
                            OnboardingScreen.completeOnboarding((RenbeRoApp) this.thirdArg, name, (String) this.firstArg, (Function0) this.fourthArg);
                        } else {
                            String[] requiredPermissions = Permissions.requiredPermissions();
                            ((d.i) this.secondArg).a(requiredPermissions);
                        }
                        return unit;
                    }
                case 7:
                    {
                        Z_2 transferState = (Z_2) this.firstArg;
                        IncomingTransferSummary summary = (IncomingTransferSummary) transferState.getValue();
                        // Nothing happens unless a transfer summary is present.
                        if (summary != null) {
                            Z_2 bufferState = (Z_2) this.thirdArg;
                            SecureMediaBuffer buffer = (SecureMediaBuffer) bufferState.getValue();
                            if (buffer != null) {
                                // The previous buffer is closed and its slot cleared before the
                                // new load starts, so the old buffer is not left open beside the
                                // new one.
                                buffer.close();
                            }
                            bufferState.setValue(null);
                            Z_2 loadingState = (Z_2) this.fourthArg;
                            // Loading is set and the error cleared before the loader, which
                            // receives all four states and the file id, is handed to A_2.t with
                            // owner.
                            loadingState.setValue(Boolean.TRUE);
                            Z_2 errorState = (Z_2) this.secondArg;
                            errorState.setValue(null);
                            RenbeRoApp app = (RenbeRoApp) this.fifthArg;
                            String fileId = summary.fileId;
                            SessionStateLoader loader = new SessionStateLoader(fileId, app, transferState, bufferState, errorState, loadingState, null);
                            A_2.t((T6.y_2) this.owner, null, loader, 3);
                        }
                        return unit;
                    }
                default:
                    {
                        // Every caseId other than 0 to 7 lands here and resets everything. It
                        // releases the resource held in owner and closes the buffer in firstArg.
                        // It then sets thirdArg to FALSE and clears the remaining slots.
                        Z_2 resourceState = (Z_2) this.owner;
                        AutoCloseable resource = (ClosableResource) resourceState.getValue();
                        // A held resource is closed before its slot is cleared; an empty slot is
                        // simply cleared.
                        if (resource != null) {
                            if (resource instanceof AutoCloseable) {
                                resource.close();
                            } else if (resource instanceof ExecutorService) {
                                ExecutorService service = (ExecutorService) resource;
                                if (service != ForkJoinPool.commonPool()) {
                                    boolean terminated = service.isTerminated();
                                    if (!terminated) {
                                        service.shutdown();
                                        while (!terminated) {
                                            try {
                                                terminated = service.awaitTermination(1L, TimeUnit.DAYS);
                                            } catch (InterruptedException e) {
                                                if (interrupted == 0) {
                                                    service.shutdownNow();
                                                    interrupted = 1;
                                                }
                                            }
                                        }
                                        if (interrupted != 0) {
                                            Thread.currentThread().interrupt();
                                        }
                                    }
                                }
                            } else if (resource instanceof TypedArray) {
                                ((TypedArray) resource).recycle();
                            } else if (resource instanceof MediaMetadataRetriever) {
                                ((MediaMetadataRetriever) resource).release();
                            } else {
                                if (!(resource instanceof MediaDrm)) {
                                    throw new IllegalArgumentException();
                                }
                                ((MediaDrm) resource).release();
                            }
                        }
                        // If any close above throws, the resets below do not run, and the
                        // throwable leaves invoke.
                        resourceState.setValue(null);
                        Z_2 bufferState = (Z_2) this.firstArg;
                        SecureMediaBuffer buffer = (SecureMediaBuffer) bufferState.getValue();
                        if (buffer != null) {
                            buffer.close();
                        }
                        bufferState.setValue(null);
                        ((Z_2) this.thirdArg).setValue(Boolean.FALSE);
                        ((Z_2) this.fourthArg).setValue(null);
                        ((Z_2) this.secondArg).setValue(null);
                        ((Z_2) this.fifthArg).setValue(null);
                        return unit;
                    }
            }
        } catch (Throwable thrown) {
            // Every throwable, checked ones included, is passed on unchanged; returning
            // RuntimeException only lets this line be written as a throw.
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because T is erased, the cast performs no check and the original throwable is thrown as
        // is.
        throw (T) thrown;
    }

}
