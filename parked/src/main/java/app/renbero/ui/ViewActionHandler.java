/*
 * Turns captured arguments into a no-argument action with eight branches, chosen by variant.
 * Variants 0, 1, 5, 6 and the default set a state and hand a task built from the captures to
 * T6.A_2.t with the stored scope. Variants 2 and 3 load a message's text into a state and save it
 * as the peer's draft. Variant 4 tries a direct LAN send for each listed message and records the
 * ids that failed. Field names fit only some variants, so the casts in invoke decide what each
 * field holds.
 */
package app.renbero.ui;

import android.content.Context;

import app.renbero.RenbeRoApp;
import app.renbero.R;
import app.chat.ChatMessage;
import app.chat.ResolvedChatMessage;
import app.renbero.delivery2.PeerInfo;
import app.renbero.lan2.PendingDirectLanTextQueue;
import app.renbero.sync.AccountApi;
import app.renbero.sync.AndroidAccountPairing;
import app.renbero.sync.AndroidAccountStatus;
import app.renbero.transfer.FileTransferService;
import app.renbero.transfer.IncomingTransferSummary;
import app.circle.envelope.CircleMemberRef;
import app.renbero.ui.screens.PeerScreenKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

public final class ViewActionHandler implements H6.a_2 {
    public final Object $app;
    public final Object $conversationSignal;
    public final Object $intent;
    public final Object $peerMlKemPub;
    /**
     * Holds a T6.y_2 in variants 0, 1, 5, 6 and the default, the callback in variant 3 and the
     * message list in variants 2 and 4.
     */
    public final Object $scope;
    public final E0.Z_2 $statusText$delegate;
    public final Object $statusText$delegate$1;
    public final Object $text;
    public final E0.Z_2 $text$delegate;
    /**
     * Fixed by each constructor except the generic one, which takes it from i.
     */
    public final int variant;

    /**
     * mutableState4 to mutableState6 go into $app, $text and $intent, which invoke casts back to
     * states for DeviceConnectCoroutine.
     */
    public ViewActionHandler(E0.Z_2 mutableState, E0.Z_2 mutableState2, E0.Z_2 mutableState3, E0.Z_2 mutableState4, E0.Z_2 mutableState5, E0.Z_2 mutableState6, T6.y_2 coroutineScope, AccountApi accountApi, AndroidAccountPairing androidAccountPairing) {
        this.variant = 1;
        this.$scope = coroutineScope;
        this.$text$delegate = mutableState;
        this.$statusText$delegate = mutableState2;
        this.$statusText$delegate$1 = mutableState3;
        this.$conversationSignal = accountApi;
        this.$peerMlKemPub = androidAccountPairing;
        this.$app = mutableState4;
        this.$text = mutableState5;
        this.$intent = mutableState6;
    }

    /**
     * $scope holds the callback that runs before the text is loaded. resolvedChatMessage may be
     * null, in which case the message's own text is used.
     */
    public ViewActionHandler(H6.a_2 function0, ResolvedChatMessage resolvedChatMessage, ChatMessage chatMessage, RenbeRoApp renbeRoApp, String str, E0.Z_2 mutableState, E0.Z_2 mutableState2, E0.Z_2 mutableState3, E0.Z_2 mutableState4) {
        this.variant = 3;
        this.$scope = function0;
        this.$text = resolvedChatMessage;
        this.$conversationSignal = chatMessage;
        this.$peerMlKemPub = renbeRoApp;
        this.$intent = str;
        this.$text$delegate = mutableState;
        this.$statusText$delegate = mutableState2;
        this.$statusText$delegate$1 = mutableState3;
        this.$app = mutableState4;
    }

    /**
     * i must be 6 or a value outside 0 to 5; otherwise invoke would cast these fields using
     * another constructor's layout and throw.
     */
    public ViewActionHandler(T6.y_2 coroutineScope, E0.Z_2 mutableState, RenbeRoApp renbeRoApp, Object obj, Object obj2, Context context, String str, E0.Z_2 mutableState2, E0.Z_2 mutableState3, int i) {
        this.variant = i;
        this.$scope = coroutineScope;
        this.$text$delegate = mutableState;
        this.$app = renbeRoApp;
        this.$text = obj;
        this.$conversationSignal = obj2;
        this.$intent = context;
        this.$peerMlKemPub = str;
        this.$statusText$delegate = mutableState2;
        this.$statusText$delegate$1 = mutableState3;
    }

