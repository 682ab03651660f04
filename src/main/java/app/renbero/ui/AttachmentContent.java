/*
 * Draws the body of an attachment preview, choosing one view in priority order: a loading row
 * first, then an error-colored title, then a view chosen by the attachment's runtime type. Images
 * become a bitmap. Videos and audio get a horizontally centered column that shows the private
 * media view when a buffer is present, or else their own preview. Truncated text gets a scrollable
 * excerpt, and unknown attachments get a fixed string. Each layout block opens a node inside a
 * replaceable group, and the two are closed in reverse order.
 */
package app.renbero.ui;

import app.renbero.internal.ImageComposables;
import app.renbero.internal.ScrollStateUtils;
import app.renbero.internal.StringResources;

import android.graphics.Bitmap;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import graphics.AndroidImageBitmap;
import layout.Arrangement;
import layout.ColumnMeasurePolicy;
import layout.Modifiers;
import layout.RowLayout;
import layout.RowMeasurePolicy;
import material.AppColors;
import material.AppProgress;
import material.AppText;
import material.AppTypography;
import material.ColorScheme;
import material.Typography;
import modifier.Alignment;
import modifier.AlignmentHorizontal;
import modifier.AlignmentVertical;
import modifier.ComposedModifier;
import modifier.EmptyModifier;
import modifier.ModifierChain;
import node.ColumnLayout;
import node.ComposeNodeRoot;
import node.LayoutNode;
import node.LayoutSetter;
import app.renbero.trust.Composer;
import app.renbero.trust.ComposerUtils;
import runtime.CompositionLocalMap;

/**
 * A Function2 over the Composer and the boxed change flags. invoke returns Unit in every branch.
 */
public final class AttachmentContent implements Function2 {
    public final boolean $loading;
    public final String $title;
    /**
     * May be null. A null value matches none of the instanceof checks and ends in the empty group
     * at the end of invoke.
     */
    public final ClosableResource $attachment;
    /**
     * When non-null, the video and audio branches show the private media view built from this
     * buffer.
     */
    public final SecureMediaBuffer $this_apply;
    /**
     * $clickable, $caption and $onClick are passed only to progressOrMessage. That call happens
     * for a video without a buffer and for audio without a buffer.
     */
    public final boolean $clickable;
    public final String $caption;
    public final Function0 $onClick;

