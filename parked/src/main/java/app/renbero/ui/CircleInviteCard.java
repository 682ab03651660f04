/*
 * Composes one invite row: a full-width horizontal node holding a weighted column with the
 * invite's name and a status line, followed by an action icon button. Of the Function3 arguments,
 * the second is the composer and the third an int of change flags; the first is not read. Each
 * node is opened with startNode, created when inserting or reused otherwise, then given its
 * measure policy, composition context, composite key and modifier in that order. Nodes are closed
 * with end(true), innermost first. The button's click lambda is remembered across recompositions
 * and rebuilt only when the callback or the invite changes.
 */
package app.renbero.ui;

import androidx.compose.foundation.layout.LayoutWeightElement;

import app.renbero.delivery2.PeerInfo;
import app.renbero.trust.Composer;
import app.renbero.trust.ComposerCompanion;
import app.renbero.trust.ComposerUtils;
import app.renbero.trust.CompositionContext;

import checks.Checks;
import core.Unit;
import errors.Preconditions;
import functions.Function0;
import functions.Function1;
import functions.Function3;
import layout.AlignedArray;
import layout.ColumnMeasurePolicy;
import layout.ColumnPolicies;
import layout.MeasurePolicy;
import layout.NotificationBehavior;
import material.AppColors;
import material.AppText;
import material.AppTypography;
import material.ColorScheme2;
import material.IconButtonHost;
import material.LocalTypography;
import modifier.EmptyModifier;
import modifier.ModifierChain;
import modifier.ModifierMaterializer;
import modifier.VerticalAlignment;
import modifier.ViewAlignment;
import node.ColumnLayout;
import node.LayoutNode;
import node.LayoutSetter;
import resources.StringResources;
import text.TextStyle;

public final class CircleInviteCard implements Function3 {
    /**
     * Passed with the invite to the remembered click lambda; a different instance here makes
     * invoke build a new lambda.
     */
    public final Function1 onAction;
    public final PeerInfo invite;