    /**
     * $peerMlKemPub holds the m2.i value here, and $intent holds the Context handed to
     * PasskeyLoginTask.
     */
    public ViewActionHandler(T6.y_2 coroutineScope, E0.Z_2 mutableState, AccountApi accountApi, m2.i activityHost, Context context, E0.Z_2 mutableState2, E0.Z_2 mutableState3, E0.Z_2 mutableState4, E0.Z_2 mutableState5) {
        this.variant = 0;
        this.$scope = coroutineScope;
        this.$text$delegate = mutableState;
        this.$conversationSignal = accountApi;
        this.$peerMlKemPub = activityHost;
        this.$intent = context;
        this.$statusText$delegate = mutableState2;
        this.$statusText$delegate$1 = mutableState3;
        this.$app = mutableState4;
        this.$text = mutableState5;
    }

    /**
     * The FileTransferService goes into $statusText$delegate$1, the summary into $app and the
     * PeerInfo into $text, in the order variant 5 reads them.
     */
    public ViewActionHandler(T6.y_2 coroutineScope, E0.Z_2 mutableState, FileTransferService fileTransferService, IncomingTransferSummary incomingTransferSummary, PeerInfo peerInfo, H6.c_2 function1, Context context, String str, E0.Z_2 mutableState2) {
        this.variant = 5;
        this.$scope = coroutineScope;
        this.$text$delegate = mutableState;
        this.$statusText$delegate$1 = fileTransferService;
        this.$app = incomingTransferSummary;
        this.$text = peerInfo;
        this.$conversationSignal = function1;
        this.$intent = context;
        this.$peerMlKemPub = str;
        this.$statusText$delegate = mutableState2;
    }

    /**
     * The message list goes into $scope, the id-to-resolved map into $text and the peer id string
     * into $peerMlKemPub for the sends in variant 4.
     */
    public ViewActionHandler(ArrayList arrayList, Context context, PeerInfo peerInfo, Map map, RenbeRoApp renbeRoApp, String str, E0.Z_2 mutableState, E0.Z_2 mutableState2, E0.Z_2 mutableState3) {
        this.variant = 4;
        this.$scope = arrayList;
        this.$intent = context;
        this.$app = peerInfo;
        this.$text = map;
        this.$conversationSignal = renbeRoApp;
        this.$peerMlKemPub = str;
        this.$text$delegate = mutableState;
        this.$statusText$delegate = mutableState2;
        this.$statusText$delegate$1 = mutableState3;
    }

    /**
     * The map goes into $conversationSignal and the draft key into $intent; mutableState4 and
     * mutableState5 go into $app and $text.
     */
    public ViewActionHandler(ArrayList arrayList, Map map, RenbeRoApp renbeRoApp, String str, E0.Z_2 mutableState, E0.Z_2 mutableState2, E0.Z_2 mutableState3, E0.Z_2 mutableState4, E0.Z_2 mutableState5) {
        this.variant = 2;
        this.$scope = arrayList;
        this.$conversationSignal = map;
        this.$peerMlKemPub = renbeRoApp;
        this.$intent = str;
        this.$text$delegate = mutableState;
        this.$statusText$delegate = mutableState2;
        this.$statusText$delegate$1 = mutableState3;
        this.$app = mutableState4;
        this.$text = mutableState5;
    }

