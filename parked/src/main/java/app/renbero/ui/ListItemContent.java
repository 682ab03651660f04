/*
 * Renders one row of a lazy list in one of two modes fixed by the constructor: mode 0 for people
 * and mode 1 for outgoing transfers. Both modes receive the item scope, the row index, the
 * composer and a change bitmask, derive dirty bits for scope and index, and, when the composer
 * executes, read the row's item from items by index. Mode 0 looks up the contact and two chat
 * sessions for the person's first device and hands a PeerRecord to an icon button as its content.
 * Mode 1 builds three remembered actions for the transfer and passes them to showTransferDetails.
 */
package app.renbero.ui;

import android.content.Context;

import app.renbero.RenbeRoApp;
import app.renbero.chat.ChatUiCallbacks;
import app.renbero.composable.ComposeLambdaFactory;
import app.renbero.delivery2.PeerInfo;
import app.renbero.delivery2.PersonInfo;
import app.renbero.lazy.ItemScope;
import app.renbero.material.IconButtonHost;
import app.renbero.modifier.ModifierCompanion;
import app.renbero.protocol.HexKt;
import app.renbero.transfer.OutgoingTransferSummary;
import app.renbero.trust.Composer;
import app.renbero.trust.ComposerCompanion;
import app.renbero.trust.EmptyMarker;
import app.renbero.trust.MutableState;
import app.renbero.util.ListUtils;
import app.sorting.ChatSession;
import app.sorting.Contact;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Lambda;

import java.util.List;

public final class ListItemContent extends Lambda implements Function4 {
    public final int mode;
    public final List items;
    public final RenbeRoApp app;
    /**
     * Holds ChatUiCallbacks in mode 0 and a Context in mode 1; callback likewise holds a Function1
     * or a MutableState, and each branch casts both back to match its mode.
     */
    public final Object target;
    public final Object callback;
    public final MutableState state;

    public ListItemContent(List list, RenbeRoApp renbeRoApp, ChatUiCallbacks chatUiCallbacks, Function1 function1, MutableState state) {
        super(4);
        this.mode = 0;
        this.items = list;
        this.app = renbeRoApp;
        this.target = chatUiCallbacks;
        this.callback = function1;
        this.state = state;
    }

    public ListItemContent(List list, RenbeRoApp app, Context context, MutableState state, MutableState mutableState) {
        super(4);
        this.mode = 1;
        this.items = list;
        this.app = app;
        this.target = context;
        this.state = state;
        // The fourth parameter is stored in state and the fifth in callback.
        this.callback = mutableState;
    }

