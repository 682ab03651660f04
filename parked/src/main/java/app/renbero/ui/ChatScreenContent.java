/*
 * Renders the chat screen's outer scaffold inside a padded box scope, using many chat values
 * captured at construction. invoke first decides from the change flags whether to run. If it runs,
 * it gets the file transfer service from the app, builds or reuses four callbacks kept in the
 * composer's remembered slots, and wraps the captured values into a ChatScreenBody lambda. The
 * callbacks and that body go to AccountScreenKt.chatScaffold, which also receives the title,
 * peers, back action, connection flag and item list directly.
 */
package app.renbero.ui;

import android.content.Context;

import app.renbero.RenbeRoApp;
import app.renbero.chat.PeerStateLambda;
import app.renbero.dedup.FunctionReferenceAdapter;
import app.renbero.mesh.MeshNode;
import app.renbero.transfer.FileTransferService;
import app.chat.ChatMessage;
import app.sorting.ChatSession;

import checks.Intrinsics;
import composable.ComposableLambda;
import composable.ComposableLambdas;
import core.Unit;
import functions.Function0;
import functions.Function1;
import functions.Function3;
import layout.BoxScope;
import app.renbero.trust.Composer;
import app.renbero.trust.ComposerCompanion;
import app.renbero.trust.EmptyMarker;
import runtime.MutableState;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A Function3 whose arguments are the BoxScope, the Composer and the boxed change flags, in that
 * order. invoke returns Unit on both the run and the skip path.
 */
public final class ChatScreenContent implements Function3 {
    /**
     * invoke reads only $title, $peers, $onBack, $app, $meshNode, $peerState, $connectedState and
     * $itemsState itself. Every other field is passed unchanged into ChatScreenBody.
     */
    public final String $title;
    public final Set $peers;
    public final RenbeRoApp $app;
    public final Function0 $onBack;
    public final MeshNode $meshNode;
    public final MutableState $peerState;
    public final MutableState $connectedState;
    public final MutableState $itemsState;
    public final boolean $showTimestamps;
    public final boolean $compact;
    public final boolean $darkTheme;
    public final ChatSession $settings;
    public final List $items;
    public final ChatMessage $listState;
    public final ChatMessage $scrollState;
    public final List $pending;
    public final Map $drafts;
    public final MutableState $draftState$delegate;
    public final MutableState $inputState$delegate;
    public final long $lastUpdate;
    public final MutableState $selectionState$delegate;
    public final Function0 $onSend;
    public final Function0 $onSelect;
    public final MutableState $typingState;
    public final MutableState $unreadState;
    public final MutableState $pinnedState;
    public final MutableState $mutedState;
    public final MutableState $blockedState;
    public final boolean $editable;
    public final Function0 $onRetry;
    public final String $peerId;
    public final List $members;
    public final Set $blockedPeers;
    public final Context $context;
    public final MutableState $mediaState;
    public final MutableState $dataState;
    public final MutableState $batteryState;
    public final MutableState $volumeState;
    public final MutableState $locationState;

