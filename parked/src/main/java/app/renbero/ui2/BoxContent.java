/*
 * Renders a surface box. It derives a fill color and a pixel shadow from the values captured at
 * construction, then builds one modifier chain from surface drawing, semantics and a pointer-input
 * element. It emits a single layout node with a top-start box measure policy and runs the captured
 * content inside that node. If the changed flags and the composer allow it, invoke skips instead
 * and emits nothing.
 */
package app.renbero.ui2;

import androidx.compose.ui.input.pointer.SuspendPointerInputElement;
import app.boxlayout.BoxPolicies;
import app.renbero.trust.Composer;
import app.renbero.trust.ComposerUtils;
import app.renbero.trust.CompositionContext;
import app.composable.ComposableIcon;
import app.effects.Border;
import app.graphics.GraphicsShape;
import app.layout2.ColumnLayout;
import app.layout2.LayoutNode;
import app.layout2.LayoutSetter;
import app.measure.LayoutPolicy;
import app.modifier.Alignment;
import app.modifier.ComposedModifier;
import app.modifier.ModifierChain;
import app.platform.CompositionLocals;
import app.pointer.PointerEventState;
import app.pointer.PointerHandlerAdapter;
import app.pointer.PointerInputDefaults;
import app.semantics.SemanticsModifiers;
import app.units.ViewDensity;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class BoxContent extends Lambda implements Function2 {
    public final ModifierChain $modifier;
    public final GraphicsShape $shape;
    public final long $color;
    public final float $tonalElevation;
    public final Border $border;
    public final float $shadowElevation;
    public final ComposableIcon $content;

    public BoxContent(ModifierChain modifier, GraphicsShape shape, long color, float tonalElevation, Border border, float shadowElevation, ComposableIcon content) {
        super(2);
        this.$modifier = modifier;
        this.$shape = shape;
        this.$color = color;
        this.$tonalElevation = tonalElevation;
        this.$border = border;
        this.$shadowElevation = shadowElevation;
        this.$content = content;
    }

    @Override
    public final Object invoke(Object composerObject, Object changedObject) {
        Composer composer = (Composer) composerObject;
        // When the low two bits of the changed value equal 2 and the composer is skipping, the
        // composer jumps to the end of the group and the lambda returns at once without building
        // anything.
        if ((((Number) changedObject).intValue() & 3) == 2 && composer.isSkipping()) {
            composer.skipToGroupEnd();
            return Unit.INSTANCE;
        }
        // The surface is filled with the color that Surfaces.colorAtElevation derives from the
        // base color and tonalElevation, not with $color itself.
        long surfaceColor = Surfaces.colorAtElevation(this.$color, this.$tonalElevation, composer);
        Object density = composer.consume(CompositionLocals.density);
        float shadowElevation = this.$shadowElevation;
        // Shadow elevation is converted with the ViewDensity read from the composition locals, and
        // only the converted value reaches Surfaces.surface.
        float shadowPx = ((ViewDensity) density).toPx(shadowElevation);
        // Semantics wrap the surface modifier, using the shared SurfaceLambdas.semanticsBlock with
        // false as the flag argument.
        ModifierChain surfaceModifier = SemanticsModifiers.semantics(Surfaces.surface(this.$modifier, this.$shape, surfaceColor, this.$border, shadowPx), false, SurfaceLambdas.semanticsBlock);
        SurfacePointerBlock pointerBlock = new SurfacePointerBlock(2, null);
        PointerEventState emptyEvent = PointerInputDefaults.emptyEvent;
        // The pointer-input element is keyed on the constant Unit.INSTANCE and wraps a new
        // SurfacePointerBlock in a PointerHandlerAdapter. It is appended last, after surface and
        // semantics.
        ModifierChain pointerModifier = surfaceModifier.then(new SuspendPointerInputElement(Unit.INSTANCE, null, null, new PointerHandlerAdapter(pointerBlock), 6));
        LayoutPolicy layoutPolicy = BoxPolicies.boxPolicy(Alignment.topStart, true);
        int compositeKeyHash = composer.compositeKeyHash;
        CompositionContext compositionContext = composer.getCompositionContext();
        ModifierChain materializedModifier = ComposedModifier.materialize(composer, pointerModifier);
        LayoutNode layoutNode = ColumnLayout.constructor;
        // The node is started first. It is then created on insertion or reused otherwise, and
        // every setter below applies to it.
        composer.startNode();
        if (composer.inserting) {
            composer.createNode(layoutNode);
        } else {
            composer.useNode();
        }
        ComposerUtils.set(composer, ColumnLayout.setMeasurePolicy, layoutPolicy);
        ComposerUtils.set(composer, ColumnLayout.setLocals, compositionContext);
        LayoutSetter layoutSetter = ColumnLayout.setKeyHash;
        // The key-hash setter runs only when inserting or when the remembered value differs from
        // the current compositeKeyHash, so an unchanged hash triggers no update.
        if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), compositeKeyHash)) {
            com.google.crypto.tink.shaded.protobuf.a_2.s(compositeKeyHash, composer, compositeKeyHash, layoutSetter);
        }
        ComposerUtils.set(composer, ColumnLayout.setModifier, materializedModifier);
        // Content runs after every setter and before endNode, so anything it emits falls between
        // this node's start and end.
        this.$content.invoke(composer, 0);
        composer.endNode(true);
        return Unit.INSTANCE;
    }
}