    public CircleInviteCard(Function1 onAction, PeerInfo invite) {
        this.onAction = onAction;
        this.invite = invite;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        Composer composer = (Composer) obj2;
        int intValue = ((Number) obj3).intValue();
        // The low flag bit, and whether the bits under 0x11 differ from exactly 16, decide through
        // shouldExecute whether the card is emitted; otherwise the else branch calls skip and no
        // nodes are created or updated.
        if (composer.shouldExecute(intValue & 1, (intValue & 0x11) != 16)) {
            ModifierChain modifierChain = androidx.compose.foundation.layout.a_2.h(
                    androidx.compose.foundation.layout.c_2.d(EmptyModifier.INSTANCE, 1.0F), 14);
            VerticalAlignment verticalAlignment = ViewAlignment.ROW_ALIGNMENT;
            MeasurePolicy rowPolicy = NotificationBehavior.create(AlignedArray.ROW_ARRANGEMENT, verticalAlignment, composer, 48);
            // Key and context are read before the node is opened and are written into it by the
            // setters below.
            int compositeKey = composer.compositeKey;
            CompositionContext context = composer.currentContext();
            ModifierChain rowModifier = ModifierMaterializer.materialize(composer, modifierChain);
            LayoutNode constructor = ColumnLayout.CONSTRUCTOR;
            composer.startNode();
            // While inserting, a new node is created with the shared constructor; otherwise the
            // node already at this position is reused and the setters below refresh it.
            if (composer.inserting) {
                composer.createNode(constructor);
            } else {
                composer.useNode();
            }
            LayoutSetter setMeasurePolicy = ColumnLayout.SET_MEASURE_POLICY;
            ComposerUtils.update(composer, setMeasurePolicy, rowPolicy);
            LayoutSetter setCompositionContext = ColumnLayout.SET_COMPOSITION_CONTEXT;
            ComposerUtils.update(composer, setCompositionContext, context);
            LayoutSetter setCompositeKey = ColumnLayout.SET_COMPOSITE_KEY;
            // The composite key is written only on insertion or when it differs from the
            // composer's remembered value, so an unchanged key causes no update.
            if (composer.inserting || !Checks.areEqual(composer.rememberedValue(), compositeKey)) {
                com.google.crypto.tink.shaded.protobuf.a_2.s(compositeKey, composer, compositeKey, setCompositeKey);
            }
            LayoutSetter setModifier = ColumnLayout.SET_MODIFIER;
            ComposerUtils.update(composer, setModifier, rowModifier);
            if (!(1.0F > 0.0)) {
                Preconditions.throwIllegalArgument("invalid weight; must be greater than zero");
            }
            // Weight 1.0 with fill true gives the text column the row width left over after the
            // unweighted icon button is measured.
            LayoutWeightElement element = new LayoutWeightElement(1.0F, true);
            ColumnMeasurePolicy columnPolicy = ColumnPolicies.create(AlignedArray.COLUMN_ARRANGEMENT, ViewAlignment.COLUMN_ALIGNMENT, composer, 0);
            int compositeKey2 = composer.compositeKey;
            CompositionContext context2 = composer.currentContext();
            ModifierChain columnModifier = ModifierMaterializer.materialize(composer, element);
            // The column uses the same constructor and setters as the row; only its measure
            // policy, context, key and weight modifier differ.
            composer.startNode();
            if (composer.inserting) {
                composer.createNode(constructor);
            } else {
                composer.useNode();
            }
            ComposerUtils.update(composer, setMeasurePolicy, columnPolicy);
            ComposerUtils.update(composer, setCompositionContext, context2);
            if (composer.inserting || !Checks.areEqual(composer.rememberedValue(), compositeKey2)) {
                com.google.crypto.tink.shaded.protobuf.a_2.s(compositeKey2, composer, compositeKey2, setCompositeKey);
            }
            ComposerUtils.update(composer, setModifier, columnModifier);
            PeerInfo peerInfo = this.invite;
            String str = peerInfo.name;
            // A null name falls back to a string resource; the other branch opens and closes an
            // empty group under its own key, so this position holds a group either way.
            if (str == null) {
                str = StringResources.groupedString(composer, -706048200, 2131821425, composer, false);
            } else {
                composer.startGroup(-706048851);
                composer.end(false);
            }
            AppText.text(str, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
            boolean z = peerInfo.primaryFlag;
            boolean z2 = peerInfo.secondaryFlag;
            // Four status strings chosen by the flag pair: both set, only secondaryFlag, only
            // primaryFlag, or neither. For example, primaryFlag true and secondaryFlag false picks
            // the third.
            String status = z2 && z ? StringResources.groupedString(composer, -706041637, 2131821471, composer, false)
                    : z2 ? StringResources.groupedString(composer, -706037988, 2131821472, composer, false)
                    : z ? StringResources.groupedString(composer, -706034626, 2131821450, composer, false)
                    : StringResources.groupedString(composer, -706031593, 2131821458, composer, false);
            // The status line takes the current typography's subtitle style and the current color
            // scheme's subtitle color, while the name above uses every default.
            TextStyle textStyle = ((AppTypography) composer.consume(LocalTypography.CURRENT)).subtitleStyle;
            AppText.text(status, null, ((ColorScheme2) composer.consume(AppColors.CURRENT)).subtitleColor, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, textStyle, composer, 0, 0, 65530);
            // Closes the column, so the icon button below becomes the row's second child.
            composer.end(true);
            Function1 function1 = this.onAction;
            // The non-short-circuit | makes both change checks run on every composition; either
            // one being true, or an empty slot, rebuilds the click lambda.
            boolean g3 = composer.changed(function1) | composer.changedInstance(peerInfo);
            Object remembered = composer.rememberedValue();
            if (g3 || remembered == ComposerCompanion.EMPTY) {
                remembered = new ContactsSyncContext(function1, peerInfo, 1);
                composer.updateRememberedValue(remembered);
            }
            IconButtonHost.iconButton((Function0) remembered, null, false, null, null, null, ContactRecord.CARD_ACTION_ICON, composer, 805306368, 510);
            // Closes the row node opened first.
            composer.end(true);
        } else {
            composer.skip();
        }
        return Unit.INSTANCE;
    }
}