    public AttachmentContent(boolean loading, String title, ClosableResource attachment, SecureMediaBuffer secureMediaBuffer, boolean clickable, String caption, Function0 onClick) {
        this.$loading = loading;
        this.$title = title;
        this.$attachment = attachment;
        this.$this_apply = secureMediaBuffer;
        this.$clickable = clickable;
        this.$caption = caption;
        this.$onClick = onClick;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        int rawDepth = ((Integer) obj2).intValue();
        // Skipping is possible only when the low two flag bits equal 2. For example, flags 2 give
        // false, while 0 or 3 give true.
        if (composer.shouldExecute(rawDepth & 1, (rawDepth & 3) != 2)) {
            boolean loading = this.$loading;
            EmptyModifier companion = EmptyModifier.INSTANCE;
            // Loading takes priority over every other field: while it is true, the title and the
            // attachment are not read.
            if (loading) {
                composer.startReplaceableGroup(202670187);
                AlignmentVertical centerVertically = Alignment.centerVertically;
                // A row whose items are vertically centered and placed from the start.
                RowMeasurePolicy rowPolicy = RowLayout.measurePolicy(Arrangement.start, centerVertically, composer, 48);
                int rawDepth1 = composer.compoundKeyHash;
                CompositionLocalMap pendingCompositionLocalMap0 = composer.compositionContext();
                ModifierChain modifier0 = ComposedModifier.materialize(composer, companion);
                ComposeNodeRoot.Companion.getClass();
                LayoutNode factory0 = ColumnLayout.constructor;
                composer.startNode();
                // A node is created only on first insertion. Later passes reuse the node and
                // refresh it through the setters below.
                if (composer.inserting) {
                    composer.createNode(factory0);
                } else {
                    composer.useNode();
                }
                ComposerUtils.set(composer, ColumnLayout.setMeasurePolicy, rowPolicy);
                ComposerUtils.set(composer, ColumnLayout.setCompositionLocalMap, pendingCompositionLocalMap0);
                LayoutSetter modifierSetter0 = ColumnLayout.setCompositeKeyHash;
                // Writes the key hash only when inserting or when the stored value differs from
                // it.
                if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), Integer.valueOf(rawDepth1))) {
                    com.google.crypto.tink.shaded.protobuf.a_2.s(rawDepth1, composer, rawDepth1, modifierSetter0);
                }
                ComposerUtils.set(composer, ColumnLayout.setModifier, modifier0);
                AppProgress.circular(androidx.compose.foundation.layout.c_2.l(companion, 28), 0L, 0.0f, 0L, 0, composer, 6, 30);
                AppText.text(StringResources.stringResource(2131821744, composer), androidx.compose.foundation.layout.a_2.k(companion, 12, 0.0f, 0.0f, 0.0f, 14), 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 48, 0, 131068);
                // The first close ends the row node and the second ends the loading branch's
                // group. Dropping or swapping either one leaves the composer's groups unbalanced.
                composer.endReplaceableGroupWith(true);
                composer.endReplaceableGroupWith(false);
            } else {
                String titleText = this.$title;
                // A non-null title is shown as text in the scheme's error color, and the
                // attachment is then not shown.
                if (titleText != null) {
                    composer.startReplaceableGroup(202679077);
                    long textColor = ((ColorScheme) composer.consume(AppColors.local)).error;
                    AppText.text(titleText, null, textColor, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131066);
                    composer.endReplaceableGroupWith(false);
                } else {
                    ClosableResource closableResource = this.$attachment;
                    // A bitmap needs no column: the image alone fills this branch, with a fixed
                    // string resource as its description.
                    if (closableResource instanceof BitmapImage) {
                        composer.startReplaceableGroup(202682884);
                        Bitmap bitmap = ((BitmapImage) closableResource).bitmap;
                        ImageComposables.ImageFromBitmap(new AndroidImageBitmap(bitmap), StringResources.stringResource(2131821742, composer), androidx.compose.foundation.layout.c_2.d(companion, 1.0f), composer, 384, 248);
                        composer.endReplaceableGroupWith(false);
                    } else {
                        boolean isVideo = closableResource instanceof VideoFrame;
                        AlignmentHorizontal alignment = Alignment.centerHorizontally;
                        SecureMediaBuffer buffer = this.$this_apply;
                        boolean clickable = this.$clickable;
                        String caption = this.$caption;
                        Function0 onClick = this.$onClick;
                        // Video with a buffer shows only the private media view. Without a buffer
                        // it shows the frame, its formatted duration and the progress-or-message
                        // control.
                        if (isVideo) {
                            composer.startReplaceableGroup(202693037);
                            ColumnMeasurePolicy colPolicy = Modifiers.columnPolicy(Arrangement.top, alignment, composer, 0);
                            int rawDepth2 = composer.compoundKeyHash;
                            CompositionLocalMap pendingCompositionLocalMap = composer.compositionContext();
                            ModifierChain modifier = ComposedModifier.materialize(composer, companion);
                            ComposeNodeRoot.Companion.getClass();
                            LayoutNode factory = ColumnLayout.constructor;
                            composer.startNode();
                            if (composer.inserting) {
                                composer.createNode(factory);
                            } else {
                                composer.useNode();
                            }
                            ComposerUtils.set(composer, ColumnLayout.setMeasurePolicy, colPolicy);
                            ComposerUtils.set(composer, ColumnLayout.setCompositionLocalMap, pendingCompositionLocalMap);
                            LayoutSetter modifierSetter = ColumnLayout.setCompositeKeyHash;
                            if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), Integer.valueOf(rawDepth2))) {
                                com.google.crypto.tink.shaded.protobuf.a_2.s(rawDepth2, composer, rawDepth2, modifierSetter);
                            }
                            ComposerUtils.set(composer, ColumnLayout.setModifier, modifier);
                            if (buffer != null) {
                                composer.startReplaceableGroup(-1924011154);
                                AccountScreenKt.privateMediaView(buffer, composer, 0);
                                composer.endReplaceableGroupWith(false);
                            } else {
                                composer.startReplaceableGroup(-1923914279);
                                VideoFrame closableResource2 = (VideoFrame) closableResource;
                                Bitmap bitmap2 = closableResource2.bitmap;
                                ImageComposables.ImageFromBitmap(new AndroidImageBitmap(bitmap2), StringResources.stringResource(2131821745, composer), androidx.compose.foundation.layout.c_2.d(companion, 1.0f), composer, 384, 248);
                                // durationMs is formatted by formatDuration2, and the text uses
                                // the bodySmall style of the current typography.
                                AppText.text(AccountScreenKt.formatDuration2(closableResource2.durationMs), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((Typography) composer.consume(AppTypography.local)).bodySmall, composer, 0, 0, 65534);
                                AccountScreenKt.progressOrMessage(clickable, caption, onClick, composer, 0);
                                composer.endReplaceableGroupWith(false);
                            }
                            composer.endReplaceableGroupWith(true);
                            composer.endReplaceableGroupWith(false);
                        } else if (closableResource instanceof AudioContent) {
                            composer.startReplaceableGroup(202716304);
                            ColumnMeasurePolicy colPolicy2 = Modifiers.columnPolicy(Arrangement.top, alignment, composer, 0);
                            int rawDepth3 = composer.compoundKeyHash;
                            CompositionLocalMap pendingCompositionLocalMap2 = composer.compositionContext();
                            ModifierChain modifier2 = ComposedModifier.materialize(composer, companion);
                            ComposeNodeRoot.Companion.getClass();
                            LayoutNode factory2 = ColumnLayout.constructor;
                            composer.startNode();
                            if (composer.inserting) {
                                composer.createNode(factory2);
                            } else {
                                composer.useNode();
                            }
                            ComposerUtils.set(composer, ColumnLayout.setMeasurePolicy, colPolicy2);
                            ComposerUtils.set(composer, ColumnLayout.setCompositionLocalMap, pendingCompositionLocalMap2);
                            LayoutSetter modifierSetter2 = ColumnLayout.setCompositeKeyHash;
                            if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), Integer.valueOf(rawDepth3))) {
                                com.google.crypto.tink.shaded.protobuf.a_2.s(rawDepth3, composer, rawDepth3, modifierSetter2);
                            }
                            ComposerUtils.set(composer, ColumnLayout.setModifier, modifier2);
                            AudioContent closableResource3 = (AudioContent) closableResource;
                            // An empty peak list shows a fixed string in place of the strip, so
                            // ItemStrip is only called with at least one peak.
                            if (closableResource3.peaks.isEmpty()) {
                                composer.startReplaceableGroup(-1747674775);
                                AppText.text(StringResources.stringResource(2131821746, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                                composer.endReplaceableGroupWith(false);
                            } else {
                                composer.startReplaceableGroup(-1747555146);
                                AccountScreenKt.ItemStrip(closableResource3.peaks, composer, 0);
                                composer.endReplaceableGroupWith(false);
                            }
                            // Unlike video, audio shows its duration whether or not a buffer is
                            // present.
                            AppText.text(AccountScreenKt.formatDuration2(closableResource3.durationMs), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((Typography) composer.consume(AppTypography.local)).bodySmall, composer, 0, 0, 65534);
                            if (buffer != null) {
                                composer.startReplaceableGroup(-1747337681);
                                AccountScreenKt.privateMediaView(buffer, composer, 0);
                                composer.endReplaceableGroupWith(false);
                            } else {
                                composer.startReplaceableGroup(-1747253485);
                                AccountScreenKt.progressOrMessage(clickable, caption, onClick, composer, 0);
                                composer.endReplaceableGroupWith(false);
                            }
                            composer.endReplaceableGroupWith(true);
                            composer.endReplaceableGroupWith(false);
                        } else if (closableResource instanceof TruncatedText) {
                            composer.startReplaceableGroup(202737234);
                            TruncatedText truncatedText = (TruncatedText) closableResource;
                            // Appends a newline and an ellipsis when truncated. For example,
                            // excerpt "abc" with truncated true shows "abc\n…", and with false
                            // shows "abc". The text gets a remembered scroll state so long
                            // excerpts can scroll.
                            AppText.text(Intrinsics.stringPlus(truncatedText.excerpt, truncatedText.truncated ? "\n\u2026" : ""), ScrollStateUtils.scrollModifier(androidx.compose.foundation.layout.c_2.f(companion, 320), ScrollStateUtils.rememberScrollState(composer)), 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131068);
                            composer.endReplaceableGroupWith(false);
                        } else {
                            // UnknownAttachment shows a fixed string. Any other type, and a null
                            // attachment, opens an empty group so the shared close below stays
                            // balanced.
                            if (closableResource instanceof UnknownAttachment) {
                                composer.startReplaceableGroup(202745420);
                                AppText.text(StringResources.stringResource(2131821743, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                            } else {
                                composer.startReplaceableGroup(1951444945);
                            }
                            // Closes whichever of the two groups was opened just above.
                            composer.endReplaceableGroupWith(false);
                        }
                    }
                }
            }
        } else {
            // Reached when the flags allow skipping. No field is read on this path.
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
