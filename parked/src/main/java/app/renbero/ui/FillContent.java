/*
 * Composable wrappers around a ComposableIcon, called by the Compose runtime with a composer and
 * change flags. Kind 1 emits a box node that fills the space and is padded by the safe insets at
 * the current density, then composes the content inside it. Kind 0 hands the content to
 * ContentFrames.frame.
 */
package app.renbero.ui;

import androidx.compose.foundation.layout.FillElement;

import app.renbero.trust.ComposeUpdates;
import app.renbero.trust.LocalValueMap;
import app.renbero.trust.UiComposer;
import composables.ComposableIcon;
import layouts.BoxPolicies;
import layouts.InsetsHolder;
import layouts.InsetsHolders;
import layouts.InsetsPadding;
import layouts.InsetsSpec;
import measure.MeasureRule;
import modifiers.Alignments;
import modifiers.ComposedModifier;
import modifiers.ModifierChain;
import nodes.LayoutSetter;
import nodes.NodeFactory;
import nodes.NodeSetters;
import platform.PlatformLocals;
import units.ScreenDensity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class FillContent implements Function2 {
    /**
     * Set by the constructor: the one-argument form gives 1 (inset box) and the two-argument form
     * gives 0 (frame). The int passed to the latter is not stored.
     */
    public final int kind;
    public final ComposableIcon content;

    public FillContent(ComposableIcon content) {
        this.kind = 1;
        this.content = content;
    }

    public FillContent(ComposableIcon content, int ignored) {
        this.kind = 0;
        this.content = content;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p1, Object p2) {
        Unit unit = Unit.INSTANCE;
        ComposableIcon content = this.content;
        UiComposer composer = (UiComposer) p1;
        Integer flags = (Integer) p2;
        switch (this.kind) {
            case 0:
                // The incoming flags are not forwarded; ComposeUpdates.changedFlags(7) supplies
                // the flags for the frame call.
                ContentFrames.frame(content, composer, ComposeUpdates.changedFlags(7));
                return unit;
            default:
                int flagsValue = flags.intValue();
                // The second argument is false only when (flags & 3) == 2. For example, flags 2
                // passes false and lets shouldExecute skip the group, while flags 0 or 1 pass
                // true.
                if (composer.shouldExecute(flagsValue & 1, (flagsValue & 3) != 2)) {
                    FillElement fillElement = androidx.compose.foundation.layout.c_2.c;
                    InsetsHolder insetsHolder = InsetsHolders.current(composer);
                    ScreenDensity density = (ScreenDensity) composer.consume(PlatformLocals.density);
                    // Padding comes from the safe insets combined with the density read from
                    // PlatformLocals, so the content starts inside those insets.
                    InsetsSpec safeInsets = insetsHolder.safeInsets;
                    ModifierChain modifier = androidx.compose.foundation.layout.a_2.i(androidx.compose.foundation.layout.a_2.g(fillElement,
                            new InsetsPadding(safeInsets, density)), 20, 8);
                    MeasureRule measurePolicy = BoxPolicies.boxPolicy(Alignments.topStart, false);
                    // Emit a layout node that hosts the content.
                    int keyHash = composer.compoundKeyHash;
                    LocalValueMap locals = composer.currentLocals();
                    ModifierChain materialized = ComposedModifier.materialize(composer, modifier);
                    NodeFactory factory = NodeSetters.factory;
                    // The steps must run in this order: start the reusable node, create it on
                    // first insertion or reuse it, set the measure policy, locals, key hash and
                    // modifier, compose the children, then close with end(true).
                    composer.startReusableNode();
                    if (composer.inserting) {
                        composer.createNode(factory);
                    } else {
                        composer.useNode();
                    }
                    ComposeUpdates.set(composer, NodeSetters.setMeasurePolicy, measurePolicy);
                    ComposeUpdates.set(composer, NodeSetters.setLocals, locals);
                    LayoutSetter setKeyHash = NodeSetters.setKeyHash;
                    // The key hash is written only on insertion or when the remembered value
                    // differs from it, so an unchanged node is not updated on every recomposition.
                    if (composer.inserting || !Intrinsics.a(composer.rememberedValue(), Integer.valueOf(keyHash))) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash, composer, keyHash, setKeyHash);
                    }
                    ComposeUpdates.set(composer, NodeSetters.setModifier, materialized);
                    // The children compose inside the open node with flags 0, so they become the
                    // box's contents.
                    content.invoke(composer, 0);
                    composer.end(true);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
        }
    }
}
