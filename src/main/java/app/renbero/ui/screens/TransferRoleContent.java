/*
 * Draws the transfer screen's scrolling column: an intro line, then content picked by the value
 * held in role, then, once a role is chosen, an outlined button that runs onContinue. invoke is
 * the composable body. It emits a column layout node directly, then picks among the role-choice
 * buttons, the sender flow and the receiver flow, each wrapped in its own replace group. Click and
 * sync callbacks are cached in the composer's remembered slots, so each one is rebuilt only when a
 * launcher or app instance it captures changes. All screen state lives in MutableState holders
 * passed in by the caller, and invoke both reads and writes them.
 */
package app.renbero.ui.screens;

import androidx.activity.compose.ManagedActivityResultLauncher;
import androidx.compose.foundation.ScrollKt;
import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.material3.ButtonKt;
import androidx.compose.material3.MaterialTheme;
import androidx.compose.material3.Typography;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.res.StringResources_androidKt;

import kotlin.NoWhenBranchMatchedException;

import app.renbero.R;
import app.renbero.RenbeRoApp;
import app.renbero.TransferReceiverState;
import app.renbero.TransferSenderState;

import app.sorting.IdentitySecret;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/** Column content of the transfer screen; what it shows depends on the chosen transfer role. */
public final class TransferRoleContent implements Function3 {

    /**
     * Captured by the sender-choice callback to export the root secret, and by the receiver sync
     * callback, which locks on it.
     */
    public final RenbeRoApp app;
    /**
     * Used only to request the camera permission from both flows.
     */
    public final ManagedActivityResultLauncher launcher;
    /**
     * Run by the outlined button that appears once the role is no longer UNCHOSEN.
     */
    public final Function0 onContinue;
    /**
     * Holds a TransferRole; its ordinal picks the branch, and the choice buttons write it.
     */
    public final MutableState role;
    /**
     * Holds the TransferSenderState created by the sender choice; while it is null, the sender
     * branch draws only its title.
     */
    public final MutableState contactParams;
    /**
     * Holds the TransferReceiverState created by the receiver choice; a null value leaves the
     * receiver branch with only its title.
     */
    public final MutableState chatParams;
    /**
     * Int counter; the step and sync callbacks add 1 to it, reading it through
     * TransferScreenKt.readInt.
     */
    public final MutableState step;
    /**
     * Boolean that only the remembered toggle callback writes.
     */
    public final MutableState toggle;
    public final MutableState ready;
    /**
     * Read by the sender flow and set to true by its sync callback.
     */
    public final MutableState receiverSync;
    /**
     * Read by the receiver flow and set to true once a received secret has been applied.
     */
    public final MutableState senderSync;

    /**
     * Stores every holder as given, with no checks; the same holders must be passed again for the
     * remembered callbacks to keep pointing at live state.
     */
    public TransferRoleContent(RenbeRoApp app, ManagedActivityResultLauncher launcher, Function0 onContinue, MutableState role, MutableState contactParams, MutableState chatParams, MutableState step, MutableState toggle, MutableState ready, MutableState receiverSync, MutableState senderSync) {
        this.app = app;
        this.launcher = launcher;
        this.onContinue = onContinue;
        this.role = role;
        this.contactParams = contactParams;
        this.chatParams = chatParams;
        this.step = step;
        this.toggle = toggle;
        this.ready = ready;
        this.receiverSync = receiverSync;
        this.senderSync = senderSync;
    }