    /**
     * Stores each argument in the field at the same position. Many parameters share the types
     * MutableState, Function0 or boolean, so swapping two of them at the call site still compiles
     * but wires the wrong value into the screen.
     */
    public ChatScreenContent(String str, Set set, RenbeRoApp renbeRoApp, Function0 function0, MeshNode meshNode, MutableState mutableState, MutableState mutableState2, MutableState mutableState3, boolean z, boolean z2, boolean z3, ChatSession chatSession, List list, ChatMessage chatMessage, ChatMessage chatMessage2, List list2, Map map, MutableState mutableState5, MutableState mutableState6, long j, MutableState mutableState7, Function0 function02, Function0 function03, MutableState mutableState8, MutableState mutableState9, MutableState mutableState10, MutableState mutableState11, MutableState mutableState12, boolean z4, Function0 function04, String str2, List list3, Set set3, Context context, MutableState mutableState13, MutableState mutableState14, MutableState mutableState15, MutableState mutableState16, MutableState mutableState17) {
        this.$title = str;
        this.$peers = set;
        this.$app = renbeRoApp;
        this.$onBack = function0;
        this.$meshNode = meshNode;
        this.$peerState = mutableState;
        this.$connectedState = mutableState2;
        this.$itemsState = mutableState3;
        this.$showTimestamps = z;
        this.$compact = z2;
        this.$darkTheme = z3;
        this.$settings = chatSession;
        this.$items = list;
        this.$listState = chatMessage;
        this.$scrollState = chatMessage2;
        this.$pending = list2;
        this.$drafts = map;
        this.$draftState$delegate = mutableState5;
        this.$inputState$delegate = mutableState6;
        this.$lastUpdate = j;
        this.$selectionState$delegate = mutableState7;
        this.$onSend = function02;
        this.$onSelect = function03;
        this.$typingState = mutableState8;
        this.$unreadState = mutableState9;
        this.$pinnedState = mutableState10;
        this.$mutedState = mutableState11;
        this.$blockedState = mutableState12;
        this.$editable = z4;
        this.$onRetry = function04;
        this.$peerId = str2;
        this.$members = list3;
        this.$blockedPeers = set3;
        this.$context = context;
        this.$mediaState = mutableState13;
        this.$dataState = mutableState14;
        this.$batteryState = mutableState15;
        this.$volumeState = mutableState16;
        this.$locationState = mutableState17;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        BoxScope padding = (BoxScope) obj;
        Composer composer = (Composer) obj2;
        int rawDepth = ((Integer) obj3).intValue();
        // Throws at once if the scope is null, before any flag work or composer call.
        Intrinsics.checkNotNullParameter(padding, "padding");
        // Bits 4 and 2 record whether padding changed. When the caller left both clear, invoke
        // asks the composer and sets 4 for changed or 2 for unchanged.
        if ((rawDepth & 6) == 0) {
            rawDepth |= composer.changed(padding) ? 4 : 2;
        }
        // Skipping is possible only when the masked bits equal exactly 18. Example: incoming flags
        // 16 with an unchanged padding become 18, and 18 & 19 = 18, so the second argument is
        // false. With a changed padding they become 20, and 20 & 19 = 16, so the body runs.
        if (composer.shouldExecute(rawDepth & 1, (rawDepth & 19) != 18)) {
            RenbeRoApp app = this.$app;
            FileTransferService fileTransferService = app.fileTransferService();
            // rememberedValue takes no key, so each remembered object below is matched by its
            // position in this sequence. Adding, removing or reordering these blocks would hand a
            // block another block's stored object.
            Object peerStateAction = composer.rememberedValue();
            EmptyMarker emptyMarker = ComposerCompanion.empty;
            MutableState this_peerState = this.$peerState;
            // Created only on the first composition and never rebuilt. It keeps the peerState
            // captured then, even if a later instance of this class carries a different one.
            if (peerStateAction == emptyMarker) {
                peerStateAction = new PeerStateLambda(this_peerState, 16);
                composer.updateRememberedValue(peerStateAction);
            }
            Function1 function1 = (Function1) peerStateAction;
            MutableState connectedState = this.$connectedState;
            // A snapshot read once per run and passed to chatScaffold. The live state object goes
            // into ChatInputAction below.
            boolean booleanValue = ((Boolean) connectedState.getValue()).booleanValue();
            boolean changed = composer.changedInstance(app);
            Object rememberedValue = composer.rememberedValue();
            // Rebuilt whenever a different app instance arrives, so the action never keeps an
            // older app. A change in connectedState alone does not rebuild it.
            if (changed || rememberedValue == emptyMarker) {
                rememberedValue = new ChatInputAction(app, connectedState, 1);
                composer.updateRememberedValue(rememberedValue);
            }
            Function0 function0 = (Function0) rememberedValue;
            // The current item list is read here and handed to chatScaffold as a plain value.
            List value = (List) this.$itemsState.getValue();
            MeshNode meshNode = this.$meshNode;
            boolean meshChanged = composer.changedInstance(meshNode);
            Object blockedCheck = composer.rememberedValue();
            // Wraps meshNode.isPeerBlocked, which takes a String and returns a boolean as the
            // descriptor shows, as a Function1. It is rebuilt when meshNode changes, so the check
            // always targets the current node.
            if (meshChanged || blockedCheck == emptyMarker) {
                FunctionReferenceAdapter reference = new FunctionReferenceAdapter(1, meshNode, MeshNode.class, "isPeerBlocked", "isPeerBlocked(Ljava/lang/String;)Z", 0, 14);
                composer.updateRememberedValue(reference);
                blockedCheck = reference;
            }
            Function1 isPeerBlocked = (Function1) blockedCheck;
            boolean meshChanged2 = composer.changedInstance(meshNode);
            Object meshAction = composer.rememberedValue();
            // Follows the same rule as the blocked check: the action stays bound to the meshNode
            // of the latest composition.
            if (meshChanged2 || meshAction == emptyMarker) {
                meshAction = new MeshNodeAction(meshNode, 0);
                composer.updateRememberedValue(meshAction);
            }
            Function1 function12 = (Function1) meshAction;
            // The body lambda is remembered under a fixed key. It captures padding, app, the
            // remembered peerState and the remaining fields, so ChatScreenBody works from the same
            // values as the scaffold around it.
            ComposableLambda content = ComposableLambdas.remember(-1729906158,
                    new ChatScreenBody(this.$showTimestamps, this.$compact, this.$darkTheme, this.$settings, padding, this.$items, this.$listState, this.$scrollState, this.$pending, this.$drafts, this.$draftState$delegate, app, this.$title, this.$inputState$delegate, this.$lastUpdate, this.$selectionState$delegate, this.$onSend, this.$onSelect, this.$typingState, this.$unreadState, this.$pinnedState, this.$mutedState, this.$blockedState, this.$editable, this.$onRetry, this_peerState, this.$peerId, this.$members, this.$blockedPeers, this.$context, this.$mediaState, this.$dataState, this.$batteryState, this.$volumeState, this.$locationState), composer);
            // The final flags argument is a fixed constant rather than a value derived from
            // rawDepth. Every other argument comes from the fields or from the remembered
            // callbacks built above.
            AccountScreenKt.chatScaffold(this.$title, this.$peers, fileTransferService, this.$onBack, function1, booleanValue, function0, value, isPeerBlocked, function12, content, composer, 24576);
        } else {
            // Reached when the flags allow skipping. The composer then keeps the previous output
            // for this group, and none of the callbacks are touched.
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
