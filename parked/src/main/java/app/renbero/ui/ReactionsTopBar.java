/*
 * Builds the action area of a chat top bar as a composable lambda that takes a receiver, a
 * composer and a change mask. Each invoke runs two stages in order. The first is a replace group
 * that, only when no messages are selected and singleTarget is non-null, emits a box with a menu
 * icon and a SingleItemMenuContent dropdown. The second shows either a reaction button plus a
 * selection dropdown (messages selected) or an overflow dropdown (none selected). Click and
 * dismiss handlers are StateAction objects over StateHolder fields, kept in composer slots; each
 * dropdown reads the same holder to decide whether it is expanded.
 */
package app.renbero.ui;

import app.renbero.internal.StringResources;

import android.content.Context;

import app.renbero.RenbeRoApp;
import app.renbero.shared.chat.MessageActionId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds every value the three dropdown contents need, captured once at construction; all fields
 * are final, so a changed value needs a new instance.
 */
public final class ReactionsTopBar implements functions.TernaryFunction {
    /**
     * Only its emptiness is tested here: empty leads to the single-target and overflow paths,
     * non-empty to the reaction and selection-menu path; the list itself goes only to
     * SelectionMenuContent.
     */
    public final ArrayList selectedMessages;
    /**
     * When non-null and nothing is selected, the single-item menu is shown for this target; null
     * suppresses that menu even with an empty selection.
     */
    public final models.ChatTarget singleTarget;
    /**
     * Decides whether the reaction button is enabled (it must contain REACTION) and is forwarded
     * to the selection menu.
     */
    public final Set enabledActions;
    public final Context context;
    /**
     * Expanded flag of the single-target dropdown; StateAction kinds 7 and 9 are built over it for
     * the icon click and the dismiss.
     */
    public final runtime.StateHolder singleMenuExpanded;
    public final screens.ChatCallbacks callbacks;
    public final models.ChatTarget secondaryTarget;
    public final runtime.StateHolder singleMenuState;
    /**
     * Changed only through the StateAction of kind 10 built for the reaction button; this class
     * never reads its value.
     */
    public final runtime.StateHolder reactionPickerShown;
    /**
     * Expanded flag of the selection dropdown, driven by StateAction kinds 11 (icon click) and 12
     * (dismiss).
     */
    public final runtime.StateHolder selectionMenuExpanded;
    public final runtime.StateHolder firstSelectionState;
    public final Map selectionMap;
    public final runtime.StateHolder secondSelectionState;
    public final runtime.StateHolder thirdSelectionState;
    public final runtime.StateHolder fourthSelectionState;
    public final runtime.StateHolder fifthSelectionState;
    /**
     * Together with chatKey, passed unchanged to both the selection and the overflow menu content.
     */
    public final RenbeRoApp app;
    public final String chatKey;
    public final ArrayList selectionExtras;
    /**
     * Handed to both SelectionMenuContent and OverflowMenuContent, so both menus work with the
     * same holder.
     */
    public final runtime.StateHolder sharedMenuState;
    /**
     * Expanded flag of the overflow dropdown, driven by kinds 13 and 8; it is also passed to
     * SelectionMenuContent alongside the selection menu's own flag.
     */
    public final runtime.StateHolder overflowMenuExpanded;
    public final runtime.StateHolder sixthSelectionState;
    public final runtime.StateHolder seventhSelectionState;
    public final runtime.StateHolder firstOverflowState;
    public final List firstOverflowList;
    public final List secondOverflowList;
    public final List thirdOverflowList;
    public final runtime.StateHolder secondOverflowState;
    public final runtime.StateHolder thirdOverflowState;
    public final Set firstOverflowSet;
    public final runtime.StateHolder fourthOverflowState;
    public final functions.NullaryFunction overflowAction;
    public final runtime.StateHolder fifthOverflowState;
    public final boolean firstOverflowFlag;
    public final boolean secondOverflowFlag;
    public final boolean thirdOverflowFlag;
    public final Set secondOverflowSet;
    public final runtime.StateHolder sixthOverflowState;
    public final long overflowValue;
    public final runtime.StateHolder seventhOverflowState;
    public final runtime.StateHolder eighthOverflowState;
    public final runtime.StateHolder ninthOverflowState;

