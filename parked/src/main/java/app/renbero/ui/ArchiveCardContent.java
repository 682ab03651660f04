/*
 * Renders the inside of a card as one horizontal row: an archive icon tinted with the primary
 * colour, then a column that takes the remaining width, then a second primary-tinted icon built by
 * MeshIcon. The column holds a headline title and a subtitle in the secondary colour, formatted
 * with the stored count. The row and the column are each emitted as a layout node by the same
 * sequence: start the node, create or reuse it, then set its properties, and each is closed by its
 * own endReplaceableGroup(true). The archive vector is assembled from path commands on first use
 * and kept in a static slot, so later compositions reuse it.
 */
package app.renbero.ui;

import androidx.compose.foundation.layout.LayoutWeightElement;

import graphics.ColorValues;
import graphics.SolidBrush;

import icons.ArchiveIcon;

import app.circle.PathCommandWriter;

import app.renbero.trust.Composer;
import app.renbero.trust.ComposerUtils;
import app.renbero.trust.ThemeKey;

import support.StringResources;

import app.core.wrapper.ColorTint;
import app.core.wrapper.ImageVector;
import app.core.wrapper.ImageVectorBuilder;

/**
 * Card calls this with its scope, the composer and a changed-flags mask, and the whole card body
 * is composed against that composer on each call.
 */
public final class ArchiveCardContent implements functions.Function3 {
    /**
     * Formatted into the subtitle string resource on every composition; the field is final, so
     * showing a different count needs a new instance.
     */
    public final int $count;

