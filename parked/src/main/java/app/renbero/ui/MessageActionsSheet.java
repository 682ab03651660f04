/*
 * Builds the action menu for one chat message inside a composition. invoke receives the message, a
 * dismiss callback, the composer and change flags, and first decides which actions apply to the
 * message. It lists those decisions in a fixed order and indexes them by action id in a
 * LinkedHashMap. It then emits a reaction row and dropdown items whose enabled flags come from
 * that map. Every click handler is a remembered object, rebuilt only when the message, dismiss or
 * a captured value changed, so the remember calls and group starts must run in the same order on
 * every pass.
 */
package app.renbero.ui;

import android.content.Context;

import app.chat.ChatMessage;
import app.chat.ResolvedChatMessage;
import app.chat.action.MessageActionDecision;
import app.renbero.RenbeRoApp;
import app.renbero.builders.ListBuilder;
import app.renbero.chat.TextContent;
import app.renbero.collections.CollectionUtils;
import app.renbero.collections.MapUtils;
import app.renbero.composables.ComposableIcon;
import app.renbero.composables.ComposeLambdaFactory;
import app.renbero.delivery.DeliveryAction;
import app.renbero.delivery.UiActionRunner;
import app.renbero.functions.Function0;
import app.renbero.functions.Function4;
import app.renbero.internal.ListUtils;
import app.renbero.iterators.ListItemIterator;
import app.renbero.lang.Unit;
import app.renbero.material.DropdownMenuItemHost;
import app.renbero.material.IconButtonHost;
import app.renbero.modifiers.Alignment;
import app.renbero.modifiers.Modifier;
import app.renbero.modifiers.ModifierCompanion;
import app.renbero.modifiers.ModifierMaterializer;
import app.renbero.nodes.NodeFactory;
import app.renbero.nodes.NodeSetter;
import app.renbero.nodes.UiNode;
import app.renbero.nodes.UiNodeSetters;
import app.renbero.rows.Arrangements;
import app.renbero.rows.RowMeasurePolicy;
import app.renbero.rows.RowPolicies;
import app.renbero.runtime.Intrinsics;
import app.renbero.shared.chat.MessageActionId;
import app.renbero.shared.chat.MessageActionSection;
import app.renbero.trust.Composer;
import app.renbero.trust.ComposerCompanion;
import app.renbero.trust.ComposerUtils;
import app.renbero.trust.CompositionContext;
import app.renbero.trust.EmptyMarker;
import app.renbero.trust.MutableState;
import app.renbero.ui.screens.PeerScreenKt;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class MessageActionsSheet implements Function4 {
    /**
     * Resolved message state keyed by message id. A missing entry counts as not deleted and passes
     * null into the copy, pin and edit handlers.
     */
    public final Map states;
    /**
     * Only its emptiness is read here: a non-empty list enables the FORWARD decision.
     */
    public final List reactions;
    /**
     * Compared against the message id hex after lowercasing with Locale.ROOT, so entries must be
     * stored in lowercase to match.
     */
    public final Set blockedWords;
    public final RenbeRoApp app;
    public final String chatId;
    public final MutableState pinnedState;
    public final MutableState editState;
    public final MutableState selectedState;
    public final Context context;
    public final MutableState deleteState;
    public final MutableState shareState;
    public final MutableState copyState;
    /**
     * Handed to each reaction handler together with the chosen emoji.
     */
    public final String messageText;
    public final MutableState detailsState;
    public final MutableState forwardState;
    public final MutableState selectState;

    /**
     * Stores all sixteen arguments as given. The MutableState parameters map to fields by
     * position, so callers must keep their order.
     */
    public MessageActionsSheet(Map map, List list, Set set, RenbeRoApp renbeRoApp, String str, MutableState mutableState, MutableState mutableState2, MutableState mutableState3, Context context, MutableState mutableState4, MutableState mutableState5, MutableState mutableState6, String str2, MutableState mutableState7, MutableState mutableState8, MutableState mutableState9) {
        this.states = map;
        this.reactions = list;
        this.blockedWords = set;
        this.app = renbeRoApp;
        this.chatId = str;
        this.pinnedState = mutableState;
        this.editState = mutableState2;
        this.selectedState = mutableState3;
        this.context = context;
        this.deleteState = mutableState4;
        this.shareState = mutableState5;
        this.copyState = mutableState6;
        this.messageText = str2;
        this.detailsState = mutableState7;
        this.forwardState = mutableState8;
        this.selectState = mutableState9;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        ChatMessage chatMessage = (ChatMessage) obj;
        Function0 function0 = (Function0) obj2;
        Composer composer = (Composer) obj3;
        int changedFlags = (Integer) obj4;
        Intrinsics.checkNotNullParameter(chatMessage, "message");
        Intrinsics.checkNotNullParameter(function0, "dismiss");
        int dirty;
        // Bits 1-2 of changedFlags describe the message. When the caller left them unset, the
        // composer compares the message and records 4 for changed or 2 for unchanged. For example,
        // changedFlags 0 with an equal message and the same dismiss instance gives dirty 2 | 16 =
        // 18.
        if ((changedFlags & 6) == 0) {
            dirty = (composer.changed(chatMessage) ? 4 : 2) | changedFlags;
        } else {
            dirty = changedFlags;
        }
        // The same scheme applies to dismiss in bits 4-5, compared by instance: 32 for a new
        // lambda, 16 for the same one.
        if ((changedFlags & 48) == 0) {
            dirty |= composer.changedInstance(function0) ? 32 : 16;
        }
        // The second argument is false only when dirty & 147 equals 146, that is bits 1, 4 and 7
        // set and bit 0 clear, with both parameters recorded as unchanged. In every other case it
        // is true.
        if (composer.shouldExecute(dirty & 1, (dirty & 147) != 146)) {
            String str = chatMessage.id;
            ResolvedChatMessage resolvedChatMessage = (ResolvedChatMessage) this.states.get(str);
            // A message counts as deleted only when its resolved entry exists and is flagged
            // deleted for everyone. A deleted message keeps just DETAILS, SELECT_MORE and DELETE.
            boolean deleted = resolvedChatMessage != null && resolvedChatMessage.deletedForEveryone;
            String messageIdHex = chatMessage.messageIdHex;
            // hasKey gates REACTION, PIN and EDIT. These actions are enabled only when
            // parseKeyBytes returns non-null for the hex id; otherwise they are still listed but
            // disabled.
            boolean hasKey = PeerScreenKt.parseKeyBytes(messageIdHex) != null;
            boolean canForward = !this.reactions.isEmpty();
            ListBuilder builder = ListUtils.createListBuilder();
            boolean outgoing = chatMessage.outgoing;
            // Insertion order here sets the map order below. A live incoming message yields nine
            // decisions, and an outgoing one adds EDIT for ten.
            if (!deleted) {
                builder.add(new MessageActionDecision(MessageActionId.REACTION, MessageActionSection.REACTION_ROW, hasKey));
                builder.add(new MessageActionDecision(MessageActionId.REPLY, MessageActionSection.PRIMARY, true));
                builder.add(new MessageActionDecision(MessageActionId.COPY, MessageActionSection.PRIMARY, true));
                builder.add(new MessageActionDecision(MessageActionId.PIN, MessageActionSection.PRIMARY, hasKey));
                if (outgoing) {
                    builder.add(new MessageActionDecision(MessageActionId.EDIT, MessageActionSection.PRIMARY, hasKey));
                }
                builder.add(new MessageActionDecision(MessageActionId.FORWARD, MessageActionSection.CONTEXT, canForward));
                builder.add(new MessageActionDecision(MessageActionId.SHARE, MessageActionSection.CONTEXT, true));
            }
            // These three are added for every message, deleted or not, and each is always enabled.
            builder.add(new MessageActionDecision(MessageActionId.DETAILS, MessageActionSection.CONTEXT, true));
            builder.add(new MessageActionDecision(MessageActionId.SELECT_MORE, MessageActionSection.CONTEXT, true));
            builder.add(new MessageActionDecision(MessageActionId.DELETE, MessageActionSection.DESTRUCTIVE, true));
            ListBuilder decisions = ListUtils.build(builder);
            // The map is pre-sized from the decision count, and its initial capacity is never
            // below 16.
            int capacity = MapUtils.mapCapacity(CollectionUtils.collectionSizeOrDefault(decisions, 10));
            if (capacity < 16) {
                capacity = 16;
            }
            LinkedHashMap linkedHashMap = new LinkedHashMap(capacity);
            // Indexes the decisions by id. Each id is added at most once, so no entry is
            // overwritten, and LinkedHashMap keeps the list order.
            ListIterator listIterator = decisions.listIterator(0);
            while (true) {
                ListItemIterator itemIterator = (ListItemIterator) listIterator;
                if (!itemIterator.hasNext()) {
                    break;
                }
                Object next = itemIterator.next();
                linkedHashMap.put(((MessageActionDecision) next).id, next);
            }
            // EMPTY marks a slot that was never written, so each remember block below also builds
            // its handler on the first composition.
            EmptyMarker emptyMarker = ComposerCompanion.EMPTY;
            MutableState selected = this.selectedState;
            if (!deleted) {
                // This group and the 390197026 group in the deleted branch are both closed by the
                // single endGroup after the if/else, which keeps the groups balanced.
                composer.startReplaceableGroup(445154694);
                MessageActionDecision messageActionDecision = (MessageActionDecision) linkedHashMap.get(MessageActionId.REACTION);
                RenbeRoApp renbeRoApp = this.app;
                String chatId = this.chatId;
                if (messageActionDecision == null) {
                    // The empty group keeps the slot layout consistent when no REACTION decision
                    // is found.
                    composer.startReplaceableGroup(445073783);
                    composer.endGroup(false);
                } else {
                    composer.startReplaceableGroup(445073784);
                    Modifier rowModifier = androidx.compose.foundation.layout.a_2.j(ModifierCompanion.INSTANCE, 6, 0.0f, 2);
                    RowMeasurePolicy rowMeasurePolicy = RowPolicies.rowMeasurePolicy(Arrangements.spacedBy(2), Alignment.rowVerticalAlignment, composer, 6);
                    int keyHash = composer.compoundKeyHash;
                    CompositionContext localMap = composer.currentLocalMap();
                    Modifier materializedModifier = ModifierMaterializer.materialize(composer, rowModifier);
                    UiNode.COMPANION.getClass();
                    NodeFactory nodeFactory = UiNodeSetters.nodeFactory;
                    // Emits the row layout node. A new node is created while inserting; otherwise
                    // the existing one is reused. Its measure policy, locals, key hash and
                    // modifier are then set in that order.
                    composer.startNode();
                    if (composer.inserting) {
                        composer.createNode(nodeFactory);
                    } else {
                        composer.useNode();
                    }
                    ComposerUtils.setNodeValue(composer, UiNodeSetters.setMeasurePolicy, rowMeasurePolicy);
                    ComposerUtils.setNodeValue(composer, UiNodeSetters.setLocalMap, localMap);
                    NodeSetter setKeyHash = UiNodeSetters.setCompositeKeyHash;
                    // Writes the compound key hash only on insert, or when the remembered value
                    // differs from the current hash.
                    if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), Integer.valueOf(keyHash))) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash, composer, keyHash, setKeyHash);
                    }
                    ComposerUtils.setNodeValue(composer, UiNodeSetters.setModifier, materializedModifier);
                    composer.startReplaceableGroup(161268344);
                    // Four fixed emoji, each rendered as an icon button with its own remembered
                    // handler.
                    String[] strArr = {"👍", "❤️", "😂", "😮"};
                    for (String emoji : (List<String>) ListUtils.listOf(strArr)) {
                        // dirty & 14 == 4 means the message was recorded as changed, and dirty &
                        // 112 == 32 means the same for dismiss. The handler is rebuilt when either
                        // holds, or when app, chat id, emoji or the selected state changed.
                        boolean reactionChanged = ((dirty & 14) == 4) | composer.changedInstance(renbeRoApp) | composer.changed(chatId) | composer.changed(emoji) | composer.changed(selected) | ((dirty & 112) == 32);
                        Object reactionAction = composer.rememberedValue();
                        if (reactionChanged || reactionAction == emptyMarker) {
                            reactionAction = new DecodedPayload(chatMessage, renbeRoApp, chatId, this.messageText, emoji, function0, selected);
                            composer.updateRemembered(reactionAction);
                        }
                        // Every button takes the REACTION decision's enabled flag, so all four
                        // follow hasKey together.
                        IconButtonHost.iconButton((Function0) reactionAction, null, messageActionDecision.enabled, null, null, null, ComposeLambdaFactory.create(-648338470, new TextContent(emoji, 4), composer), composer, 805306368, 506);
                    }
                    composer.endGroup(false);
                    // The extra button after the loop reuses that enabled flag. Its handler
                    // depends only on the selected state, the message and dismiss.
                    boolean moreChanged = composer.changed(selected) | ((dirty & 112) == 32) | ((dirty & 14) == 4);
                    Object moreAction = composer.rememberedValue();
                    if (moreChanged || moreAction == emptyMarker) {
                        moreAction = new SourceSetAction(function0, chatMessage, selected, this.detailsState, 2);
                        composer.updateRemembered(moreAction);
                    }
                    IconButtonHost.iconButton((Function0) moreAction, null, messageActionDecision.enabled, null, null, null, ActionSheetLabels.moreReactions, composer, 805306368, 506);
                    // endGroup(true) pairs with startNode above, then endGroup(false) closes the
                    // 445073784 group.
                    composer.endGroup(true);
                    composer.endGroup(false);
                }
                // The block/unblock item appears only when the message has a hex id; the else
                // branch opens an empty group so the group structure still matches.
                if (messageIdHex != null) {
                    composer.startReplaceableGroup(447437813);
                    // Locale.ROOT keeps the lowercase form independent of the device locale before
                    // the set lookup.
                    String lowerCase = messageIdHex.toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                    boolean contains = this.blockedWords.contains(lowerCase);
                    // contains feeds both the label and the handler. changedBoolean on it rebuilds
                    // the handler whenever membership flips.
                    ComposableIcon toggleLabel = ComposeLambdaFactory.create(203227002, new DialogTextComposable((byte) 0, 0, contains), composer);
                    boolean toggleChanged = ((dirty & 112) == 32) | composer.changedInstance(renbeRoApp) | composer.changed(chatId) | composer.changed(messageIdHex) | composer.changedBoolean(contains);
                    Object toggleAction = composer.rememberedValue();
                    if (toggleChanged || toggleAction == emptyMarker) {
                        toggleAction = new KeyToggleAction(function0, renbeRoApp, chatId, messageIdHex, contains);
                        composer.updateRemembered(toggleAction);
                    }
                    DropdownMenuItemHost.menuItem(toggleLabel, (Function0) toggleAction, null, false, null, null, composer, 6, 508);
                    composer.endGroup(false);
                } else {
                    composer.startReplaceableGroup(390197026);
                    composer.endGroup(false);
                }
                // The reply handler captures the pinned, edit and selected states. Changes to the
                // message and dismiss are taken from dirty rather than compared again.
                boolean replyChanged = ((dirty & 112) == 32) | composer.changed(this.pinnedState) | ((dirty & 14) == 4) | composer.changed(this.editState) | composer.changed(selected);
                Object replyAction = composer.rememberedValue();
                if (replyChanged || replyAction == emptyMarker) {
                    replyAction = new UiActionRunner(function0, chatMessage, this.pinnedState, this.editState, selected, 11);
                    composer.updateRemembered(replyAction);
                }
                DropdownMenuItemHost.menuItem(ActionSheetLabels.reply, (Function0) replyAction, null, false, null, null, composer, 6, 508);
                // resolvedChatMessage may be null here. It is compared by instance, so a different
                // state object for the same id rebuilds the copy handler.
                boolean copyChanged = composer.changedInstance(this.context) | ((dirty & 112) == 32) | composer.changedInstance(resolvedChatMessage) | ((dirty & 14) == 4) | composer.changed(selected);
                Object copyAction = composer.rememberedValue();
                if (copyChanged || copyAction == emptyMarker) {
                    copyAction = new UiActionRunner(function0, this.context, resolvedChatMessage, chatMessage, selected, 12);
                    composer.updateRemembered(copyAction);
                }
                DropdownMenuItemHost.menuItem(ActionSheetLabels.copy, (Function0) copyAction, null, false, null, null, composer, 6, 508);
                boolean pinChanged = ((dirty & 14) == 4) | ((dirty & 112) == 32) | composer.changedInstance(renbeRoApp) | composer.changed(chatId) | composer.changedInstance(resolvedChatMessage) | composer.changed(selected);
                Object pinAction = composer.rememberedValue();
                if (pinChanged || pinAction == emptyMarker) {
                    DeliveryAction deliveryAction = new DeliveryAction(function0, chatMessage, renbeRoApp, chatId, resolvedChatMessage, selected, 5);
                    composer.updateRemembered(deliveryAction);
                    pinAction = deliveryAction;
                }
                // getValue needs the PIN entry, which is always present in this non-deleted
                // branch. The item takes that decision's enabled flag.
                DropdownMenuItemHost.menuItem(ActionSheetLabels.pin, (Function0) pinAction, null, ((MessageActionDecision) MapUtils.getValue(MessageActionId.PIN, linkedHashMap)).enabled, null, null, composer, 6, 476);
                // EDIT is read only under the same outgoing check that added it, so the lookup
                // always finds it. Both branches open a group that the shared endGroup below
                // closes.
                if (outgoing) {
                    composer.startReplaceableGroup(450241050);
                    // The edit handler compares the most captures: the delete, edit, pinned and
                    // selected states, plus the resolved message, app and chat id.
                    boolean editChanged = ((dirty & 112) == 32) | composer.changed(this.deleteState) | composer.changedInstance(resolvedChatMessage) | ((dirty & 14) == 4) | composer.changedInstance(renbeRoApp) | composer.changed(chatId) | composer.changed(this.editState) | composer.changed(this.pinnedState) | composer.changed(selected);
                    Object editAction = composer.rememberedValue();
                    if (editChanged || editAction == emptyMarker) {
                        ViewActionHandler viewActionHandler = new ViewActionHandler(function0, resolvedChatMessage, chatMessage, renbeRoApp, chatId, this.deleteState, this.editState, this.pinnedState, selected);
                        composer.updateRemembered(viewActionHandler);
                        editAction = viewActionHandler;
                    }
                    DropdownMenuItemHost.menuItem(ActionSheetLabels.edit, (Function0) editAction, null, ((MessageActionDecision) MapUtils.getValue(MessageActionId.EDIT, linkedHashMap)).enabled, null, null, composer, 6, 476);
                } else {
                    composer.startReplaceableGroup(390197026);
                }
                composer.endGroup(false);
                boolean forwardChanged = composer.changed(selected) | ((dirty & 112) == 32) | ((dirty & 14) == 4);
                Object forwardAction = composer.rememberedValue();
                if (forwardChanged || forwardAction == emptyMarker) {
                    forwardAction = new SourceSetAction(function0, chatMessage, selected, this.forwardState, 3);
                    composer.updateRemembered(forwardAction);
                }
                // FORWARD's enabled flag reflects whether reactions is non-empty.
                DropdownMenuItemHost.menuItem(ActionSheetLabels.forward, (Function0) forwardAction, null, ((MessageActionDecision) MapUtils.getValue(MessageActionId.FORWARD, linkedHashMap)).enabled, null, null, composer, 6, 476);
                boolean shareChanged = composer.changed(this.shareState) | ((dirty & 112) == 32) | ((dirty & 14) == 4) | composer.changed(selected);
                Object shareAction = composer.rememberedValue();
                if (shareChanged || shareAction == emptyMarker) {
                    shareAction = new SourceSetAction(function0, chatMessage, this.shareState, selected, 0);
                    composer.updateRemembered(shareAction);
                }
                DropdownMenuItemHost.menuItem(ActionSheetLabels.share, (Function0) shareAction, null, ((MessageActionDecision) MapUtils.getValue(MessageActionId.SHARE, linkedHashMap)).enabled, null, null, composer, 6, 476);
            } else {
                composer.startReplaceableGroup(390197026);
            }
            // Closes whichever group was opened at the deleted/non-deleted split.
            composer.endGroup(false);
            // Details, select-more and delete are emitted for every message. Their remember slots
            // therefore come after the conditional group and keep the same positions in both
            // cases.
            boolean detailsChanged = composer.changed(selected) | ((dirty & 112) == 32) | ((dirty & 14) == 4);
            Object detailsAction = composer.rememberedValue();
            if (detailsChanged || detailsAction == emptyMarker) {
                detailsAction = new SourceResultAction(function0, chatMessage, selected, 0);
                composer.updateRemembered(detailsAction);
            }
            DropdownMenuItemHost.menuItem(ActionSheetLabels.details, (Function0) detailsAction, null, false, null, null, composer, 6, 508);
            // The select-more handler depends on copyState rather than the selected state.
            boolean selectMoreChanged = composer.changed(this.copyState) | ((dirty & 112) == 32) | ((dirty & 14) == 4);
            Object selectMoreAction = composer.rememberedValue();
            if (selectMoreChanged || selectMoreAction == emptyMarker) {
                selectMoreAction = new SourceResultAction(function0, chatMessage, this.copyState, 1);
                composer.updateRemembered(selectMoreAction);
            }
            DropdownMenuItemHost.menuItem(ActionSheetLabels.selectMore, (Function0) selectMoreAction, null, false, null, null, composer, 6, 508);
            boolean deleteChanged = composer.changed(selected) | ((dirty & 112) == 32) | ((dirty & 14) == 4);
            Object deleteAction = composer.rememberedValue();
            if (deleteChanged || deleteAction == emptyMarker) {
                // The delete handler captures the selected state and selectState.
                deleteAction = new SourceSetAction(function0, chatMessage, selected, this.selectState, 1);
                composer.updateRemembered(deleteAction);
            }
            DropdownMenuItemHost.menuItem(ActionSheetLabels.delete, (Function0) deleteAction, null, false, null, null, composer, 6, 508);
        } else {
            // On a skipped pass nothing is emitted, and the group's earlier contents are kept.
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