    /**
     * Only stores its arguments with no copies or null checks, so the lists, sets and map stay
     * shared with the caller.
     */
    public ReactionsTopBar(ArrayList selectedMessages, models.ChatTarget singleTarget, Set enabledActions,
            Context context, runtime.StateHolder singleMenuExpanded, screens.ChatCallbacks callbacks,
            models.ChatTarget secondaryTarget, runtime.StateHolder singleMenuState,
            runtime.StateHolder reactionPickerShown, runtime.StateHolder selectionMenuExpanded,
            runtime.StateHolder firstSelectionState, Map selectionMap, runtime.StateHolder secondSelectionState,
            runtime.StateHolder thirdSelectionState, runtime.StateHolder fourthSelectionState,
            runtime.StateHolder fifthSelectionState, RenbeRoApp app, String chatKey, ArrayList selectionExtras,
            runtime.StateHolder sharedMenuState, runtime.StateHolder overflowMenuExpanded,
            runtime.StateHolder sixthSelectionState, runtime.StateHolder seventhSelectionState,
            runtime.StateHolder firstOverflowState, List firstOverflowList, List secondOverflowList,
            List thirdOverflowList, runtime.StateHolder secondOverflowState, runtime.StateHolder thirdOverflowState,
            Set firstOverflowSet, runtime.StateHolder fourthOverflowState, functions.NullaryFunction overflowAction,
            runtime.StateHolder fifthOverflowState, boolean firstOverflowFlag, boolean secondOverflowFlag,
            boolean thirdOverflowFlag, Set secondOverflowSet, runtime.StateHolder sixthOverflowState,
            long overflowValue, runtime.StateHolder seventhOverflowState, runtime.StateHolder eighthOverflowState,
            runtime.StateHolder ninthOverflowState) {
        this.selectedMessages = selectedMessages;
        this.singleTarget = singleTarget;
        this.enabledActions = enabledActions;
        this.context = context;
        this.singleMenuExpanded = singleMenuExpanded;
        this.callbacks = callbacks;
        this.secondaryTarget = secondaryTarget;
        this.singleMenuState = singleMenuState;
        this.reactionPickerShown = reactionPickerShown;
        this.selectionMenuExpanded = selectionMenuExpanded;
        this.firstSelectionState = firstSelectionState;
        this.selectionMap = selectionMap;
        this.secondSelectionState = secondSelectionState;
        this.thirdSelectionState = thirdSelectionState;
        this.fourthSelectionState = fourthSelectionState;
        this.fifthSelectionState = fifthSelectionState;
        this.app = app;
        this.chatKey = chatKey;
        this.selectionExtras = selectionExtras;
        this.sharedMenuState = sharedMenuState;
        this.overflowMenuExpanded = overflowMenuExpanded;
        this.sixthSelectionState = sixthSelectionState;
        this.seventhSelectionState = seventhSelectionState;
        this.firstOverflowState = firstOverflowState;
        this.firstOverflowList = firstOverflowList;
        this.secondOverflowList = secondOverflowList;
        this.thirdOverflowList = thirdOverflowList;
        this.secondOverflowState = secondOverflowState;
        this.thirdOverflowState = thirdOverflowState;
        this.firstOverflowSet = firstOverflowSet;
        this.fourthOverflowState = fourthOverflowState;
        this.overflowAction = overflowAction;
        this.fifthOverflowState = fifthOverflowState;
        this.firstOverflowFlag = firstOverflowFlag;
        this.secondOverflowFlag = secondOverflowFlag;
        this.thirdOverflowFlag = thirdOverflowFlag;
        this.secondOverflowSet = secondOverflowSet;
        this.sixthOverflowState = sixthOverflowState;
        this.overflowValue = overflowValue;
        this.seventhOverflowState = seventhOverflowState;
        this.eighthOverflowState = eighthOverflowState;
        this.ninthOverflowState = ninthOverflowState;
    }

