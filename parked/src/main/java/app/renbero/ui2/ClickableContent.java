/*
 * Renders a clickable surface and builds its modifier chain in a fixed order. The caller's
 * modifier first gains the MinimumInteractiveModifier element, then surface drawing with an
 * elevation-derived color and a pixel shadow, then a foundation helper given the interaction
 * source, a remembered ripple, the enabled flag and onClick. It then emits one layout node with a
 * top-start box measure policy and runs the captured content inside it. Unlike BoxContent, it adds
 * no semantics or pointer-input element of its own.
 */
package app.renbero.ui2;

import androidx.compose.material3.MinimumInteractiveModifier;
import app.boxlayout.BoxPolicies;
import app.renbero.trust.Composer;
import app.renbero.trust.ComposerUtils;
import app.renbero.trust.CompositionContext;
import app.renbero.trust.ThemeKey;
import app.composable.ComposableIcon;
import app.devices.InteractionSource;
import app.effects.Border;
import app.effects.IndicationEffect;
import app.graphics.GraphicsShape;
import app.layout2.ColumnLayout;
import app.layout2.LayoutNode;
import app.layout2.LayoutSetter;
import app.measure.LayoutPolicy;
import app.modifier.Alignment;
import app.modifier.ComposedModifier;
import app.modifier.ModifierChain;
import app.platform.CompositionLocals;
import app.units.ViewDensity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ClickableContent extends Lambda implements Function2 {
    public final ModifierChain $modifier;
    public final GraphicsShape $shape;
    public final long $color;
    public final float $tonalElevation;
    public final Border $border;
    public final InteractionSource $interactionSource;
    public final boolean $enabled;
    public final Function0 $onClick;
    public final float $shadowElevation;
    public final ComposableIcon $content;

    public ClickableContent(ModifierChain modifier, GraphicsShape shape, long color, float tonalElevation, Border border, InteractionSource interactionSource, boolean enabled, Function0 onClick, float shadowElevation, ComposableIcon content) {
        super(2);
        this.$modifier = modifier;
        this.$shape = shape;
        this.$color = color;
        this.$tonalElevation = tonalElevation;
        this.$border = border;
        this.$interactionSource = interactionSource;
        this.$enabled = enabled;
        this.$onClick = onClick;
        this.$shadowElevation = shadowElevation;
        this.$content = content;
    }

    @Override
    public final Object invoke(Object composerObject, Object changedObject) {
        Composer composer = (Composer) composerObject;
        // The skip rule matches BoxContent: low bits equal to 2 with a skipping composer emit
        // nothing, and otherwise the else branch builds the node.
        if ((((Number) changedObject).intValue() & 3) == 2 && composer.isSkipping()) {
            composer.skipToGroupEnd();
        } else {
            ThemeKey themeKey = MinimumSizeLocals.enforcement;
            MinimumInteractiveModifier minimumInteractiveModifier = MinimumInteractiveModifier.a;
            // The MinimumInteractiveModifier element sits ahead of every other element built here.
            ModifierChain sizedModifier = this.$modifier.then(minimumInteractiveModifier);
            long surfaceColor = Surfaces.colorAtElevation(this.$color, this.$tonalElevation, composer);
            Object density = composer.consume(CompositionLocals.density);
            float shadowElevation = this.$shadowElevation;
            // Only the pixel shadow value, converted with the composition-local density, reaches
            // Surfaces.surface. The fill is likewise derived from color and tonalElevation.
            float shadowPx = ((ViewDensity) density).toPx(shadowElevation);
            ModifierChain surfaceModifier = Surfaces.surface(sizedModifier, this.$shape, surfaceColor, this.$border, shadowPx);
            // The ripple comes from Ripples.rememberRipple with fixed arguments and is passed to
            // the helper below together with the interaction source.
            IndicationEffect ripple = Ripples.rememberRipple(false, 0.0f, composer, 0, 7);
            boolean enabled = this.$enabled;
            // This helper's result is the only chain materialized below, so any element added
            // later must be chained onto clickableModifier.
            ModifierChain clickableModifier = androidx.compose.foundation.a_2.c(surfaceModifier, this.$interactionSource, ripple, enabled, null, this.$onClick, 24);
            LayoutPolicy layoutPolicy = BoxPolicies.boxPolicy(Alignment.topStart, true);
            int compositeKeyHash = composer.compositeKeyHash;
            CompositionContext compositionContext = composer.getCompositionContext();
            ModifierChain materializedModifier = ComposedModifier.materialize(composer, clickableModifier);
            LayoutNode layoutNode = ColumnLayout.constructor;
            // The node is started, then created when inserting or reused otherwise, before any
            // setter runs.
            composer.startNode();
            if (composer.inserting) {
                composer.createNode(layoutNode);
            } else {
                composer.useNode();
            }
            ComposerUtils.set(composer, ColumnLayout.setMeasurePolicy, layoutPolicy);
            ComposerUtils.set(composer, ColumnLayout.setLocals, compositionContext);
            LayoutSetter layoutSetter = ColumnLayout.setKeyHash;
            // The key-hash setter runs only on insertion or when the remembered value no longer
            // equals compositeKeyHash.
            if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), compositeKeyHash)) {
                com.google.crypto.tink.shaded.protobuf.a_2.s(compositeKeyHash, composer, compositeKeyHash, layoutSetter);
            }
            ComposerUtils.set(composer, ColumnLayout.setModifier, materializedModifier);
            // Content runs after the setters and before endNode, so anything it emits falls inside
            // this node's start and end.
            this.$content.invoke(composer, 0);
            composer.endNode(true);
        }
        return Unit.INSTANCE;
    }
}
