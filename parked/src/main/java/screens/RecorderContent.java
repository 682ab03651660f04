/*
 * Builds the recorder screen in two layers, and variant picks which. Variant 0 draws a full-size
 * black surface whose content is a copy of this object with variant 1, carrying every field
 * through. Variant 1 lays out a padded, centered column with these parts: a back button, a rounded
 * preview box that shows the capture pane only while previewVisible is true, an elapsed-time
 * readout with a hint, a submit button, and an error line while errorMessage holds text. The
 * preview pane receives setters for captureTarget and errorMessage. The submit action is built
 * from those states together with sessionState, progressState, elapsed and busy.
 */
package screens;

import modifiers.Clipping;

import android.content.Context;

import androidx.compose.foundation.layout.FillElement;
import androidx.compose.foundation.layout.HorizontalAlignElement;

import java.util.Arrays;
import java.util.Locale;

public final class RecorderContent implements functions.Block2 {
    public final int variant;
    public final functions.Block0 onBack;
    public final Context context;
    public final coroutines.TaskScope scope;
    public final RecorderModel model;
    public final functions.Block1 onResult;
    public final runtime.ValueState sessionState;
    public final runtime.ValueState progressState;
    public final runtime.ValueState previewVisible;
    public final runtime.ValueState captureTarget;
    public final runtime.ValueState errorMessage;
    public final runtime.LongState elapsed;
    public final runtime.ValueState busy;

    public RecorderContent(functions.Block0 onBack, Context context, coroutines.TaskScope scope, RecorderModel model,
            functions.Block1 onResult, runtime.ValueState sessionState, runtime.ValueState progressState,
            runtime.ValueState previewVisible, runtime.ValueState captureTarget, runtime.ValueState errorMessage,
            runtime.LongState elapsed, runtime.ValueState busy, int variant) {
        this.variant = variant;
        this.onBack = onBack;
        this.context = context;
        this.scope = scope;
        this.model = model;
        this.onResult = onResult;
        this.sessionState = sessionState;
        this.progressState = progressState;
        this.previewVisible = previewVisible;
        this.captureTarget = captureTarget;
        this.errorMessage = errorMessage;
        this.elapsed = elapsed;
        this.busy = busy;
    }

