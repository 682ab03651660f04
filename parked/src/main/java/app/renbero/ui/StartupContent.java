/*
 * Provides four startup-screen composables from one class, chosen by $r8$classId, all sharing one
 * startup state. Modes 0 and 1 draw a button with the primary or the secondary label, each wired
 * to a StartupActionLambda that is remembered once. Mode 2 draws a background surface whose
 * content is a new StartupContent in mode 3. Any other mode lays out a full-size box that shows a
 * spinner while the state is INITIALIZING and a string resource otherwise. Mode 2 hands its own
 * state object to the box, so both read the same state.
 */
package app.renbero.ui;

import androidx.compose.foundation.layout.FillElement;

import app.renbero.AppStartupState;
import app.renbero.MainActivity;
import app.renbero.internal.StringResources;

import checks.Intrinsics;
import composable.ComposableLambdas;
import core.Unit;
import functions.Function0;
import functions.Function2;
import layout.BoxLayout;
import material.AppColors;
import material.AppProgress;
import material.AppText;
import material.ColorScheme;
import material.IconButtonHost;
import material.Surfaces;
import measure.MeasurePolicy;
import modifier.Alignment;
import modifier.ComposedModifier;
import modifier.ModifierChain;
import node.ColumnLayout;
import node.ComposeNodeRoot;
import node.LayoutNode;
import node.LayoutSetter;
import app.renbero.trust.Composer;
import app.renbero.trust.ComposerCompanion;
import app.renbero.trust.ComposerUtils;
import runtime.CompositionLocalMap;
import app.renbero.trust.EmptyMarker;
import runtime.MutableState;

/**
 * invoke expects the Composer and the boxed change flags, in that order. Every mode returns Unit.
 */
public final class StartupContent implements Function2 {
    /**
     * Selects the branch in invoke. 0, 1 and 2 are explicit cases; every other value, including
     * the 3 that mode 2 uses, takes the default branch.
     */
    public final int $r8$classId;
    public final MutableState startupState$delegate;

    public StartupContent(MutableState mutableState, int i) {
        this.$r8$classId = i;
        this.startupState$delegate = mutableState;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        EmptyMarker emptyMarker = ComposerCompanion.empty;
        Unit unit = Unit.INSTANCE;
        MutableState startupState = this.startupState$delegate;
        switch (this.$r8$classId) {
            case 0: {
                Composer composer = (Composer) obj;
                int rawDepth = ((Integer) obj2).intValue();
                // Skipping is possible only when the low two flag bits equal 2. With flags 2 the
                // second argument is false; with flags 0 or 3 it is true.
                if (composer.shouldExecute(rawDepth & 1, (rawDepth & 3) != 2)) {
                    Object action = composer.rememberedValue();
                    // Built on the first composition only and then reused, so the button keeps the
                    // state it was first given. The numeric argument differs from the one in mode
                    // 1.
                    if (action == emptyMarker) {
                        action = new StartupActionLambda(startupState, 10);
                        composer.updateRememberedValue(action);
                    }
                    // Only the action and the label content differ from the call in mode 1.
                    IconButtonHost.render((Function0) action, null, false, null, null, null, StartupLabels.primaryButtonContent, composer, 805306374, 510);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 1: {
                Composer composer2 = (Composer) obj;
                int rawDepth2 = ((Integer) obj2).intValue();
                if (composer2.shouldExecute(rawDepth2 & 1, (rawDepth2 & 3) != 2)) {
                    Object action2 = composer2.rememberedValue();
                    if (action2 == emptyMarker) {
                        action2 = new StartupActionLambda(startupState, 7);
                        composer2.updateRememberedValue(action2);
                    }
                    IconButtonHost.render((Function0) action2, null, false, null, null, null, StartupLabels.secondaryButtonContent, composer2, 805306374, 510);
                } else {
                    composer2.skipToGroupEnd();
                }
                return unit;
            }
            case 2: {
                Composer composer3 = (Composer) obj;
                int rawDepth3 = ((Integer) obj2).intValue();
                int stable = MainActivity.$stable;
                if (composer3.shouldExecute(rawDepth3 & 1, (rawDepth3 & 3) != 2)) {
                    // The content lambda is remembered under a fixed key. It wraps this same
                    // startupState in mode 3, so the box inside reads the state this instance
                    // holds. The surface color is the current scheme's background.
                    Surfaces.surface(androidx.compose.foundation.layout.c_2.c, null, ((ColorScheme) composer3.consume(AppColors.local)).background, 0L, 0.0f, 0.0f, ComposableLambdas.remember(457058833, new StartupContent(startupState, 3), composer3), composer3, 12582918, 122);
                } else {
                    composer3.skipToGroupEnd();
                }
                return unit;
            }
            default: {
                Composer composer4 = (Composer) obj;
                int rawDepth4 = ((Integer) obj2).intValue();
                int stable2 = MainActivity.$stable;
                if (composer4.shouldExecute(rawDepth4 & 1, (rawDepth4 & 3) != 2)) {
                    // Full-size box: spinner while initializing, otherwise a text message.
                    FillElement fillElement = androidx.compose.foundation.layout.c_2.c;
                    // Center alignment places the spinner or the text in the middle of the box.
                    MeasurePolicy boxPolicy = BoxLayout.measurePolicy(Alignment.center, false);
                    int keyHash = composer4.compoundKeyHash;
                    CompositionLocalMap localMap = composer4.compositionContext();
                    ModifierChain modifier = ComposedModifier.materialize(composer4, fillElement);
                    ComposeNodeRoot.Companion.getClass();
                    LayoutNode factory = ColumnLayout.constructor;
                    // startNode opens the layout node. On first insertion the node is created from
                    // the factory; otherwise the existing node is reused. The setters below then
                    // refresh its policy, locals, key hash and modifier.
                    composer4.startNode();
                    if (composer4.inserting) {
                        composer4.createNode(factory);
                    } else {
                        composer4.useNode();
                    }
                    ComposerUtils.set(composer4, ColumnLayout.setMeasurePolicy, boxPolicy);
                    ComposerUtils.set(composer4, ColumnLayout.setCompositionLocalMap, localMap);
                    LayoutSetter keyHashSetter = ColumnLayout.setCompositeKeyHash;
                    // The key hash is written only when inserting or when the remembered value
                    // differs from it, so an unchanged hash causes no update.
                    if (composer4.inserting || !Intrinsics.areEqual(composer4.rememberedValue(), Integer.valueOf(keyHash))) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash, composer4, keyHash, keyHashSetter);
                    }
                    ComposerUtils.set(composer4, ColumnLayout.setModifier, modifier);
                    // Each branch has its own group key, so moving between INITIALIZING and any
                    // other state replaces the spinner with the text rather than updating one in
                    // place.
                    if (((AppStartupState) startupState.getValue()) == AppStartupState.INITIALIZING) {
                        composer4.startReplaceableGroup(-1140837232);
                        AppProgress.circular(null, 0L, 0.0f, 0L, 0, composer4, 0, 31);
                        composer4.endReplaceableGroupWith(false);
                    } else {
                        composer4.startReplaceableGroup(-1140740016);
                        AppText.text(StringResources.stringResource(2131821611, composer4), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer4, 0, 0, 131070);
                        composer4.endReplaceableGroupWith(false);
                    }
                    // Closes the node opened by startNode. The branch groups above close with
                    // false, and this close uses true.
                    composer4.endReplaceableGroupWith(true);
                } else {
                    composer4.skipToGroupEnd();
                }
                return unit;
            }
        }
    }
}