    @Override
    public final Object invoke() {
        s6.x_2 unit = s6.x_2.a;
        // Variants 2 and 3 put this t6.v_2.c value into the state they reset.
        t6.v_2 emptySet = t6.v_2.c;
        switch (this.variant) {
            case 0:
                // Only when AccountScreenKt.readEnabled returns false is the state set TRUE and a
                // PasskeyLoginTask started. The same state is also handed to the task as its last
                // argument.
                if (!AccountScreenKt.readEnabled(this.$text$delegate)) {
                    this.$text$delegate.setValue(Boolean.TRUE);
                    PasskeyLoginTask passkeyLoginTask = new PasskeyLoginTask((AccountApi) this.$conversationSignal, (m2.i) this.$peerMlKemPub, (Context) this.$intent, this.$statusText$delegate, (E0.Z_2) this.$statusText$delegate$1, (E0.Z_2) this.$app, (E0.Z_2) this.$text, this.$text$delegate, null);
                    // Every branch that starts a task calls T6.A_2.t with the same shape: the
                    // scope, null, the task and a fixed 3.
                    T6.A_2.t((T6.y_2) this.$scope, null, passkeyLoginTask, 3);
                }
                return unit;
            case 1:
                // The first state is cleared even when no account id exists, so a missing id still
                // resets it without starting anything.
                this.$text$delegate.setValue(null);
                String str = ((AndroidAccountStatus) this.$statusText$delegate.getValue()).accountId;
                // With a non-null accountId, busyState is marked through writeEnabled before
                // DeviceConnectCoroutine starts with that id.
                if (str != null) {
                    E0.Z_2 busyState = (E0.Z_2) this.$statusText$delegate$1;
                    AccountScreenKt.writeEnabled(busyState, true);
                    DeviceConnectCoroutine deviceConnectCoroutine = new DeviceConnectCoroutine((AccountApi) this.$conversationSignal, str, (AndroidAccountPairing) this.$peerMlKemPub, (E0.Z_2) this.$app, (E0.Z_2) this.$text, (E0.Z_2) this.$intent, busyState, null);
                    T6.A_2.t((T6.y_2) this.$scope, null, deviceConnectCoroutine, 3);
                }
                return unit;
            case 2:
                // t6.m_2.Q picks the message from the list. The text used is the resolved text
                // when the map has an entry for the id with non-null text; otherwise it is the raw
                // ChatMessage text.
                ChatMessage chatMessage = (ChatMessage) t6.m_2.Q((ArrayList) this.$scope);
                String str2 = chatMessage.id;
                ResolvedChatMessage resolvedChatMessage = (ResolvedChatMessage) ((Map) this.$conversationSignal).get(str2);
                String str3;
                if (resolvedChatMessage == null || (str3 = resolvedChatMessage.text) == null) {
                    str3 = chatMessage.text;
                }
                this.$text$delegate.setValue(str3);
                ((RenbeRoApp) this.$peerMlKemPub).drafts().setDraft((String) this.$intent, (String) this.$text$delegate.getValue());
                // The id goes into $statusText$delegate and $statusText$delegate$1 is nulled. The
                // $app state then gets setExpanded(false) and $text gets t6.v_2.c.
                this.$statusText$delegate.setValue(chatMessage.id);
                ((E0.Z_2) this.$statusText$delegate$1).setValue(null);
                PeerScreenKt.setExpanded((E0.Z_2) this.$app, false);
                ((E0.Z_2) this.$text).setValue(emptySet);
                return unit;
            case 3:
                ((H6.a_2) this.$scope).invoke();
                ResolvedChatMessage resolvedChatMessage2 = (ResolvedChatMessage) this.$text;
                ChatMessage chatMessage2 = (ChatMessage) this.$conversationSignal;
                String str6;
                if (resolvedChatMessage2 == null || (str6 = resolvedChatMessage2.text) == null) {
                    str6 = chatMessage2.text;
                }
                this.$text$delegate.setValue(str6);
                ((RenbeRoApp) this.$peerMlKemPub).drafts().setDraft((String) this.$intent, (String) this.$text$delegate.getValue());
                this.$statusText$delegate.setValue(chatMessage2.id);
                ((E0.Z_2) this.$statusText$delegate$1).setValue(null);
                ((E0.Z_2) this.$app).setValue(emptySet);
                return unit;
            case 4:
                // The LinkedHashSet keeps failed ids in list order and stores a repeated id only
                // once.
                LinkedHashSet linkedHashSet = new LinkedHashSet();
                Iterator it = ((ArrayList) this.$scope).iterator();
                while (it.hasNext()) {
                    ChatMessage next = (ChatMessage) it.next();
                    ResolvedChatMessage resolvedChatMessage3 = (ResolvedChatMessage) ((Map) this.$text).get(next.id);
                    String str4;
                    if (resolvedChatMessage3 == null || (str4 = resolvedChatMessage3.text) == null) {
                        str4 = next.text;
                    }
                    // The queue and its key are fetched again for every message, so a key that
                    // changes during the loop affects only the later messages.
                    PendingDirectLanTextQueue pendingDirectLanTextQueueLanQueue = ((RenbeRoApp) this.$conversationSignal).lanQueue();
                    String str5 = (String) this.$peerMlKemPub;
                    // Example: with three messages and an 8-byte key where only the second send
                    // returns false, the set is {second id}. A 16-byte key skips every send and
                    // yields all three ids.
                    byte[] key = (byte[]) pendingDirectLanTextQueueLanQueue.keyProvider.invoke();
                    // A message is kept as failed unless a valid 8-byte key exists and the direct send succeeds
                    String failedId;
                    if (key.length != 8 ? true : !pendingDirectLanTextQueueLanQueue.sendDirectText(str5, str4, key, null, null, null)) {
                        failedId = next.id;
                    } else {
                        failedId = null;
                    }
                    if (failedId != null) {
                        linkedHashSet.add(failedId);
                    }
                }
                // Once the loop ends, the failed-id set replaces the state's value and
                // $statusText$delegate is set FALSE.
                this.$text$delegate.setValue(linkedHashSet);
                this.$statusText$delegate.setValue(Boolean.FALSE);
                ((E0.Z_2) this.$statusText$delegate$1).setValue(((Context) this.$intent).getString(linkedHashSet.isEmpty() ? R.string.account_all_queued : R.string.account_n_queued, ((PeerInfo) this.$app).preferredName()));
                return unit;
            case 5:
                // Variants 5, 6 and the default set $text$delegate TRUE before building the task
                // and pass that same state into it.
                this.$text$delegate.setValue(Boolean.TRUE);
                // Field roles follow the variant 5 constructor: $statusText$delegate$1 is the
                // service, $app the summary, $text the PeerInfo and $conversationSignal the
                // callback.
                KeyRegistrationAction keyRegistrationAction = new KeyRegistrationAction((FileTransferService) this.$statusText$delegate$1, (IncomingTransferSummary) this.$app, (PeerInfo) this.$text, (H6.c_2) this.$conversationSignal, (Context) this.$intent, (String) this.$peerMlKemPub, this.$statusText$delegate, this.$text$delegate, null);
                T6.A_2.t((T6.y_2) this.$scope, null, keyRegistrationAction, 3);
                return unit;
            case 6:
                this.$text$delegate.setValue(Boolean.TRUE);
                // Variant 6 uses the generic constructor: $app is the app, $text the
                // IncomingTransferSummary and $conversationSignal the PeerInfo.
                SendPairingKeyTask sendPairingKeyTask = new SendPairingKeyTask((RenbeRoApp) this.$app, (IncomingTransferSummary) this.$text, (PeerInfo) this.$conversationSignal, (Context) this.$intent, (String) this.$peerMlKemPub, this.$statusText$delegate, this.$text$delegate, (E0.Z_2) this.$statusText$delegate$1, null);
                T6.A_2.t((T6.y_2) this.$scope, null, sendPairingKeyTask, 3);
                return unit;
            default:
                this.$text$delegate.setValue(Boolean.TRUE);
                // The default also uses the generic constructor but reads $text as a
                // CircleMemberRef and $conversationSignal as the summary, so callers that reach it
                // must pass the objects in that order.
                MemberTransferTask memberTransferTask = new MemberTransferTask((RenbeRoApp) this.$app, (CircleMemberRef) this.$text, (IncomingTransferSummary) this.$conversationSignal, (Context) this.$intent, (String) this.$peerMlKemPub, this.$statusText$delegate, this.$text$delegate, (E0.Z_2) this.$statusText$delegate$1, null);
                T6.A_2.t((T6.y_2) this.$scope, null, memberTransferTask, 3);
                return unit;
        }
    }
}