    /**
     * The receiver is ignored; composerArg must be a UiComposer and changedArg an Integer, or the
     * casts fail before anything is emitted.
     */
    @Override
    public final Object invoke(Object receiver, Object composerArg, Object changedArg) {
        runtime.UiComposer composer = (runtime.UiComposer) composerArg;
        int changed = (Integer) changedArg;
        // When shouldExecute returns false, the body is skipped through skipToGroupEnd and the
        // previous pass's output stays. For changed = 16 the second argument is false; for 0 or 17
        // it is true.
        if (composer.shouldExecute(changed & 1, (changed & 0x11) != 16)) {
            ArrayList selectedMessages = this.selectedMessages;
            boolean empty = selectedMessages.isEmpty();
            // Sentinel that rememberedValue returns for a slot not yet filled; each remember block
            // below compares against it, so its object is built only on the first pass through
            // that slot.
            app.renbero.trust.EmptyMarker emptyMarker = runtime.ComposerDefaults.EMPTY;
            uicore.AlignmentValue alignment = uicore.Alignments.BOX_DEFAULT;
            Context context = this.context;
            uicore.BaseModifier modifier = uicore.BaseModifier.INSTANCE;
            models.ChatTarget target;
            // Nothing selected but a single target is present: show its menu
            if (empty && (target = singleTarget) != null) {
                // Both branches open a replace group with distinct keys, and the single end(false)
                // after the if-else closes whichever one opened, keeping the slot layout
                // consistent when the condition flips.
                composer.startReplaceGroup(1233668740);
                // Measure rule for a box with default alignment; the same node setup recurs for
                // each of the three boxes in this method.
                measure.MeasureRule measureRule = layouts.BoxSupport.measureRule(alignment, false);
                int keyHash = composer.compoundKeyHash;
                runtime.LocalsMap locals = composer.currentLocals();
                uicore.ModifierChain materialized = uicore.Modifiers.materialize(composer, modifier);
                nodes.UiNode.COMPANION.getClass();
                nodes.NodeFactory factory = nodes.NodeSetters.CONSTRUCTOR;
                composer.startReusableNode();
                // A node is created only while the composer is inserting; on later passes the
                // existing node is reused and the setters below refresh its measure policy,
                // locals, key hash and modifier.
                if (composer.inserting) {
                    composer.createNode(factory);
                } else {
                    composer.useNode();
                }
                runtime.NodeUpdater.set(composer, nodes.NodeSetters.SET_MEASURE_POLICY, measureRule);
                runtime.NodeUpdater.set(composer, nodes.NodeSetters.SET_LOCALS, locals);
                nodes.NodeSetter keyHashSetter = nodes.NodeSetters.SET_KEY_HASH;
                // The key hash is written only on first insertion or when the remembered value
                // differs from the current compound key hash, which avoids a write on every pass.
                if (composer.inserting || !checks.Equality.areEqual(composer.rememberedValue(), keyHash)) {
                    com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash, composer, keyHash, keyHashSetter);
                }
                runtime.NodeUpdater.set(composer, nodes.NodeSetters.SET_MODIFIER, materialized);
                Object onClick = composer.rememberedValue();
                runtime.StateHolder expanded = singleMenuExpanded;
                if (onClick == emptyMarker) {
                    onClick = new StateAction(expanded, 7);
                    composer.updateRememberedValue(onClick);
                }
                functions.NullaryFunction clickAction = (functions.NullaryFunction) onClick;
                // The semantics block depends on context, so it is rebuilt when the context
                // instance changes as well as on first use; the click handler depends only on the
                // holder and is not rebuilt afterwards.
                boolean contextChanged = composer.changedInstance(context);
                Object semanticsBlock = composer.rememberedValue();
                if (contextChanged || semanticsBlock == emptyMarker) {
                    semanticsBlock = new screens.ContextDescription(context, 1);
                    composer.updateRememberedValue(semanticsBlock);
                }
                material.IconButtons.iconButton(clickAction,
                        semantics.SemanticsModifiers.semantics(modifier, false, (functions.UnaryFunction) semanticsBlock),
                        false, null, TopBarContents.SINGLE_MENU_ICON, composer, 196614, 28);
                // Read on every executing pass, so the dropdown opens and closes as the icon click
                // and dismiss actions change the holder.
                boolean booleanValue = (Boolean) expanded.getValue();
                Object onDismiss = composer.rememberedValue();
                if (onDismiss == emptyMarker) {
                    onDismiss = new StateAction(expanded, 9);
                    composer.updateRememberedValue(onDismiss);
                }
                functions.NullaryFunction dismissAction = (functions.NullaryFunction) onDismiss;
                models.ChatTarget secondaryTarget = this.secondaryTarget;
                runtime.StateHolder singleMenuState = this.singleMenuState;
                screens.ChatCallbacks callbacks = this.callbacks;
                // The menu content is wrapped in a composable lambda with a fixed key and receives
                // the expanded holder, singleMenuState, callbacks and both targets.
                material.Menus.dropdownMenu(booleanValue, dismissAction, null, 0L, null, null, null, 0L, 0.0F, 0.0F,
                        lambdas.ComposableLambdas.create(-685702485,
                        new SingleItemMenuContent(target, callbacks, secondaryTarget, expanded, singleMenuState),
                        composer), composer, 48, 2044);
                // end(true) closes the box node opened by startReusableNode; the enclosing replace
                // group is closed just after the if-else.
                composer.end(true);
            } else {
                composer.startReplaceGroup(1199667537);
            }
            composer.end(false);
            // Re-checks emptiness to pick the second stage. With two selected messages, the first
            // stage emitted only its empty group, and this stage shows the reaction button and
            // selection menu.
            boolean noneSelected = selectedMessages.isEmpty();
            RenbeRoApp app = this.app;
            String chatKey = this.chatKey;
            runtime.StateHolder sharedMenuState = this.sharedMenuState;
            runtime.StateHolder overflowMenuExpanded = this.overflowMenuExpanded;
            if (!noneSelected) {
                composer.startReplaceGroup(1236104813);
                Object onReaction = composer.rememberedValue();
                if (onReaction == emptyMarker) {
                    runtime.StateHolder reactionPickerShown = this.reactionPickerShown;
                    onReaction = new StateAction(reactionPickerShown, 10);
                    composer.updateRememberedValue(onReaction);
                }
                functions.NullaryFunction reactionAction = (functions.NullaryFunction) onReaction;
                // The reaction button is emitted whenever something is selected but is enabled
                // only if enabledActions contains REACTION; an empty set leaves it disabled.
                MessageActionId id = MessageActionId.REACTION;
                Set enabledActions = this.enabledActions;
                material.IconButtons.styledIconButton(reactionAction, null, enabledActions.contains(id), null, null,
                        null, TopBarContents.REACTION_ICON, composer, 805306374, 506);
                measure.MeasureRule measureRule = layouts.BoxSupport.measureRule(alignment, false);
                int keyHash = composer.compoundKeyHash;
                runtime.LocalsMap locals = composer.currentLocals();
                uicore.ModifierChain materialized = uicore.Modifiers.materialize(composer, modifier);
                nodes.UiNode.COMPANION.getClass();
                nodes.NodeFactory factory = nodes.NodeSetters.CONSTRUCTOR;
                composer.startReusableNode();
                if (composer.inserting) {
                    composer.createNode(factory);
                } else {
                    composer.useNode();
                }
                runtime.NodeUpdater.set(composer, nodes.NodeSetters.SET_MEASURE_POLICY, measureRule);
                runtime.NodeUpdater.set(composer, nodes.NodeSetters.SET_LOCALS, locals);
                nodes.NodeSetter keyHashSetter = nodes.NodeSetters.SET_KEY_HASH;
                if (composer.inserting || !checks.Equality.areEqual(composer.rememberedValue(), keyHash)) {
                    com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash, composer, keyHash, keyHashSetter);
                }
                runtime.NodeUpdater.set(composer, nodes.NodeSetters.SET_MODIFIER, materialized);
                Object onMenuClick = composer.rememberedValue();
                runtime.StateHolder menuExpanded = selectionMenuExpanded;
                if (onMenuClick == emptyMarker) {
                    onMenuClick = new StateAction(menuExpanded, 11);
                    composer.updateRememberedValue(onMenuClick);
                }
                material.IconButtons.styledIconButton((functions.NullaryFunction) onMenuClick, null, false, null, null,
                        null, TopBarContents.SELECTION_MENU_ICON, composer, 805306374, 510);
                boolean booleanValue = (Boolean) menuExpanded.getValue();
                Object onDismiss = composer.rememberedValue();
                if (onDismiss == emptyMarker) {
                    onDismiss = new StateAction(menuExpanded, 12);
                    composer.updateRememberedValue(onDismiss);
                }
                functions.NullaryFunction dismissAction = (functions.NullaryFunction) onDismiss;
                ArrayList selectionExtras = this.selectionExtras;
                runtime.StateHolder sixthSelectionState = this.sixthSelectionState;
                runtime.StateHolder seventhSelectionState = this.seventhSelectionState;
                runtime.StateHolder firstSelectionState = this.firstSelectionState;
                Map selectionMap = this.selectionMap;
                runtime.StateHolder secondSelectionState = this.secondSelectionState;
                runtime.StateHolder thirdSelectionState = this.thirdSelectionState;
                runtime.StateHolder fourthSelectionState = this.fourthSelectionState;
                runtime.StateHolder fifthSelectionState = this.fifthSelectionState;
                // SelectionMenuContent gets the selection menu's own holder (menuExpanded)
                // together with overflowMenuExpanded, sharedMenuState, app and chatKey, which the
                // overflow path also uses.
                material.Menus.dropdownMenu(booleanValue, dismissAction, null, 0L, null, null, null, 0L, 0.0F, 0.0F,
                        lambdas.ComposableLambdas.create(697207636,
                        new SelectionMenuContent(firstSelectionState, selectedMessages, selectionMap, context,
                        secondSelectionState, enabledActions, thirdSelectionState, fourthSelectionState,
                        fifthSelectionState, app, chatKey, selectionExtras, sharedMenuState, overflowMenuExpanded,
                        menuExpanded, sixthSelectionState, seventhSelectionState), composer), composer, 48,
                        2044);
                // Closes the box node first, then the replace group opened with key 1236104813;
                // the overflow branch ends in the same order.
                composer.end(true);
                composer.end(false);
            } else {
                composer.startReplaceGroup(1242946544);
                measure.MeasureRule measureRule = layouts.BoxSupport.measureRule(alignment, false);
                int keyHash = composer.compoundKeyHash;
                runtime.LocalsMap locals = composer.currentLocals();
                uicore.ModifierChain materialized = uicore.Modifiers.materialize(composer, modifier);
                nodes.UiNode.COMPANION.getClass();
                nodes.NodeFactory factory = nodes.NodeSetters.CONSTRUCTOR;
                composer.startReusableNode();
                if (composer.inserting) {
                    composer.createNode(factory);
                } else {
                    composer.useNode();
                }
                runtime.NodeUpdater.set(composer, nodes.NodeSetters.SET_MEASURE_POLICY, measureRule);
                runtime.NodeUpdater.set(composer, nodes.NodeSetters.SET_LOCALS, locals);
                nodes.NodeSetter keyHashSetter = nodes.NodeSetters.SET_KEY_HASH;
                if (composer.inserting || !checks.Equality.areEqual(composer.rememberedValue(), keyHash)) {
                    com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash, composer, keyHash, keyHashSetter);
                }
                runtime.NodeUpdater.set(composer, nodes.NodeSetters.SET_MODIFIER, materialized);
                // The label is resolved through the composer and feeds only the semantics of the
                // overflow icon.
                String label = StringResources.getString(2131820788, composer);
                Object onOverflowClick = composer.rememberedValue();
                if (onOverflowClick == emptyMarker) {
                    onOverflowClick = new StateAction(overflowMenuExpanded, 13);
                    composer.updateRememberedValue(onOverflowClick);
                }
                functions.NullaryFunction clickAction = (functions.NullaryFunction) onOverflowClick;
                // The semantics block is rebuilt when changed reports a different label or on
                // first use; the click handler stays the one first stored.
                boolean labelChanged = composer.changed(label);
                Object semanticsBlock = composer.rememberedValue();
                if (labelChanged || semanticsBlock == emptyMarker) {
                    semanticsBlock = new widgets.TextSemantics(label, 11);
                    composer.updateRememberedValue(semanticsBlock);
                }
                material.IconButtons.iconButton(clickAction,
                        semantics.SemanticsModifiers.semantics(modifier, false, (functions.UnaryFunction) semanticsBlock),
                        false, null, TopBarContents.OVERFLOW_MENU_ICON, composer, 196614, 28);
                boolean booleanValue = (Boolean) overflowMenuExpanded.getValue();
                Object onDismiss = composer.rememberedValue();
                if (onDismiss == emptyMarker) {
                    onDismiss = new StateAction(overflowMenuExpanded, 8);
                    composer.updateRememberedValue(onDismiss);
                }
                functions.NullaryFunction dismissAction = (functions.NullaryFunction) onDismiss;
                // OverflowMenuContent receives all the overflow fields plus app, chatKey, context,
                // sharedMenuState and its own expanded holder.
                material.Menus.dropdownMenu(booleanValue, dismissAction, null, 0L, null, null, null, 0L, 0.0F, 0.0F,
                        lambdas.ComposableLambdas.create(1297878827,
                        new OverflowMenuContent(firstOverflowState, firstOverflowList, secondOverflowList,
                        thirdOverflowList, secondOverflowState, thirdOverflowState, firstOverflowSet,
                        fourthOverflowState, app, chatKey, overflowAction, fifthOverflowState, firstOverflowFlag,
                        secondOverflowFlag, thirdOverflowFlag, context, sharedMenuState, overflowMenuExpanded,
                        secondOverflowSet, sixthOverflowState, overflowValue, seventhOverflowState,
                        eighthOverflowState, ninthOverflowState), composer), composer, 48, 2044);
                composer.end(true);
                composer.end(false);
            }
        } else {
            composer.skipToGroupEnd();
        }
        // Always returns the unit value; the UI is emitted through the composer, not returned.
        return base.UnitValue.INSTANCE;
    }
}
