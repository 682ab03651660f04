/*
 * Draws an image node from a painter, and offers a bitmap entry point that builds and remembers a
 * painter before delegating. ImageFromPainter packs per-parameter change bits and then either
 * skips the group or builds the modifier chain and emits or reuses a layout node. The chain is the
 * caller's modifier, then the semantics description, then a clip, then the painter drawing. A
 * restart block keeps the arguments so the call can run again later.
 */
package app.renbero.internal;

import actions.StringAction;
import android.graphics.Bitmap;
import checks.NullChecks;
import functions.Callback1;
import graphics.BitmapImage;
import layout.ScaleMode;
import layout.ScaleModes;
import nodes.NodeFactory;
import nodes.NodeOps;
import nodes.NodeSetter;
import painting.BitmapImagePainter;
import painting.ImagePainter;
import runtime.ComposerTokens;
import runtime.LocalsMap;
import runtime.NodeUpdater;
import runtime.RestartScope;
import runtime.UiComposer;
import semantics.SemanticsModifiers;
import app.galrabex.SizeModifiers;
import ui.Alignments;
import ui.EmptyModifier;
import ui.LayoutAlignment;
import ui.ModifierChain;
import ui.ModifierMaterializer;
import widgets.ImageLayoutPolicy;
import widgets.ImageRestart;

public abstract class ImageComposables {

