/*
 * Supplies four composable bodies, each taking a Composer and a changed-flags mask. The first is a
 * full-size box hosting the call screen content. The second is a pairing column that moves from a
 * permission prompt to a QR scanner to a review of the scanned candidate with a code field. The
 * last two are confirm buttons whose actions are remembered across recompositions. Every branch
 * first asks the composer whether to run and otherwise skips to the group end. A remembered action
 * is rebuilt only when one of its keyed inputs reports a change or nothing is stored yet;
 * otherwise the same instance is passed again.
 */
package app.renbero.ui;

import app.renbero.chat.PermissionRequestAction;
import actions.ValueChangeHandler;

import android.content.Context;

import androidx.compose.foundation.layout.FillElement;

import app.renbero.RenbeRoApp;
import app.renbero.mesh.PairingReadiness;

import input.MaxLengthTransformation;

import app.renbero.trust.Composer;
import app.renbero.trust.ComposerCompanion;
import app.renbero.trust.ComposerUtils;
import app.renbero.trust.EmptyMarker;
import runtime.MutableIntState;
import app.renbero.trust.MutableState;

import support.StringResources;

// Several composable lambdas share this class; $caseIndex selects which one runs.
public final class PairingContent implements functions.Function2 {
    /**
     * 0, 1 and 2 pick their own cases, and any other value runs the last confirm button.
     */
    public final int $caseIndex;
    /**
     * Each case casts the slots to its own types, so a slot's name need not match its content.
     * Case 0 reads $ctx as call UI state and $context as a title string, while case 2 reads $ctx
     * as the app and $context as a circle id.
     */
    public final Object $ctx;
    public final Object $context;
    public final Object $onDone;
    public final Object $remoteProfile;
    public final Object $remotePrivateId;
    public final Object $fingerprintMatches;
    public final Object $scanError;