    /**
     * Receives the inner padding, the composer and the change flags, and always returns Unit.
     */
    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        PaddingValues innerPadding = (PaddingValues) obj;
        Composer composer = (Composer) obj2;
        int flags = ((Integer) obj3).intValue();
        // Bit pair 0-1 of flags says whether the inner padding changed; when the caller left it unset,
        // the padding is compared here, giving 4 if changed and 2 if not.
        if ((flags & 6) == 0) {
            flags |= composer.changed(innerPadding) ? 4 : 2;
        }
        // The body is skipped only when the masked flags equal 18 and the composer allows
        // skipping. For example, flags 18 give 18 & 19 = 18, so the body may be skipped, while
        // flags 20 give 16, so the content is composed.
        if ((flags & 19) != 18 || !composer.getSkipping()) {
            Modifier modifier = Modifier.Companion;
            // Fills the available size, applies the inner padding, makes the result scroll
            // vertically with a remembered scroll state, then applies
            // TransferRoleShimsKt.paddingDp with 16.
            Modifier paddedModifier = TransferRoleShimsKt.paddingDp(ScrollKt.verticalScroll(PaddingKt.padding(SizeKt.fillMaxSize(modifier, 1.0f), innerPadding), ScrollKt.rememberScrollState(0, composer, 0, 1), true, null, false), 16);
            // Children are stacked with TransferRoleShimsKt.spacedByDp(12) between them and
            // aligned to the start edge.
            MeasurePolicy colMeasurePolicy = ColumnKt.columnMeasurePolicy(TransferRoleShimsKt.spacedByDp(12), Alignment.Companion.getStart(), composer, 6);
            int keyHash = composer.getCompoundKeyHash();
            CompositionLocalMap localMap = composer.getCurrentCompositionLocalMap();
            Modifier materializedModifier = ComposedModifierKt.materializeModifier(composer, paddedModifier);
            Function0 nodeConstructor = ComposeUiNode.Companion.getConstructor();
            // A new node is created on first insertion; otherwise the existing node is reused. Its
            // measure policy, locals and modifier are then applied to that node.
            composer.startReusableNode();
            if (composer.getInserting()) {
                composer.createNode(nodeConstructor);
            } else {
                composer.useNode();
            }
            composer.apply(colMeasurePolicy, ComposeUiNode.Companion.getSetMeasurePolicy());
            composer.apply(localMap, ComposeUiNode.Companion.getSetResolvedCompositionLocals());
            Function2 layoutSetter = ComposeUiNode.Companion.getSetCompositeKeyHash();
            // The key hash is pushed to the node only when it is inserted or when the stored hash
            // differs, so unchanged recompositions do no extra work.
            if (composer.getInserting() || !kotlin.jvm.internal.Intrinsics.areEqual(composer.rememberedValue(), Integer.valueOf(keyHash))) {
                composer.updateRememberedValue(Integer.valueOf(keyHash));
                composer.apply(Integer.valueOf(keyHash), layoutSetter);
            }
            composer.apply(materializedModifier, ComposeUiNode.Companion.getSetModifier());
            Typography typographyLocal = MaterialTheme.INSTANCE.getTypography(composer, 0);
            // The intro text appears above every branch.
            TransferRoleShimsKt.roleText(StringResources_androidKt.stringResource(R.string.identity_transfer_intro, composer, 0), typographyLocal.getBodyMedium(), composer, 0);
            MutableState roleState = this.role;
            // Ordinal 0 shows the two role choices, 1 the sender flow and 2 the receiver flow; any
            // other ordinal closes its group and throws.
            int roleOrdinal = ((TransferRole) roleState.getValue()).ordinal();
            // The composer returns this marker from rememberedValue when a slot holds nothing yet,
            // which is how each callback below is created only on the first pass.
            Object emptyMarker = Composer.Companion.getEmpty();
            RenbeRoApp app = this.app;
            MutableState contactState = this.contactParams;
            MutableState chatState = this.chatParams;
            // Every branch opens one group with startReplaceGroup and closes it with endReplaceGroup,
            // so each branch has to keep them balanced or later content will read the wrong slots.
            if (roleOrdinal != 0) {
                ManagedActivityResultLauncher launcher = this.launcher;
                MutableState stepState = this.step;
                MutableState toggleState = this.toggle;
                MutableState readyState = this.ready;
                if (roleOrdinal != 1) {
                    if (roleOrdinal != 2) {
                        // Reached only for an ordinal outside 0 to 2; the group is closed before
                        // throwing so the group stack stays balanced.
                        composer.startReplaceGroup(-2077195999);
                        composer.endReplaceGroup();
                        throw new NoWhenBranchMatchedException();
                    }
                    composer.startReplaceGroup(33733673);
                    // A null receiver state skips the flow and falls through to the empty group.
                    TransferReceiverState chatScreenParams = (TransferReceiverState) chatState.getValue();
                    TransferRoleShimsKt.roleText(StringResources_androidKt.stringResource(R.string.identity_transfer_receiver_title, composer, 0), typographyLocal.getBodySmall(), composer, 0);
                    if (chatScreenParams != null) {
                        composer.startReplaceGroup(34011805);
                        TransferScreenKt.readInt(stepState);
                        boolean toggled = (Boolean) toggleState.getValue();
                        boolean isReady = (Boolean) readyState.getValue();
                        MutableState syncState = this.senderSync;
                        boolean synced = (Boolean) syncState.getValue();
                        // The four remembered slots are consumed in a fixed order (toggle,
                        // permission request, step, sync), and that order must stay the same on
                        // every pass for each read to return its own callback.
                        Object toggleAction = composer.rememberedValue();
                        if (toggleAction == emptyMarker) {
                            // This callback has no key because it captures only a state holder, so
                            // it is built once.
                            toggleAction = (Function1) on -> { toggleState.setValue(on); return Unit.INSTANCE; };
                            composer.updateRememberedValue(toggleAction);
                        }
                        // Rebuilt when the launcher instance changes, so the callback never
                        // launches through a replaced launcher.
                        boolean launcherChanged = composer.changedInstance(launcher);
                        Object requestAction = composer.rememberedValue();
                        if (launcherChanged || requestAction == emptyMarker) {
                            requestAction = (Function0) () -> { launcher.launch("android.permission.CAMERA"); return Unit.INSTANCE; };
                            composer.updateRememberedValue(requestAction);
                        }
                        Object stepAction = composer.rememberedValue();
                        if (stepAction == emptyMarker) {
                            // Adds one to the counter, for example from 2 to 3.
                            stepAction = (Function0) () -> { stepState.setValue(TransferScreenKt.readInt(stepState) + 1); return Unit.INSTANCE; };
                            composer.updateRememberedValue(stepAction);
                        }
                        boolean appChanged = composer.changedInstance(app);
                        Object syncAction = composer.rememberedValue();
                        // Rebuilt when the app instance changes, because it calls applySecret on
                        // the captured app.
                        if (appChanged || syncAction == emptyMarker) {
                            syncAction = (Function1) secret -> {
                                // The identity is installed while holding the app's lock, then the
                                // flag and the step counter tell the screen it is done.
                                synchronized (app) {
                                    app.applySecret((IdentitySecret) secret);
                                }
                                // The flag and the step are set only after the lock is released
                                // and the secret has been applied.
                                syncState.setValue(Boolean.TRUE);
                                stepState.setValue(TransferScreenKt.readInt(stepState) + 1);
                                return Unit.INSTANCE;
                            };
                            composer.updateRememberedValue(syncAction);
                        }
                        TransferScreenKt.showReceiverState(chatScreenParams, toggled, isReady, synced, (Function1) toggleAction, (Function0) requestAction, (Function0) stepAction, (Function1) syncAction, composer, 1597440);
                        composer.endReplaceGroup();
                    } else {
                        // The empty group with key 26741840 recurs wherever nothing is drawn, so
                        // every path opens and closes a group.
                        composer.startReplaceGroup(26741840);
                        composer.endReplaceGroup();
                    }
                    composer.endReplaceGroup();
                } else {
                    composer.startReplaceGroup(32587479);
                    // A null sender state likewise draws only the title.
                    TransferSenderState contactScreenParams = (TransferSenderState) contactState.getValue();
                    TransferRoleShimsKt.roleText(StringResources_androidKt.stringResource(R.string.identity_transfer_sender_title, composer, 0), typographyLocal.getBodySmall(), composer, 0);
                    if (contactScreenParams != null) {
                        composer.startReplaceGroup(32865611);
                        TransferScreenKt.readInt(stepState);
                        boolean toggled = (Boolean) toggleState.getValue();
                        boolean isReady = (Boolean) readyState.getValue();
                        // The sender flow reads receiverSync, while the receiver flow reads
                        // senderSync.
                        MutableState syncState = this.receiverSync;
                        boolean synced = (Boolean) syncState.getValue();
                        Object toggleAction = composer.rememberedValue();
                        if (toggleAction == emptyMarker) {
                            toggleAction = (Function1) on -> { toggleState.setValue(on); return Unit.INSTANCE; };
                            composer.updateRememberedValue(toggleAction);
                        }
                        boolean launcherChanged = composer.changedInstance(launcher);
                        Object requestAction = composer.rememberedValue();
                        if (launcherChanged || requestAction == emptyMarker) {
                            requestAction = (Function0) () -> { launcher.launch("android.permission.CAMERA"); return Unit.INSTANCE; };
                            composer.updateRememberedValue(requestAction);
                        }
                        Object stepAction = composer.rememberedValue();
                        if (stepAction == emptyMarker) {
                            stepAction = (Function0) () -> { stepState.setValue(TransferScreenKt.readInt(stepState) + 1); return Unit.INSTANCE; };
                            composer.updateRememberedValue(stepAction);
                        }
                        boolean appChanged = composer.changedInstance(app);
                        Object syncAction = composer.rememberedValue();
                        if (appChanged || syncAction == emptyMarker) {
                            // Unlike the receiver's callback, this one takes no secret, so it only
                            // marks the sender as synced and advances the step.
                            syncAction = (Function0) () -> {
                                syncState.setValue(Boolean.TRUE);
                                stepState.setValue(TransferScreenKt.readInt(stepState) + 1);
                                return Unit.INSTANCE;
                            };
                            composer.updateRememberedValue(syncAction);
                        }
                        TransferScreenKt.showSenderState(contactScreenParams, toggled, isReady, synced, (Function1) toggleAction, (Function0) requestAction, (Function0) stepAction, (Function0) syncAction, composer, 1597440);
                        composer.endReplaceGroup();
                    } else {
                        composer.startReplaceGroup(26741840);
                        composer.endReplaceGroup();
                    }
                    composer.endReplaceGroup();
                }
            } else {
                // Both choice buttons write their flow's state and the role in the same click, so
                // the next composition sees the new role together with a non-null state.
                composer.startReplaceGroup(31412920);
                TransferRoleShimsKt.roleText(StringResources_androidKt.stringResource(R.string.identity_transfer_choose_role, composer, 0), typographyLocal.getTitleMedium(), composer, 0);
                boolean appChanged = composer.changedInstance(app);
                Object firstChoice = composer.rememberedValue();
                // Rebuilt when the app changes, since it reads the identity from the captured app.
                if (appChanged || firstChoice == emptyMarker) {
                    firstChoice = (Function0) () -> {
                        // This phone sends: a fresh session around the app identity's exported root secret.
                        contactState.setValue(new TransferSenderState(app.getIdentity().exportRootSecret()));
                        roleState.setValue(TransferRole.SOURCE);
                        return Unit.INSTANCE;
                    };
                    composer.updateRememberedValue(firstChoice);
                }
                ButtonKt.Button((Function0) firstChoice, SizeKt.fillMaxWidth(modifier, 1.0f), true, null, null, null, null, null, null, TransferRoleShimsKt.getChooseSenderLabel(), composer, 805306416, 508);
                // Captures only state holders, so it has no key and is built once.
                Object secondChoice = composer.rememberedValue();
                if (secondChoice == emptyMarker) {
                    secondChoice = (Function0) () -> {
                        // The receiver starts from an empty TransferReceiverState, while the
                        // sender starts from exported secret material.
                        chatState.setValue(new TransferReceiverState());
                        roleState.setValue(TransferRole.TARGET);
                        return Unit.INSTANCE;
                    };
                    composer.updateRememberedValue(secondChoice);
                }
                ButtonKt.Button((Function0) secondChoice, SizeKt.fillMaxWidth(modifier, 1.0f), true, null, null, null, null, null, null, TransferRoleShimsKt.getChooseReceiverLabel(), composer, 805306422, 508);
                composer.endReplaceGroup();
            }
            // The outlined button appears for any chosen role and hands control to onContinue;
            // when the role is UNCHOSEN, an empty group keeps the structure balanced.
            if ((TransferRole) roleState.getValue() != TransferRole.UNCHOSEN) {
                composer.startReplaceGroup(34916106);
                Modifier fillWidth = SizeKt.fillMaxWidth(modifier, 1.0f);
                Function3 buttonContent = TransferRoleShimsKt.getStartOverLabel();
                ButtonKt.OutlinedButton(this.onContinue, fillWidth, true, null, null, null, null, null, null, buttonContent, composer, 805306422, 508);
            } else {
                composer.startReplaceGroup(26741840);
            }
            composer.endReplaceGroup();
            // endNode closes the column node opened by startReusableNode; endReplaceGroup calls above
            // only close groups.
            composer.endNode();
        } else {
            // Keeps the previously emitted column when nothing has changed.
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