    public ArchiveCardContent(int count) {
        this.$count = count;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        layout.CardScope cardScope = (layout.CardScope) obj;
        Composer composer = (Composer) obj2;
        int changedFlags = (Integer) obj3;
        intrinsics.Intrinsics.checkNotNullParameter(cardScope, "$this$Card");
        // When the composer reports that nothing relevant changed, the else branch skips to the
        // end of this group and the earlier output stays; otherwise the body below runs.
        if (composer.shouldExecute(changedFlags & 1, (changedFlags & 0x11) != 16)) {
            modifier.Modifier paddedModifier = androidx.compose.foundation.layout.a_2.i(modifier.EmptyModifier.INSTANCE, 16, 14);
            layout.RowMeasurePolicy rowMeasurePolicy = layout.RowPolicies.measure(layout.Arrangement.spacedBy(12), modifier.Alignment.CenterVertically, composer, 54);
            // The key hash, the current local scope and the materialized modifier are captured
            // here and written into the row node once it has been started.
            int compoundKeyHash = composer.compoundKeyHash;
            runtime.CompositionLocalScope compositionLocalScope = composer.currentCompositionLocalScope();
            modifier.Modifier materializedModifier = modifier.Modifiers.materialize(composer, paddedModifier);
            node.ComposeNodeRoot.constructorMarker.getClass();
            node.NodeFactory nodeFactory = node.ComposeNodeCompanion.factory;
            // On first composition a fresh node comes from the factory; on recomposition the node
            // already at this position is reused, and the setters below update it.
            composer.startNode();
            if (composer.inserting) {
                composer.createNode(nodeFactory);
            } else {
                composer.useNode();
            }
            node.NodeSetter setMeasurePolicy = node.ComposeNodeCompanion.setMeasurePolicy;
            ComposerUtils.set(composer, setMeasurePolicy, rowMeasurePolicy);
            node.NodeSetter setLocalScope = node.ComposeNodeCompanion.setLocalScope;
            ComposerUtils.set(composer, setLocalScope, compositionLocalScope);
            node.NodeSetter setCompositeKeyHash = node.ComposeNodeCompanion.setCompositeKeyHash;
            // The key hash is written only when inserting or when the remembered hash differs from
            // the current one, so an unchanged hash is not written again.
            if (composer.inserting || !intrinsics.Intrinsics.areEqual(composer.rememberedValue(), compoundKeyHash)) {
                com.google.crypto.tink.shaded.protobuf.a_2.s(compoundKeyHash, composer, compoundKeyHash, setCompositeKeyHash);
            }
            node.NodeSetter setModifier = node.ComposeNodeCompanion.setModifier;
            ComposerUtils.set(composer, setModifier, materializedModifier);
            // The archive icon is built once and cached.
            ImageVector archiveIcon = ArchiveIcon.icon;
            // The vector has a size and viewport of 24 by 24 and a black solid brush; its path has
            // three subpaths, each opened with moveTo and ended with close.
            if (archiveIcon == null) {
                ImageVectorBuilder imageVectorBuilder = new ImageVectorBuilder("Filled.Archive", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, false, 96);
                int defaultTint = ColorTint.DefaultTint;
                SolidBrush solidBrush = new SolidBrush(ColorValues.black);
                PathCommandWriter pathCommandWriter = new PathCommandWriter(1);
                pathCommandWriter.moveTo(20.54F, 5.23F);
                pathCommandWriter.relativeLineTo(-1.39F, -1.68F);
                pathCommandWriter.cubicTo(18.88F, 3.21F, 18.47F, 3.0F, 18.0F, 3.0F);
                pathCommandWriter.horizontalTo(6.0F);
                pathCommandWriter.relativeCubicTo(-0.47F, 0.0F, -0.88F, 0.21F, -1.16F, 0.55F);
                pathCommandWriter.lineTo(3.46F, 5.23F);
                pathCommandWriter.cubicTo(3.17F, 5.57F, 3.0F, 6.02F, 3.0F, 6.5F);
                pathCommandWriter.verticalTo(19.0F);
                pathCommandWriter.relativeCubicTo(0.0F, 1.1F, 0.9F, 2.0F, 2.0F, 2.0F);
                pathCommandWriter.relativeHorizontalTo(14.0F);
                pathCommandWriter.relativeCubicTo(1.1F, 0.0F, 2.0F, -0.9F, 2.0F, -2.0F);
                pathCommandWriter.verticalTo(6.5F);
                pathCommandWriter.relativeCubicTo(0.0F, -0.48F, -0.17F, -0.93F, -0.46F, -1.27F);
                pathCommandWriter.close();
                pathCommandWriter.moveTo(12.0F, 17.5F);
                pathCommandWriter.lineTo(6.5F, 12.0F);
                pathCommandWriter.horizontalTo(10.0F);
                pathCommandWriter.relativeVerticalTo(-2.0F);
                pathCommandWriter.relativeHorizontalTo(4.0F);
                pathCommandWriter.relativeVerticalTo(2.0F);
                pathCommandWriter.relativeHorizontalTo(3.5F);
                pathCommandWriter.lineTo(12.0F, 17.5F);
                pathCommandWriter.close();
                pathCommandWriter.moveTo(5.12F, 5.0F);
                pathCommandWriter.relativeLineTo(0.81F, -1.0F);
                pathCommandWriter.relativeHorizontalTo(12.0F);
                pathCommandWriter.relativeLineTo(0.94F, 1.0F);
                pathCommandWriter.horizontalTo(5.12F);
                pathCommandWriter.close();
                // Every command recorded above goes into one path filled with the black brush, and
                // build() produces the vector that is stored in ArchiveIcon.icon for reuse.
                ImageVectorBuilder.addPath(imageVectorBuilder, pathCommandWriter.commands, 0, solidBrush);
                archiveIcon = imageVectorBuilder.build();
                ArchiveIcon.icon = archiveIcon;
            }
            ThemeKey themeKey = material.AppColors.current;
            // The tint is the primary colour of the scheme read through AppColors.current; the
            // same scheme is consumed again for the subtitle colour and the trailing icon.
            material.AppIcon.render(archiveIcon, null, null, ((material.ColorScheme) composer.consume(themeKey)).primary, composer, 48, 4);
            // A weight must be greater than zero. The constant 1.0 passes, and with fill set the
            // column takes all the row width left after the two icons and the 12-unit gaps.
            if (!(1.0F > 0.0)) {
                checks.Preconditions.throwIllegalArgument("invalid weight; must be greater than zero");
            }
            LayoutWeightElement weightElement = new LayoutWeightElement(1.0F, true);
            // The column reuses the node factory and setters fetched for the row, so it follows
            // the same creation steps; its children stack from the top and align to the start
            // edge.
            layout.ColumnMeasurePolicy columnMeasurePolicy = layout.ColumnPolicies.measure(layout.Arrangement.Top, modifier.Alignment.Start, composer, 0);
            int compoundKeyHash2 = composer.compoundKeyHash;
            runtime.CompositionLocalScope compositionLocalScope2 = composer.currentCompositionLocalScope();
            modifier.Modifier materializedModifier2 = modifier.Modifiers.materialize(composer, weightElement);
            composer.startNode();
            if (composer.inserting) {
                composer.createNode(nodeFactory);
            } else {
                composer.useNode();
            }
            ComposerUtils.set(composer, setMeasurePolicy, columnMeasurePolicy);
            ComposerUtils.set(composer, setLocalScope, compositionLocalScope2);
            if (composer.inserting || !intrinsics.Intrinsics.areEqual(composer.rememberedValue(), compoundKeyHash2)) {
                com.google.crypto.tink.shaded.protobuf.a_2.s(compoundKeyHash2, composer, compoundKeyHash2, setCompositeKeyHash);
            }
            ComposerUtils.set(composer, setModifier, materializedModifier2);
            String title = StringResources.stringResource(2131820732, composer);
            ThemeKey typographyKey = material.AppTypography.current;
            // The title uses the headline style of the current typography. The subtitle below uses
            // the body style and the secondary colour, with $count as its only format argument.
            material.AppText.render(title, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((material.Typography) composer.consume(typographyKey)).headlineStyle, composer, 0, 0, 65534);
            String subtitle = StringResources.stringResource(2131820728, new Object[]{this.$count}, composer);
            text.TextStyle bodyStyle = ((material.Typography) composer.consume(typographyKey)).bodyStyle;
            material.AppText.render(subtitle, null, ((material.ColorScheme) composer.consume(themeKey)).secondary, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, bodyStyle, composer, 0, 0, 65530);
            // Closes the column node. It must come before the trailing icon, so that icon becomes
            // the third child of the row and not part of the column.
            composer.endReplaceableGroup(true);
            material.AppIcon.render(icons.MeshIcon.build(), null, null, ((material.ColorScheme) composer.consume(themeKey)).primary, composer, 48, 4);
            // Closes the row node opened at the top, balancing the first startNode.
            composer.endReplaceableGroup(true);
        } else {
            composer.skipToGroupEnd();
        }
        // Unit is returned on both paths, whether the body was composed or skipped.
        return base.Unit.INSTANCE;
    }
}