    @Override
    public final Object apply(Object o1, Object o2) {
        switch (this.variant) {
            case 0:
                {
                    runtime.ComposeContext composer = (runtime.ComposeContext) o1;
                    int changed = (Integer) o2;
                    if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                        long black = graphics.ColorValues.black;
                        FillElement fillMaxSize = androidx.compose.foundation.layout.Sizes.fillMaxSize;
                        runtime.LongState elapsed = this.elapsed;
                        runtime.ValueState busy = this.busy;
                        // The inner content is registered with ComposableLambdas.remember under a
                        // fixed key, so the composer can match it between passes.
                        material.AppSurface.surface(fillMaxSize, null, black, 0L, 0.0F, 0.0F,
                                lambdas.ComposableLambdas.remember(1036538102,
                                        new RecorderContent(this.onBack, this.context, this.scope, this.model,
                                                this.onResult, this.sessionState, this.progressState,
                                                this.previewVisible, this.captureTarget, this.errorMessage, elapsed,
                                                busy, 1),
                                        composer),
                                composer, 12583302, 122);
                    } else {
                        composer.skipToGroupEnd();
                    }
                    return lang.UnitValue.INSTANCE;
                }
            default:
                {
                    runtime.ComposeContext composer = (runtime.ComposeContext) o1;
                    int changed = (Integer) o2;
                    if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                        ui.HorizontalBias centerHorizontally = ui.Alignments.centerHorizontally;
                        layout.CenterArrangement center = layout.Arrangements.center;
                        ui.EmptyModifier modifier = ui.EmptyModifier.INSTANCE;
                        FillElement fillMaxSize = androidx.compose.foundation.layout.Sizes.fillMaxSize;
                        // The column fills the screen with padding 20 and centers its children
                        // both vertically and horizontally.
                        ui.ModifierChain columnModifier = androidx.compose.foundation.layout.Paddings.padding(
                                fillMaxSize, 20);
                        layout.ColumnPolicy columnPolicy = layout.ColumnMeasure.policy(center, centerHorizontally,
                                composer, 54);
                        int keyHash = composer.keyHash;
                        runtime.LocalMap locals = composer.currentLocals();
                        ui.ModifierChain materialized = ui.ModifierMaterializer.materialize(composer, columnModifier);
                        node.UiNode.COMPANION.getClass();
                        node.NodeFactory factory = node.NodeSetters.factory;
                        // Reuse or create the layout node, then apply policy, locals, key hash and modifier.
                        composer.startReusableNode();
                        if (composer.inserting) {
                            composer.createNode(factory);
                        } else {
                            composer.useNode();
                        }
                        node.NodeSetter setMeasurePolicy = node.NodeSetters.setMeasurePolicy;
                        runtime.ComposeSupport.set(composer, setMeasurePolicy, columnPolicy);
                        node.NodeSetter setLocals = node.NodeSetters.setLocals;
                        runtime.ComposeSupport.set(composer, setLocals, locals);
                        node.NodeSetter setKeyHash = node.NodeSetters.setKeyHash;
                        if (composer.inserting || !intrinsics.Checks.areEqual(composer.rememberedValue(), keyHash)) {
                            com.google.crypto.tink.shaded.protobuf.OutlinedCalls.applyKeyHash(keyHash, composer,
                                    keyHash, setKeyHash);
                        }
                        node.NodeSetter setModifier = node.NodeSetters.setModifier;
                        runtime.ComposeSupport.set(composer, setModifier, materialized);
                        functions.Block0 onBack = this.onBack;
                        // The back handler is rebuilt whenever onBack changes and reused
                        // otherwise. sessionState and progressState are not compared, so it keeps
                        // the instances it captured.
                        boolean backChanged = composer.changed(onBack);
                        Object backAction = composer.rememberedValue();
                        app.renbero.trust.EmptyMarker empty = runtime.ComposeMarkers.EMPTY;
                        runtime.ValueState sessionState = this.sessionState;
                        runtime.ValueState progressState = this.progressState;
                        if (backChanged || backAction == empty) {
                            backAction = new BackAction(onBack, sessionState, progressState, 2);
                            composer.updateRememberedValue(backAction);
                        }
                        functions.Block0 onBackClick = (functions.Block0) backAction;
                        ui.HorizontalBias start = ui.Alignments.start;
                        // HorizontalAlignElement(start) pins the button to the start edge,
                        // although the column centers its other children.
                        material.Buttons.iconButton(onBackClick, new HorizontalAlignElement(start), false, null, null,
                                null, ScreenLambdas.backButtonContent, composer, 805306368, 508);
                        float smallGap = 12;
                        layout.Spacers.spacer(composer,
                                androidx.compose.foundation.layout.Sizes.height(modifier, smallGap));
                        // The preview box is full width with inset padding and clipped to the
                        // circle shape. The dark gray background is applied after the clip, so it
                        // follows the shape.
                        ui.ModifierChain previewModifier = androidx.compose.foundation.Backgrounds.background(
                                Clipping.clip(androidx.compose.foundation.layout.Paddings.insetPadding(
                                        androidx.compose.foundation.layout.Sizes.fillMaxWidth(modifier, 1.0F)),
                                        shapes.RoundShapes.circle),
                                graphics.ColorValues.darkGray, graphics.GraphicsHelpers.rectangle);
                        measure.BoxPolicy boxPolicy = layout.BoxMeasure.policy(ui.Alignments.topStart, false);
                        int boxKeyHash = composer.keyHash;
                        runtime.LocalMap boxLocals = composer.currentLocals();
                        ui.ModifierChain boxMaterialized = ui.ModifierMaterializer.materialize(composer,
                                previewModifier);
                        composer.startReusableNode();
                        if (composer.inserting) {
                            composer.createNode(factory);
                        } else {
                            composer.useNode();
                        }
                        runtime.ComposeSupport.set(composer, setMeasurePolicy, boxPolicy);
                        runtime.ComposeSupport.set(composer, setLocals, boxLocals);
                        if (composer.inserting
                                || !intrinsics.Checks.areEqual(composer.rememberedValue(), boxKeyHash)) {
                            com.google.crypto.tink.shaded.protobuf.OutlinedCalls.applyKeyHash(boxKeyHash, composer,
                                    boxKeyHash, setKeyHash);
                        }
                        runtime.ComposeSupport.set(composer, setModifier, boxMaterialized);
                        runtime.ValueState previewVisible = this.previewVisible;
                        // Reading previewVisible here ties this pass to it, so toggling the flag
                        // recomposes and swaps the branch.
                        boolean showPreview = (Boolean) previewVisible.getValue();
                        runtime.ValueState captureTarget = this.captureTarget;
                        runtime.ValueState errorMessage = this.errorMessage;
                        if (showPreview) {
                            // The two branches open replace groups with different keys, so the
                            // composer keeps the pane's content apart from the empty branch and
                            // drops it when the preview is hidden.
                            composer.startReplaceGroup(-1015154184);
                            // Both setters are remembered once with no change check, so they keep
                            // writing to the captureTarget and errorMessage held at first
                            // composition.
                            Object targetSetter = composer.rememberedValue();
                            if (targetSetter == empty) {
                                targetSetter = new StateSetter(captureTarget, 20);
                                composer.updateRememberedValue(targetSetter);
                            }
                            functions.Block1 onTarget = (functions.Block1) targetSetter;
                            Object errorSetter = composer.rememberedValue();
                            if (errorSetter == empty) {
                                errorSetter = new StateSetter(errorMessage, 21);
                                composer.updateRememberedValue(errorSetter);
                            }
                            ScreenHelpers.previewPane(438, composer, onTarget, (functions.Block1) errorSetter,
                                    fillMaxSize);
                        } else {
                            composer.startReplaceGroup(-1021613592);
                        }
                        // This closes whichever replace group was opened above; the next end
                        // closes the box node.
                        composer.end(false);
                        composer.end(true);
                        float largeGap = 18;
                        layout.Spacers.spacer(composer,
                                androidx.compose.foundation.layout.Sizes.height(modifier, largeGap));
                        Locale locale = Locale.ROOT;
                        Object[] args = new Object[2];
                        runtime.LongState elapsed = this.elapsed;
                        // elapsed is treated as nanoseconds. Dividing by 60e9 gives whole minutes,
                        // and dividing by 1e9 then taking modulo 60 gives seconds, so
                        // 125,000,000,000 shows 02:05. Minutes do not wrap at an hour, so 100
                        // minutes shows 100:00.
                        args[0] = elapsed.longValue() / 60000000000L;
                        args[1] = elapsed.longValue() / 1000000000L % 60;
                        // Locale.ROOT keeps the formatting the same whatever the device locale.
                        String time = String.format(locale, "%02d:%02d", Arrays.copyOf(args, 2));
                        long white = graphics.ColorValues.white;
                        runtime.LocalKey typography = material.AppTypography.LOCAL;
                        material.Texts.text(time, null, white, 0L, null, null, 0L, null, 0L, 0, false, 0, 0,
                                ((material.TextStyles) composer.consume(typography)).headlineSmall, composer, 384, 0,
                                65530);
                        Context context = this.context;
                        String string = context.getString(2131820859);
                        intrinsics.Checks.checkResult(string, "getString(...)");
                        // The hint uses the same white at 70 percent alpha, with the smaller body
                        // style.
                        material.Texts.text(string, null, graphics.ColorValues.withAlpha(0.7F, white), 0L, null, null,
                                0L, null, 0L, 0, false, 0, 0,
                                ((material.TextStyles) composer.consume(typography)).bodySmall, composer, 384, 0,
                                65530);
                        layout.Spacers.spacer(composer,
                                androidx.compose.foundation.layout.Sizes.height(modifier, largeGap));
                        boolean visible = (Boolean) previewVisible.getValue();
                        runtime.ValueState busy = this.busy;
                        // Submit is enabled only when the preview is visible, a capture target has
                        // been set and busy is false. While captureTarget is still null the button
                        // stays disabled.
                        boolean canSubmit = visible && (capture.CaptureTarget) captureTarget.getValue() != null
                                && !(Boolean) busy.getValue();
                        // The submit handler is rebuilt when context, scope, model or onResult
                        // changes; the states it also takes are not compared. Bitwise or, unlike
                        // ||, makes every changed call run, so each one records its input even
                        // after an earlier one returned true.
                        boolean contextChanged = composer.changedInstance(context);
                        coroutines.TaskScope scope = this.scope;
                        boolean scopeChanged = contextChanged | composer.changedInstance(scope);
                        RecorderModel model = this.model;
                        boolean modelChanged = scopeChanged | composer.changedInstance(model);
                        functions.Block1 onResult = this.onResult;
                        boolean anyChanged = modelChanged | composer.changed(onResult);
                        Object submitAction = composer.rememberedValue();
                        if (anyChanged || submitAction == empty) {
                            submitAction = new SubmitAction(context, progressState, previewVisible, errorMessage,
                                    sessionState, captureTarget, scope, elapsed, busy, onResult, model);
                            composer.updateRememberedValue(submitAction);
                        }
                        // The button label is remembered under a fixed key and built from context,
                        // busy and progressState.
                        material.Buttons.button((functions.Block0) submitAction, null, canSubmit, null, null, null,
                                null, null,
                                lambdas.ComposableLambdas.remember(1884262224,
                                        new widgets.ButtonLabel(context, busy, progressState, 8), composer),
                                composer, 805306368, 506);
                        String message = (String) errorMessage.getValue();
                        // The branches use different replace-group keys, so the spacer and error
                        // text are added or removed together when errorMessage turns non-null or
                        // null.
                        if (message == null) {
                            composer.startReplaceGroup(386996529);
                        } else {
                            composer.startReplaceGroup(386996530);
                            layout.Spacers.spacer(composer,
                                    androidx.compose.foundation.layout.Sizes.height(modifier, smallGap));
                            material.Texts.text(message, null,
                                    ((material.ColorPalette) composer.consume(material.AppColors.LOCAL)).error, 0L,
                                    null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131066);
                        }
                        // This closes the error replace group, then the column node opened at the
                        // top.
                        composer.end(false);
                        composer.end(true);
                    } else {
                        composer.skipToGroupEnd();
                    }
                    return lang.UnitValue.INSTANCE;
                }
        }
    }
}
