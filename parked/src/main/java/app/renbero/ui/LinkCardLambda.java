/*
 * Renders the body of one of three cards, chosen by the kind that the constructor sets. Kind 0
 * lays out a column whose first row holds a weighted title and a themed switch, followed by a hint
 * line. Kind 1 lays out a column with a heading, an identity-code text field and an invite button.
 * Kind 2 lays out a row with a round icon box, a weighted column of two or three text lines, and a
 * trailing icon. Kinds 0 and 1 read a MutableState holding a BrowserLinkState and remember
 * callbacks bound to a BrowserLinkManager. Each branch either emits its nodes or skips the whole
 * group.
 */
package app.renbero.ui;

import Preconditions.Intrinsics;
import app.browser.ReceiverAction;
import app.renbero.dedup.FunctionReferenceAdapter;
import app.renbero.internal.StringResources;
import app.renbero.online.AndroidBrowserLinkPhase;
import app.renbero.trust.Composer;
import app.renbero.trust.ComposerCompanion;
import app.renbero.trust.ComposerUtils;
import app.renbero.trust.CompositionContext;
import app.renbero.trust.MutableState;
import app.renbero.trust.ThemeKey;
import app.signaling.BrowserLinkManager;
import app.signaling.BrowserLinkState;
import app.wire.LeadingIcon;
import app.wire.TrailingIcon;
import checks.InlineChecks;
import common.Unit;
import functions.ContentFunction3;
import functions.Function0;
import functions.Function1;
import graphics.ColorMath;
import graphics.ColorValues;
import layout.Arrangement;
import layout.BoxPolicies;
import layout.CardScope;
import layout.ColumnMeasurePolicy;
import layout.ColumnPolicies;
import layout.RowMeasurePolicy;
import layout.RowPolicies;
import material.AppColors;
import material.AppIcon;
import material.AppText;
import material.AppTypography;
import material.ColorScheme2;
import material.IconButtonHost;
import material.SwitchColors;
import material.TextFieldHost;
import material.Typography;
import measure.MeasurePolicy;
import node.ColumnLayout;
import node.ComposeNodeRoot;
import node.NodeFactory;
import node.NodeSetter;
import reflect.KFunction;
import shapes.CommonShapes;
import text.TextStyle;
import tokens.SwitchTokens;
import ui.Alignment;
import ui.ComposedModifier;
import ui.EmptyModifier;
import ui.ModifierChain;

import androidx.compose.foundation.layout.LayoutWeightElement;

/**
 * One class serves three card bodies; kind never changes after construction, and the three shared
 * fields mean different things per kind.
 */
public final class LinkCardLambda implements ContentFunction3 {
    /**
     * Set to 0, 1 or 2 by the three constructors; invoke sends 0 and 1 to their own branches and
     * any other value to the kind 2 layout.
     */
    public final int kind;
    /**
     * Holds the BrowserLinkManager for kinds 0 and 1 and the title string for kind 2; invoke casts
     * it to whichever type the branch expects.
     */
    public final Object target;
    /**
     * Holds a MutableState of BrowserLinkState for kinds 0 and 1 and the secondary text string for
     * kind 2.
     */
    public final Object input;
    /**
     * Kind 0 needs it true to enable the switch and uses it to pick the hint, kind 1 disables the
     * invite button while it is true, and kind 2 shows an extra label when it is true.
     */
    public final boolean active;

    /**
     * The first two constructors take the same types and differ only in argument order; boolean
     * first gives kind 0.
     */
    public LinkCardLambda(boolean z, BrowserLinkManager browserLinkManager, MutableState mutableState) {
        this.kind = 0;
        this.active = z;
        this.target = browserLinkManager;
        this.input = mutableState;
    }

    /**
     * Manager first, boolean second gives kind 1, the identity-code card.
     */
    public LinkCardLambda(BrowserLinkManager browserLinkManager, boolean z, MutableState mutableState) {
        this.kind = 1;
        this.target = browserLinkManager;
        this.active = z;
        this.input = mutableState;
    }