    public PairingContent(Object ctx, Object context, Object onDone, Object remoteProfile, Object remotePrivateId, Object fingerprintMatches, Object scanError, int caseIndex) {
        this.$caseIndex = caseIndex;
        this.$ctx = ctx;
        this.$context = context;
        this.$onDone = onDone;
        this.$remoteProfile = remoteProfile;
        this.$remotePrivateId = remotePrivateId;
        this.$fingerprintMatches = fingerprintMatches;
        this.$scanError = scanError;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.$caseIndex) {
            case 0: {
                Composer composer = (Composer) obj;
                int changedFlags = (Integer) obj2;
                // The body runs unless the composer allows skipping; in that case the earlier
                // output is kept.
                if (composer.shouldExecute(changedFlags & 1, (changedFlags & 3) != 2)) {
                    FillElement fillElement = androidx.compose.foundation.layout.c_2.c;
                    functions.Function0 fingerprintMatches = (functions.Function0) this.$fingerprintMatches;
                    functions.Function0 scanError = (functions.Function0) this.$scanError;
                    app.call.CallUiState callUiState = (app.call.CallUiState) this.$ctx;
                    String title = (String) this.$context;
                    functions.Function0 onDone = (functions.Function0) this.$onDone;
                    functions.Function0 remoteProfile = (functions.Function0) this.$remoteProfile;
                    functions.Function0 remotePrivateId = (functions.Function0) this.$remotePrivateId;
                    // The call content is wrapped by ComposeLambdaFactory with a fixed key and
                    // receives the call state, the title and five callbacks; the box around it
                    // uses the shared fill modifier.
                    layout.BoxLayout.render(fillElement, null, lambdas.ComposeLambdaFactory.create(259308340, new CallScreenContent(callUiState, title, onDone, remoteProfile, remotePrivateId, fingerprintMatches, scanError, 0), composer), composer, 3078);
                } else {
                    composer.skipToGroupEnd();
                }
                return base.Unit.INSTANCE;
            }
            case 1: {
                Composer composer = (Composer) obj;
                int changedFlags = (Integer) obj2;
                if (composer.shouldExecute(changedFlags & 1, (changedFlags & 3) != 2)) {
                    layout.SpacingSpec spacingSpecSpacedBy = layout.Arrangement.spacedBy(10);
                    modifier.EmptyModifier emptyModifier = modifier.EmptyModifier.INSTANCE;
                    // Children stack in one start-aligned column with 10 units between them. The
                    // node is started with the same create-or-reuse sequence used elsewhere and is
                    // closed by the final endReplaceableGroup(true).
                    layout.ColumnMeasurePolicy columnMeasurePolicy = layout.ColumnPolicies.measure(spacingSpecSpacedBy, modifier.Alignment.Start, composer, 6);
                    int compoundKeyHash = composer.compoundKeyHash;
                    runtime.CompositionLocalScope compositionLocalScope = composer.currentCompositionLocalScope();
                    modifier.Modifier materializedModifier = modifier.Modifiers.materialize(composer, emptyModifier);
                    node.ComposeNodeRoot.constructorMarker.getClass();
                    node.NodeFactory nodeFactory = node.ComposeNodeCompanion.factory;
                    composer.startNode();
                    if (composer.inserting) {
                        composer.createNode(nodeFactory);
                    } else {
                        composer.useNode();
                    }
                    ComposerUtils.set(composer, node.ComposeNodeCompanion.setMeasurePolicy, columnMeasurePolicy);
                    ComposerUtils.set(composer, node.ComposeNodeCompanion.setLocalScope, compositionLocalScope);
                    node.NodeSetter setCompositeKeyHash = node.ComposeNodeCompanion.setCompositeKeyHash;
                    if (composer.inserting || !intrinsics.Intrinsics.areEqual(composer.rememberedValue(), compoundKeyHash)) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(compoundKeyHash, composer, compoundKeyHash, setCompositeKeyHash);
                    }
                    ComposerUtils.set(composer, node.ComposeNodeCompanion.setModifier, materializedModifier);
                    // The Boolean in $remoteProfile sets the first step: while it is false only
                    // the prompt and the request button show, and neither the scanner nor the
                    // review is composed.
                    boolean permissionGranted = (Boolean) ((MutableState) this.$remoteProfile).getValue();
                    EmptyMarker emptyMarker = ComposerCompanion.Empty;
                    if (!permissionGranted) {
                        // Each branch opens a replaceable group under its own fixed key, so
                        // switching branches replaces the earlier content instead of reusing its
                        // slots.
                        composer.startReplaceableGroup(996369765);
                        material.AppText.render(StringResources.stringResource(2131821385, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                        activity.DialogHostState dialogHostState = (activity.DialogHostState) this.$ctx;
                        // The request action is rebuilt when the dialog host changes or nothing is
                        // stored; otherwise the stored instance is passed to the button again.
                        boolean zChanged = composer.changed(dialogHostState);
                        Object objRememberedValue = composer.rememberedValue();
                        if (zChanged || objRememberedValue == emptyMarker) {
                            objRememberedValue = new PermissionRequestAction(dialogHostState, 1);
                            composer.updateRememberedValue(objRememberedValue);
                        }
                        material.IconButtonHost.render((functions.Function0) objRememberedValue, null, false, null, null, null, null, null, ComposableSingletons.permissionButtonContent, composer, 805306368, 510);
                        composer.endReplaceableGroup(false);
                    } else {
                        runtime.State candidateState = (MutableState) this.$remotePrivateId;
                        // A null candidate shows the scanner; a non-null one moves to the review
                        // branch.
                        if ((app.circle.envelope.CircleEnrollmentCandidate) candidateState.getValue() == null) {
                            composer.startReplaceableGroup(1001984390);
                            RenbeRoApp renbeRoApp = (RenbeRoApp) this.$context;
                            boolean appChanged = composer.changed(renbeRoApp);
                            Context context = (Context) this.$onDone;
                            boolean zChanged = appChanged | composer.changed(context);
                            Object objRememberedValue2 = composer.rememberedValue();
                            // The scan handler captures the app, the context and the two states,
                            // but it is rebuilt only when the app or the context changes.
                            if (zChanged || objRememberedValue2 == emptyMarker) {
                                MutableState fingerprintMatches = (MutableState) this.$fingerprintMatches;
                                objRememberedValue2 = new ScanResultHandler(renbeRoApp, context, fingerprintMatches, candidateState, 0);
                                composer.updateRememberedValue(objRememberedValue2);
                            }
                            PairingUi.QrScannerView(48, composer, (functions.Function1) objRememberedValue2, androidx.compose.foundation.layout.c_2.f(androidx.compose.foundation.layout.c_2.d(emptyModifier, 1.0F), 260));
                            composer.endReplaceableGroup(false);
                        } else {
                            composer.startReplaceableGroup(997264580);
                            // The candidate is read again for the review; if it is null at this
                            // read the branch throws instead of rendering empty fields.
                            app.circle.envelope.CircleEnrollmentCandidate circleEnrollmentCandidate = (app.circle.envelope.CircleEnrollmentCandidate) candidateState.getValue();
                            if (circleEnrollmentCandidate == null) {
                                throw new IllegalArgumentException("Required value was null.");
                            }
                            text.TextStyle titleStyle = ((material.Typography) composer.consume(material.AppTypography.current)).titleStyle;
                            material.AppText.render(circleEnrollmentCandidate.displayName, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, titleStyle, composer, 0, 0, 65534);
                            // The fingerprint is split into 4-character chunks, the first 8 are
                            // kept and joined with single spaces in a monospace font. A
                            // 40-character value shows 32 characters in 8 groups, and a
                            // 10-character value shows three groups, the last one with 2
                            // characters.
                            material.AppText.render(collections.ListUtils.joinToString(collections.ListUtils.take(app.renbero.regex.StringUtils.chunked(circleEnrollmentCandidate.fingerprint, 4), 8), " ", null, null, null, 62), null, 0L, 0L, null, font.FontFamilies.monospace, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131006);
                            Number number = circleEnrollmentCandidate.memberCount;
                            // Both outcomes open a group, with keys that differ by one, so the
                            // single endReplaceableGroup after them always has a matching start.
                            if (number == null) {
                                composer.startReplaceableGroup(997569743);
                            } else {
                                composer.startReplaceableGroup(997569744);
                                material.AppText.render(StringResources.stringResource(2131820919, new Object[]{number.intValue()}, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                            }
                            composer.endReplaceableGroup(false);
                            material.AppText.render(StringResources.stringResource(2131821392, new Object[]{circleEnrollmentCandidate.label}, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                            // The warning in the error colour shows only when readiness is not
                            // READY; the empty group in the other branch keeps starts and ends
                            // balanced.
                            if (circleEnrollmentCandidate.readiness != PairingReadiness.READY) {
                                composer.startReplaceableGroup(997859439);
                                material.AppText.render(StringResources.stringResource(2131820925, composer), null, ((material.ColorScheme) composer.consume(material.AppColors.current)).error, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131066);
                            } else {
                                composer.startReplaceableGroup(975692269);
                            }
                            composer.endReplaceableGroup(false);
                            MutableState codeState = (MutableState) this.$scanError;
                            String str = (String) codeState.getValue();
                            // Remembered with no keys, so one handler writing into codeState is
                            // created on first composition and then reused.
                            Object objRememberedValue3 = composer.rememberedValue();
                            if (objRememberedValue3 == emptyMarker) {
                                objRememberedValue3 = new ValueChangeHandler(codeState, 13);
                                composer.updateRememberedValue(objRememberedValue3);
                            }
                            material.AppTextField.render(str, (functions.Function1) objRememberedValue3, null, false, null, ComposableSingletons.codeFieldLabel, null, null, null, new MaxLengthTransformation(123), null, true, 0, 0, null, null, composer, 1572912, 12779520, 8224700);
                            // Closes the review group opened under key 997264580.
                            composer.endReplaceableGroup(false);
                        }
                    }
                    // Closes the column node. Each branch above has already closed its own group,
                    // so this matches the startNode at the top of this case.
                    composer.endReplaceableGroup(true);
                } else {
                    composer.skipToGroupEnd();
                }
                return base.Unit.INSTANCE;
            }
            case 2: {
                Composer composer = (Composer) obj;
                int changedFlags = (Integer) obj2;
                if (composer.shouldExecute(changedFlags & 1, (changedFlags & 3) != 2)) {
                    RenbeRoApp renbeRoApp = (RenbeRoApp) this.$ctx;
                    // The confirm action is keyed on the app, the circle id, the member summary
                    // and the context. A change to any of them, or no stored value, builds a new
                    // PairingConfirmAction; the three state holders it captures are not keys.
                    boolean zChanged = composer.changed(renbeRoApp);
                    model.CircleId circleId = (model.CircleId) this.$context;
                    boolean zChanged2 = zChanged | composer.changed(circleId);
                    app.circle.envelope.MemberSummary memberSummary = (app.circle.envelope.MemberSummary) this.$onDone;
                    boolean zChanged3 = zChanged2 | composer.changed(memberSummary);
                    Context context = (Context) this.$remoteProfile;
                    boolean zChanged4 = zChanged3 | composer.changed(context);
                    Object objRememberedValue4 = composer.rememberedValue();
                    if (zChanged4 || objRememberedValue4 == ComposerCompanion.Empty) {
                        MutableState fingerprintMatches = (MutableState) this.$fingerprintMatches;
                        MutableIntState scanError = (MutableIntState) this.$scanError;
                        MutableState remotePrivateId = (MutableState) this.$remotePrivateId;
                        objRememberedValue4 = new PairingConfirmAction(renbeRoApp, circleId, memberSummary, context, remotePrivateId, fingerprintMatches, scanError);
                        composer.updateRememberedValue(objRememberedValue4);
                    }
                    // The remembered action becomes the click handler, and the button content
                    // comes from a shared singleton.
                    material.IconButtonHost.render((functions.Function0) objRememberedValue4, null, false, null, null, null, null, null, ComposableSingletons.confirmButtonContent, composer, 805306368, 510);
                } else {
                    composer.skipToGroupEnd();
                }
                return base.Unit.INSTANCE;
            }
            default: {
                Composer composer = (Composer) obj;
                int changedFlags = (Integer) obj2;
                if (composer.shouldExecute(changedFlags & 1, (changedFlags & 3) != 2)) {
                    // The candidate is read from the state held in $onDone and is itself a key, so
                    // a different candidate object builds a new action.
                    app.circle.envelope.CircleEnrollmentCandidate circleEnrollmentCandidate2 = (app.circle.envelope.CircleEnrollmentCandidate) ((MutableState) this.$onDone).getValue();
                    RenbeRoApp renbeRoApp = (RenbeRoApp) this.$ctx;
                    boolean zChanged = composer.changed(renbeRoApp) | composer.changed(circleEnrollmentCandidate2);
                    Context context = (Context) this.$context;
                    boolean zChanged2 = zChanged | composer.changed(context);
                    Object objRememberedValue5 = composer.rememberedValue();
                    // codeState is captured by the action and read for the enabled check below. A
                    // READY candidate with "12345" stays disabled until a sixth character is
                    // typed, and a null candidate gives null readiness, which never equals READY.
                    MutableState codeState = (MutableState) this.$remoteProfile;
                    if (zChanged2 || objRememberedValue5 == ComposerCompanion.Empty) {
                        MutableState fingerprintMatches = (MutableState) this.$fingerprintMatches;
                        MutableIntState scanError = (MutableIntState) this.$scanError;
                        MutableState remotePrivateId = (MutableState) this.$remotePrivateId;
                        PairingConfirmAction confirmAction = new PairingConfirmAction(renbeRoApp, circleEnrollmentCandidate2, context, codeState, remotePrivateId, fingerprintMatches, scanError);
                        composer.updateRememberedValue(confirmAction);
                        objRememberedValue5 = confirmAction;
                    }
                    // Enabled only when the peer is ready and a six-character code was entered.
                    material.IconButtonHost.render((functions.Function0) objRememberedValue5, null, (circleEnrollmentCandidate2 != null ? circleEnrollmentCandidate2.readiness : null) == PairingReadiness.READY && ((String) codeState.getValue()).length() == 6, null, null, null, null, null, ComposableSingletons.joinButtonContent, composer, 805306368, 506);
                } else {
                    composer.skipToGroupEnd();
                }
                return base.Unit.INSTANCE;
            }
        }
    }
}