    public static final void ImageFromPainter(ImagePainter painter, String contentDescription, ModifierChain modifierChain, LayoutAlignment alignment, ScaleMode contentScale, float alpha, UiComposer composer, int changedFlags, int defaultFlags) {
        composer.startGroup(1142754848);
        // Each parameter owns a three-bit slot, and within it the lower bit means unchanged and
        // the upper bit changed, for example painter 2 or 4 and description 16 or 32. The painter
        // is always compared here, while the other slots are compared only when the caller left
        // them zero.
        int dirty = (composer.changedInstance(painter) ? 4 : 2) | changedFlags;
        if ((changedFlags & 0x30) == 0) {
            dirty |= composer.changed(contentDescription) ? 32 : 16;
        }
        if ((changedFlags & 0x180) == 0) {
            dirty |= composer.changed(modifierChain) ? 256 : 128;
        }
        int defaultAlignment = defaultFlags & 8;
        int dirtyAlignment;
        LayoutAlignment usedAlignment;
        if (defaultAlignment != 0) {
            // A defaulted parameter sets both bits of its slot, so its lower bit is set and the
            // skip test below treats it as unchanged.
            dirtyAlignment = dirty | 0xc00;
            usedAlignment = alignment;
        } else {
            usedAlignment = alignment;
            dirtyAlignment = dirty | (composer.changed(alignment) ? 2048 : 1024);
        }
        int defaultScale = defaultFlags & 0x10;
        if (defaultScale != 0) {
            dirtyAlignment |= 0x6000;
        } else if ((changedFlags & 0x6000) == 0) {
            dirtyAlignment |= composer.changed(contentScale) ? 16384 : 8192;
        }
        int defaultAlpha = defaultFlags & 0x20;
        int dirtyAlpha;
        if (defaultAlpha != 0) {
            dirtyAlpha = dirtyAlignment | 0x30000;
        } else {
            dirtyAlpha = dirtyAlignment | (composer.changed(alpha) ? 131072 : 65536);
        }
        // No argument is taken for the seventh slot, so it is compared against null, and
        // defaultFlags bit 0x40 sets both of its bits.
        int dirtyAll = dirtyAlpha | ((defaultFlags & 0x40) != 0 ? 1572864 : composer.changed(null) ? 1048576 : 524288);
        ScaleMode usedScale;
        // 0x92493 keeps bit 0 and the lower bit of every slot, and 599186 is those lower bits
        // alone (2+16+128+1024+8192+65536+524288). The second argument is false only when bit 0 is
        // clear and every slot reads unchanged or defaulted.
        if (composer.shouldExecute(dirtyAll & 1, (0x92493 & dirtyAll) != 599186)) {
            // Defaults are resolved only on this path: center alignment, fit scale and alpha 1.
            if (defaultAlignment != 0) {
                usedAlignment = Alignments.center;
            }
            if (defaultScale != 0) {
                usedScale = ScaleModes.fit;
            } else {
                usedScale = contentScale;
            }
            if (defaultAlpha != 0) {
                alpha = 1.0F;
            }
            ModifierChain semanticsModifier = EmptyModifier.INSTANCE;
            if (contentDescription != null) {
                composer.startReplaceGroup(1040425059);
                // 0x70 covers the description slot and the bit above it, and a value of 32 means
                // changed. The semantics action is rebuilt only in that case or when nothing is
                // remembered yet.
                int descriptionChanged = (dirtyAll & 0x70) == 32 ? 1 : 0;
                Object rememberedValue = composer.rememberedValue();
                if (descriptionChanged != 0 || rememberedValue == ComposerTokens.EMPTY) {
                    rememberedValue = new StringAction(contentDescription, 4);
                    composer.updateRememberedValue(rememberedValue);
                }
                semanticsModifier = SemanticsModifiers.withSemantics(semanticsModifier, false, (Callback1) rememberedValue);
                composer.endGroup(false);
            } else {
                composer.startReplaceGroup(1040583841);
                composer.endGroup(false);
            }
            ModifierChain paintedModifier = androidx.compose.ui.draw.a_2.d(SizeModifiers.clipToBounds(modifierChain.then(semanticsModifier)), painter, usedAlignment, usedScale, alpha, null, 2);
            ImageLayoutPolicy layoutPolicy = ImageLayoutPolicy.INSTANCE;
            // The key hash is read before the node is created, and it is written to the node below
            // only when inserting or when the remembered value differs from it.
            int keyHash = composer.currentKeyHash;
            ModifierChain materialized = ModifierMaterializer.materialize(composer, paintedModifier);
            LocalsMap currentCompositionLocalScope = composer.currentCompositionLocalScope();
            NodeFactory factory = NodeOps.CONSTRUCTOR;
            composer.startNode();
            if (composer.inserting) {
                composer.createNode(factory);
            } else {
                composer.useNode();
            }
            NodeUpdater.set(composer, NodeOps.SET_MEASURE_POLICY, layoutPolicy);
            NodeUpdater.set(composer, NodeOps.SET_LOCALS, currentCompositionLocalScope);
            NodeUpdater.set(composer, NodeOps.SET_MODIFIER, materialized);
            NodeSetter setKey = NodeOps.SET_KEY;
            if (composer.inserting || !NullChecks.areEqual(composer.rememberedValue(), keyHash)) {
                com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash, composer, keyHash, setKey);
            }
            composer.endGroup(true);
        } else {
            // When the group is skipped, the passed-in alignment and scale go to the restart block
            // unchanged.
            composer.skipToGroupEnd();
            usedScale = contentScale;
        }
        RestartScope endRestartGroup = composer.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.block = new ImageRestart(painter, contentDescription, modifierChain, usedAlignment, usedScale, alpha, changedFlags, defaultFlags);
        }
    }

    public static final void ImageFromBitmap(BitmapImage image, String str, ModifierChain modifierChain, UiComposer composer, int changedFlags, int defaultFlags) {
        ScaleMode crop = ScaleModes.crop;
        LayoutAlignment center = Alignments.center;
        // Alignment is always center, and scale is fit when defaultFlags bit 0x10 is set and crop
        // otherwise.
        ScaleMode scale = (defaultFlags & 0x10) != 0 ? ScaleModes.fit : crop;
        boolean changed = composer.changed(image);
        Object rememberedValue = composer.rememberedValue();
        // The painter is rebuilt only when the image changed or nothing was remembered, so
        // recompositions with the same image reuse it.
        if (changed || rememberedValue == ComposerTokens.EMPTY) {
            Bitmap bitmap = image.bitmap;
            // Width in the high 32 bits, height in the low 32 bits.
            long size = (long) bitmap.getWidth() << 32 | bitmap.getHeight() & 0xffffffffL;
            BitmapImagePainter bitmapPainter = new BitmapImagePainter(image, size);
            bitmapPainter.filterQuality = 1;
            composer.updateRememberedValue(bitmapPainter);
            rememberedValue = bitmapPainter;
        }
        // 0x3ffff0 clears bit 0 and the first slot, so the painter slot comes only from the check
        // inside ImageFromPainter. defaultFlags is 0 because every argument is passed explicitly.
        ImageFromPainter((BitmapImagePainter) rememberedValue, str, modifierChain, center, scale, 1.0F, composer, changedFlags & 0x3ffff0, 0);
    }
}