    @Override
    public final Object invoke(Object p1, Object p2, Object p3, Object p4) {
        switch (this.mode) {
            case 0: {
                ItemScope itemScope = (ItemScope) p1;
                int index = ((Number) p2).intValue();
                Composer composer = (Composer) p3;
                int changed = ((Number) p4).intValue();
                int dirty;
                // Bits 0x06 describe the item scope: when the caller left them zero the scope is
                // compared, giving 4 if it changed and 2 if not; bits 0x30 do the same for the
                // index with 32 or 16.
                if ((changed & 6) == 0) {
                    dirty = (composer.changed(itemScope) ? 4 : 2) | changed;
                } else {
                    dirty = changed;
                }
                if ((changed & 0x30) == 0) {
                    dirty |= composer.changed(index) ? 32 : 16;
                }
                // 0x93 masks bits 128, 16, 2 and 1, and the second argument is false only when
                // they read exactly 146. For example changed = 128 with an unchanged scope and
                // index gives 128|2|16 = 146, so the composer may skip, while changed = 0 gives 18
                // and the row runs.
                if (composer.shouldExecute(dirty & 1, (dirty & 0x93) != 146)) {
                    // index must lie within items, or get throws.
                    PersonInfo personInfo = (PersonInfo) this.items.get(index);
                    composer.startReplaceableGroup(-1428087850);
                    PeerInfo peerInfo = (PeerInfo) ListUtils.first(personInfo.devices);
                    String hex = HexKt.toHex(peerInfo.peerId);
                    RenbeRoApp app = this.app;
                    Contact contact = app.findPeer(hex);
                    byte[] peerId = peerInfo.peerId;
                    // The same hex id is looked up twice, once with false and once with true;
                    // hasSession reflects only the first lookup.
                    ChatSession chatSession = app.findSession(HexKt.toHex(peerId), false);
                    ChatSession chatSession2 = app.findSession(HexKt.toHex(peerId), true);
                    boolean hasSession = chatSession != null;
                    PeerRecord peerRecord = new PeerRecord(
                            personInfo,
                            hasSession,
                            contact,
                            chatSession,
                            (ChatUiCallbacks) this.target,
                            chatSession2,
                            (Function1) this.callback,
                            peerInfo,
                            this.state
                    );
                    // The modifier is c_2.d applied to the companion with 1.0F; the button content
                    // is a composable lambda keyed -1214460085 over peerRecord.
                    IconButtonHost.iconButton(
                            androidx.compose.foundation.layout.c_2.d(ModifierCompanion.INSTANCE, 1.0F),
                            null,
                            null,
                            null,
                            ComposeLambdaFactory.composableLambda(-1214460085, peerRecord, composer),
                            composer,
                            196614,
                            30
                    );
                    composer.endGroup(false);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            // Any mode other than 0 lands here; the constructors set only 0 or 1.
            default: {
                ItemScope itemScope = (ItemScope) p1;
                int index = ((Number) p2).intValue();
                Composer composer = (Composer) p3;
                int changed = ((Number) p4).intValue();
                int dirty;
                if ((changed & 6) == 0) {
                    dirty = (composer.changed(itemScope) ? 4 : 2) | changed;
                } else {
                    dirty = changed;
                }
                if ((changed & 0x30) == 0) {
                    dirty |= composer.changed(index) ? 32 : 16;
                }
                if (composer.shouldExecute(dirty & 1, (dirty & 0x93) != 146)) {
                    OutgoingTransferSummary transfer = (OutgoingTransferSummary) this.items.get(index);
                    composer.startReplaceableGroup(-1087257548);
                    RenbeRoApp app = this.app;
                    // The single | evaluates both changed checks every time instead of stopping at
                    // the first true one; the action is rebuilt when the app instance or the
                    // transfer changes, or on first composition.
                    boolean appChanged = composer.changedInstance(app) | composer.changed(transfer);
                    Object appAction = composer.rememberedValue();
                    EmptyMarker empty = ComposerCompanion.EMPTY;
                    if (appChanged || appAction == empty) {
                        appAction = new TaskRunnable(3, app, transfer);
                        composer.updateRememberedValue(appAction);
                    }
                    Function0 appTask = (Function0) appAction;
                    // This action depends only on the transfer and the captured state, so a change
                    // of app alone keeps the cached one.
                    boolean transferChanged = composer.changed(transfer);
                    Object stateAction = composer.rememberedValue();
                    if (transferChanged || stateAction == empty) {
                        stateAction = new TaskRunnable(4, transfer, this.state);
                        composer.updateRememberedValue(stateAction);
                    }
                    Function0 stateTask = (Function0) stateAction;
                    Context context = (Context) this.target;
                    // Rebuilt when the context instance or the transfer changes; callback here is
                    // the MutableState from the second constructor.
                    boolean contextChanged = composer.changedInstance(context) | composer.changed(transfer);
                    Object contextAction = composer.rememberedValue();
                    if (contextChanged || contextAction == empty) {
                        contextAction = new ActionRunnable(context, transfer, (MutableState) this.callback, 4);
                        composer.updateRememberedValue(contextAction);
                    }
                    // The actions go in the order they were created: the app task, the state task,
                    // then the context action.
                    AccountScreenKt.showTransferDetails(
                            transfer,
                            appTask,
                            stateTask,
                            (Function0) contextAction,
                            composer,
                            0
                    );
                    composer.endGroup(false);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