    /**
     * Two strings and a flag give kind 2, the text row.
     */
    public LinkCardLambda(String str, String str2, boolean z) {
        this.kind = 2;
        this.target = str;
        this.input = str2;
        this.active = z;
    }

    @Override
    public final Object invoke(Object object, Object object2, Object object3) {
        EmptyModifier modifier = EmptyModifier.INSTANCE;
        Unit unit = Unit.INSTANCE;
        Composer composer = (Composer) object2;
        int changedFlags = ((Integer) object3).intValue();
        int i = this.kind;
        boolean z = this.active;
        Object obj = this.input;
        Object obj2 = this.target;
        switch (i) {
            case 0:
                CardScope cardScope = (CardScope) object;
                Intrinsics.checkNotNullParameter(cardScope, "$this$Card");
                // With flags 16, (16 & 17) is 16, so false is passed as the second argument; with
                // flags 0 or 17 it is true. When shouldExecute returns false, the else branch
                // skips to the end of the group.
                if (composer.shouldExecute(changedFlags & 1, (changedFlags & 17) != 16)) {
                    final BrowserLinkManager browserLinkManager = (BrowserLinkManager) obj2;
                    ModifierChain paddedModifier = androidx.compose.foundation.layout.a_2.h(modifier, 14);
                    ColumnMeasurePolicy columnPolicy = ColumnPolicies.columnMeasurePolicy(Arrangement.spacedBy(6), Alignment.start, composer, 6);
                    int keyHash = composer.compoundKeyHash;
                    CompositionContext locals = composer.currentCompositionLocalMap();
                    ModifierChain materialized = ComposedModifier.materialize(composer, paddedModifier);
                    ComposeNodeRoot.companion.getClass();
                    NodeFactory nodeFactory = ColumnLayout.nodeFactory;
                    // Each node opens with startReusableNode, then creates the node on first
                    // composition or reuses the existing one, and must be closed by a matching
                    // composer.end(true).
                    composer.startReusableNode();
                    if (composer.inserting) {
                        composer.createNode(nodeFactory);
                    } else {
                        composer.useNode();
                    }
                    // The measure policy, composition locals, key hash and modifier are set in
                    // this order on the node just opened, before any child is emitted.
                    ComposerUtils.set(composer, ColumnLayout.setMeasurePolicy, columnPolicy);
                    ComposerUtils.set(composer, ColumnLayout.setCompositionLocals, locals);
                    NodeSetter setKeyHash = ColumnLayout.setCompositeKeyHash;
                    // The key hash setter runs only when inserting or when the remembered value
                    // differs from the current hash, so an unchanged hash writes nothing.
                    if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), Integer.valueOf(keyHash))) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash, composer, keyHash, setKeyHash);
                    }
                    ComposerUtils.set(composer, ColumnLayout.setModifier, materialized);
                    ModifierChain fillWidth = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f);
                    // This inner row is the first child of the column and holds the title and the
                    // switch side by side, 12 apart and centred vertically.
                    RowMeasurePolicy rowPolicy = RowPolicies.rowMeasurePolicy(Arrangement.spacedBy(12), Alignment.centerVertically, composer, 54);
                    int rowKeyHash = composer.compoundKeyHash;
                    CompositionContext rowLocals = composer.currentCompositionLocalMap();
                    ModifierChain rowModifier = ComposedModifier.materialize(composer, fillWidth);
                    composer.startReusableNode();
                    if (composer.inserting) {
                        composer.createNode(nodeFactory);
                    } else {
                        composer.useNode();
                    }
                    ComposerUtils.set(composer, ColumnLayout.setMeasurePolicy, rowPolicy);
                    ComposerUtils.set(composer, ColumnLayout.setCompositionLocals, rowLocals);
                    if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), Integer.valueOf(rowKeyHash))) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(rowKeyHash, composer, rowKeyHash, setKeyHash);
                    }
                    ComposerUtils.set(composer, ColumnLayout.setModifier, rowModifier);
                    String title = StringResources.stringResource(2131820632, composer);
                    // The literal weight is 1.0, so this check never throws; it would only fire if
                    // the weight were changed to zero or less.
                    if (!(1.0f > 0.0f)) {
                        InlineChecks.throwIllegalArgument("invalid weight; must be greater than zero");
                    }
                    // Giving the title weight 1 with fill lets it take all width the switch
                    // leaves, which keeps the switch at the end of the row.
                    AppText.text(title, new LayoutWeightElement(1.0f, true), 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131068);
                    boolean turnRequested = ((BrowserLinkState) ((MutableState) obj).getValue()).turnRequested;
                    // The switch is enabled only when the phase is IDLE and active is true; for
                    // example, active true during any other phase still disables it.
                    boolean switchEnabled = ((BrowserLinkState) ((MutableState) obj).getValue()).phase == AndroidBrowserLinkPhase.IDLE && z;
                    boolean managerChanged = composer.changedInstance(browserLinkManager);
                    Object remembered = composer.rememberedValue();
                    // A new adapter is built only when the manager instance changed or the slot is
                    // empty; otherwise the same function object is reused across recompositions.
                    if (managerChanged || remembered == ComposerCompanion.empty) {
                        // Wraps the manager's setTurnRequested(boolean) as a one-argument
                        // function, so the switch can report the new checked value straight to the
                        // manager.
                        remembered = new FunctionReferenceAdapter(1, browserLinkManager, BrowserLinkManager.class, "setTurnRequested", "setTurnRequested(Z)V", 0, 11);
                        composer.updateRememberedValue(remembered);
                    }
                    final KFunction onTurnRequestedChange = (KFunction) remembered;
                    ThemeKey colorSchemeKey = AppColors.localColorScheme;
                    // Enabled switch colours come from the current theme's colour scheme, looked
                    // up once per colour.
                    long checkedThumb = ((ColorScheme2) composer.consume(colorSchemeKey)).onPrimary;
                    long checkedTrack = ((ColorScheme2) composer.consume(colorSchemeKey)).primary;
                    long uncheckedThumb = ((ColorScheme2) composer.consume(colorSchemeKey)).onSurface;
                    long uncheckedTrack = ((ColorScheme2) composer.consume(colorSchemeKey)).surface;
                    long uncheckedBorder = ((ColorScheme2) composer.consume(colorSchemeKey)).onSurface;
                    // Transparent is used for both checked border slots, so only the unchecked
                    // states draw a visible border.
                    long transparent = ColorValues.transparent;
                    float switchTokenValue = SwitchTokens.trackWidth;
                    long checkedIcon = AppColors.tokenColor(11, composer);
                    long uncheckedIcon = AppColors.tokenColor(39, composer);
                    // Each disabled colour is a token colour at reduced alpha laid over the
                    // surface colour; at alpha 1.0, as here, the result is the token colour
                    // itself, while 0.38 and 0.12 let 62 and 88 percent of the surface show
                    // through.
                    long disabledCheckedThumb = ColorMath.compositeOver(ColorValues.copyWithAlpha(1.0f, AppColors.tokenColor(35, composer)), ((ColorScheme2) composer.consume(colorSchemeKey)).surface);
                    long disabledCheckedTrack = ColorMath.compositeOver(ColorValues.copyWithAlpha(0.12f, AppColors.tokenColor(18, composer)), ((ColorScheme2) composer.consume(colorSchemeKey)).surface);
                    long disabledCheckedIcon = ColorMath.compositeOver(ColorValues.copyWithAlpha(0.38f, AppColors.tokenColor(18, composer)), ((ColorScheme2) composer.consume(colorSchemeKey)).surface);
                    long disabledUncheckedThumb = ColorMath.compositeOver(ColorValues.copyWithAlpha(0.38f, AppColors.tokenColor(18, composer)), ((ColorScheme2) composer.consume(colorSchemeKey)).surface);
                    long disabledUncheckedTrack = ColorMath.compositeOver(ColorValues.copyWithAlpha(0.12f, AppColors.tokenColor(39, composer)), ((ColorScheme2) composer.consume(colorSchemeKey)).surface);
                    long disabledUncheckedBorder = ColorMath.compositeOver(ColorValues.copyWithAlpha(0.12f, AppColors.tokenColor(18, composer)), ((ColorScheme2) composer.consume(colorSchemeKey)).surface);
                    long disabledUncheckedIcon = ColorMath.compositeOver(ColorValues.copyWithAlpha(0.38f, AppColors.tokenColor(39, composer)), ((ColorScheme2) composer.consume(colorSchemeKey)).surface);
                    // SwitchColors takes its sixteen colours by position, in the order checked
                    // thumb, track, border, icon, then unchecked, then disabled checked and
                    // disabled unchecked, so swapping arguments silently swaps colours.
                    SwitchColors switchColors = new SwitchColors(checkedThumb, checkedTrack, transparent, checkedIcon, uncheckedThumb, uncheckedTrack, uncheckedBorder, uncheckedIcon, disabledCheckedThumb, disabledCheckedTrack, transparent, disabledCheckedIcon, disabledUncheckedThumb, disabledUncheckedTrack, disabledUncheckedBorder, disabledUncheckedIcon);
                    androidx.compose.material3.a_2.a(turnRequested, (Function1) onTurnRequestedChange, null, switchEnabled, switchColors, composer, 0, 76);
                    // Closes the inner row, so the hint that follows becomes the column's second
                    // child rather than a third item in the row.
                    composer.end(true);
                    // The hint string depends only on active, not on the phase, so a disabled
                    // switch during a non-idle phase still shows the active hint.
                    String hint = StringResources.stringResource(z ? 2131820630 : 2131820631, composer);
                    TextStyle hintStyle = ((Typography) composer.consume(AppTypography.localTypography)).bodySmall;
                    AppText.text(hint, null, ((ColorScheme2) composer.consume(colorSchemeKey)).onSurfaceVariant, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, hintStyle, composer, 0, 0, 65530);
                    // Closes the outer column opened for this card.
                    composer.end(true);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            case 1:
                CardScope cardScope2 = (CardScope) object;
                Intrinsics.checkNotNullParameter(cardScope2, "$this$Card");
                if (composer.shouldExecute(changedFlags & 1, (changedFlags & 17) != 16)) {
                    final BrowserLinkManager browserLinkManager2 = (BrowserLinkManager) obj2;
                    ModifierChain paddedModifier2 = androidx.compose.foundation.layout.a_2.h(modifier, 14);
                    // Same column setup as kind 0, but with 8 between children.
                    ColumnMeasurePolicy columnPolicy2 = ColumnPolicies.columnMeasurePolicy(Arrangement.spacedBy(8), Alignment.start, composer, 6);
                    int keyHash2 = composer.compoundKeyHash;
                    CompositionContext locals2 = composer.currentCompositionLocalMap();
                    ModifierChain materialized2 = ComposedModifier.materialize(composer, paddedModifier2);
                    ComposeNodeRoot.companion.getClass();
                    NodeFactory nodeFactory2 = ColumnLayout.nodeFactory;
                    composer.startReusableNode();
                    if (composer.inserting) {
                        composer.createNode(nodeFactory2);
                    } else {
                        composer.useNode();
                    }
                    ComposerUtils.set(composer, ColumnLayout.setMeasurePolicy, columnPolicy2);
                    ComposerUtils.set(composer, ColumnLayout.setCompositionLocals, locals2);
                    NodeSetter setKeyHash2 = ColumnLayout.setCompositeKeyHash;
                    if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), Integer.valueOf(keyHash2))) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash2, composer, keyHash2, setKeyHash2);
                    }
                    ComposerUtils.set(composer, ColumnLayout.setModifier, materialized2);
                    AppText.text(StringResources.stringResource(2131820627, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    // The field shows the state's current expectedIdentityCode and sends each edit
                    // to the manager through the remembered setter.
                    String str = ((BrowserLinkState) ((MutableState) obj).getValue()).expectedIdentityCode;
                    boolean managerChanged2 = composer.changedInstance(browserLinkManager2);
                    Object rememberedSetter = composer.rememberedValue();
                    // This setter and the invite action at the next remember each hold their own
                    // slot, read in order; reordering these remember calls would mix up the two
                    // stored callbacks.
                    if (managerChanged2 || rememberedSetter == ComposerCompanion.empty) {
                        // Wraps setExpectedIdentityCode(String) as a one-argument function,
                        // rebuilt only when the manager instance changes.
                        rememberedSetter = new FunctionReferenceAdapter(1, browserLinkManager2, BrowserLinkManager.class, "setExpectedIdentityCode", "setExpectedIdentityCode(Ljava/lang/String;)V", 0, 13);
                        composer.updateRememberedValue(rememberedSetter);
                    }
                    ModifierChain fillWidth2 = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f);
                    TextFieldHost.textField(str, (Function1) ((KFunction) rememberedSetter), fillWidth2, false, ((Typography) composer.consume(AppTypography.localTypography)).bodySmall, ContactRecord.identityCodeLabel, null, ContactRecord.identityCodeHint, null, null, null, false, 0, 2, null, null, composer, 1573248, 805306752, 7860120);
                    boolean managerChanged3 = composer.changedInstance(browserLinkManager2);
                    Object rememberedInvite = composer.rememberedValue();
                    if (managerChanged3 || rememberedInvite == ComposerCompanion.empty) {
                        // Wraps createInvite() as a no-argument action for the button, cached in
                        // the same way as the setter.
                        rememberedInvite = new ReceiverAction(0, browserLinkManager2, BrowserLinkManager.class, "createInvite", "createInvite()V", 0, 14);
                        composer.updateRememberedValue(rememberedInvite);
                    }
                    // enabled only while inactive and with a full 43-character identity code
                    IconButtonHost.button((Function0) ((KFunction) rememberedInvite), androidx.compose.foundation.layout.c_2.d(modifier, 1.0f), !z && ((BrowserLinkState) ((MutableState) obj).getValue()).expectedIdentityCode.length() == 43, null, null, null, null, null, ContactRecord.createInviteContent, composer, 805306416, 504);
                    // Closes the column; the heading, field and button are all its direct
                    // children.
                    composer.end(true);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            default:
                CardScope cardScope3 = (CardScope) object;
                Intrinsics.checkNotNullParameter(cardScope3, "$this$Card");
                // Kind 2 reads no state object; its content comes only from the two strings and
                // the flag.
                if (composer.shouldExecute(changedFlags & 1, (changedFlags & 17) != 16)) {
                    ModifierChain rowPadding = androidx.compose.foundation.layout.a_2.i(androidx.compose.foundation.layout.c_2.d(modifier, 1.0f), 16, 14);
                    RowMeasurePolicy rowPolicy2 = RowPolicies.rowMeasurePolicy(Arrangement.spacedBy(12), Alignment.centerVertically, composer, 54);
                    int rowKeyHash2 = composer.compoundKeyHash;
                    CompositionContext rowLocals2 = composer.currentCompositionLocalMap();
                    ModifierChain rowModifier2 = ComposedModifier.materialize(composer, rowPadding);
                    ComposeNodeRoot.companion.getClass();
                    NodeFactory nodeFactory3 = ColumnLayout.nodeFactory;
                    composer.startReusableNode();
                    if (composer.inserting) {
                        composer.createNode(nodeFactory3);
                    } else {
                        composer.useNode();
                    }
                    // The setters are kept in locals because the nested box and column reuse them
                    // for their own nodes.
                    NodeSetter setMeasurePolicy = ColumnLayout.setMeasurePolicy;
                    ComposerUtils.set(composer, setMeasurePolicy, rowPolicy2);
                    NodeSetter setCompositionLocals = ColumnLayout.setCompositionLocals;
                    ComposerUtils.set(composer, setCompositionLocals, rowLocals2);
                    NodeSetter setKeyHash3 = ColumnLayout.setCompositeKeyHash;
                    if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), Integer.valueOf(rowKeyHash2))) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(rowKeyHash2, composer, rowKeyHash2, setKeyHash3);
                    }
                    NodeSetter setModifier = ColumnLayout.setModifier;
                    ComposerUtils.set(composer, setModifier, rowModifier2);
                    ModifierChain iconBackground = androidx.compose.foundation.a_2.a(androidx.compose.foundation.layout.c_2.l(modifier, 44), IconButtonHost.colorScheme(composer).primaryContainer, CommonShapes.circle);
                    // The box centres the single leading icon inside the circular background.
                    MeasurePolicy boxPolicy = BoxPolicies.boxMeasurePolicy(Alignment.center, false);
                    int boxKeyHash = composer.compoundKeyHash;
                    CompositionContext boxLocals = composer.currentCompositionLocalMap();
                    ModifierChain boxModifier = ComposedModifier.materialize(composer, iconBackground);
                    composer.startReusableNode();
                    if (composer.inserting) {
                        composer.createNode(nodeFactory3);
                    } else {
                        composer.useNode();
                    }
                    ComposerUtils.set(composer, setMeasurePolicy, boxPolicy);
                    ComposerUtils.set(composer, setCompositionLocals, boxLocals);
                    if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), Integer.valueOf(boxKeyHash))) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(boxKeyHash, composer, boxKeyHash, setKeyHash3);
                    }
                    ComposerUtils.set(composer, setModifier, boxModifier);
                    AppIcon.icon(LeadingIcon.get(), null, null, IconButtonHost.colorScheme(composer).primary, composer, 48, 4);
                    // Closes the icon box, so the text column becomes the row's next child.
                    composer.end(true);
                    if (!(1.0f > 0.0f)) {
                        InlineChecks.throwIllegalArgument("invalid weight; must be greater than zero");
                    }
                    // Weight 1 lets the text column take all width left between the leading and
                    // trailing icons.
                    LayoutWeightElement layoutWeightElement = new LayoutWeightElement(1.0f, true);
                    ColumnMeasurePolicy columnPolicy3 = ColumnPolicies.columnMeasurePolicy(Arrangement.top, Alignment.start, composer, 0);
                    int columnKeyHash = composer.compoundKeyHash;
                    CompositionContext columnLocals = composer.currentCompositionLocalMap();
                    ModifierChain columnModifier = ComposedModifier.materialize(composer, layoutWeightElement);
                    composer.startReusableNode();
                    if (composer.inserting) {
                        composer.createNode(nodeFactory3);
                    } else {
                        composer.useNode();
                    }
                    ComposerUtils.set(composer, ColumnLayout.setMeasurePolicy, columnPolicy3);
                    ComposerUtils.set(composer, ColumnLayout.setCompositionLocals, columnLocals);
                    if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), Integer.valueOf(columnKeyHash))) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(columnKeyHash, composer, columnKeyHash, setKeyHash3);
                    }
                    ComposerUtils.set(composer, ColumnLayout.setModifier, columnModifier);
                    TextStyle titleStyle = IconButtonHost.typography(composer).titleSmall;
                    // target is the first constructor string, shown as the title in the titleSmall
                    // style.
                    AppText.text((String) obj2, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, titleStyle, composer, 0, 0, 65534);
                    TextStyle bodyStyle = IconButtonHost.typography(composer).bodySmall;
                    long bodyColor = IconButtonHost.colorScheme(composer).onSurfaceVariant;
                    String str2 = (String) obj;
                    AppText.text(str2, null, bodyColor, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, bodyStyle, composer, 0, 0, 65530);
                    // The two branches open replace groups with different keys, so when active
                    // flips, the label's slots are replaced instead of being matched against the
                    // empty branch; one end(false) closes whichever group was opened.
                    if (z) {
                        composer.startReplaceGroup(-667572586);
                        String activeLabel = StringResources.stringResource(2131820736, composer);
                        TextStyle labelStyle = IconButtonHost.typography(composer).labelSmall;
                        ColorScheme2 colorScheme = IconButtonHost.colorScheme(composer);
                        AppText.text(activeLabel, null, colorScheme.tertiary, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, labelStyle, composer, 0, 0, 65530);
                    } else {
                        composer.startReplaceGroup(-693095072);
                    }
                    composer.end(false);
                    // Closes the text column, so the trailing icon is placed in the row after it.
                    composer.end(true);
                    AppIcon.icon(TrailingIcon.get(), null, null, IconButtonHost.colorScheme(composer).primary, composer, 48, 4);
                    // Closes the outer row, the last node opened in this branch.
                    composer.end(true);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
        }
    }
}
