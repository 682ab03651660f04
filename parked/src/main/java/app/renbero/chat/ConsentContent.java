/*
 * Renders one of three composable bodies, picked by the variant fixed at construction: a row of
 * navigation bar items, a browser link card, or a device certificate consent card. Each
 * constructor fills the same generic slots (first, second, third, flag) with different types, and
 * invoke casts them back by variant, so slot contents and variant must always match or a
 * ClassCastException follows. invoke receives the layout scope, the Composer and an integer of
 * change flags. Each branch first decides whether it may skip. Otherwise it emits its UI and keeps
 * click callbacks in the composer's remembered slots, rebuilding them only when their inputs
 * change.
 */
package app.renbero.chat;

import actions.ConsentAction;
import actions.LabelSemantics;
import actions.MethodReference;

import app.renbero.RenbeRoApp;
import app.renbero.ui.ComposableSingletons;
import app.renbero.core.PlatformServices;
import app.renbero.internal.StringResources;
import app.renbero.online.AndroidBrowserLinkPhase;
import app.renbero.trust.BooleanState;
import app.renbero.trust.Composer;
import app.renbero.trust.ComposerCompanion;
import app.renbero.trust.CompositionLocalMap;
import app.renbero.trust.EmptyMarker;
import app.renbero.trust.MutableState;
import app.renbero.trust.ThemeKey;
import app.renbero.trust.Updaters;
import app.renbero.ui.MainSection;
import app.signaling.BrowserLinkManager;
import app.signaling.BrowserLinkState;

import callbacks.ComposerWrapper;
import collections.ByteArrays;
import collections.IterableUtils;
import errors.ExhaustiveBranchException;
import fonts.FontFamilies;
import formatting.ValueFormatter;
import functions.ContentFunction3;
import functions.Function0;
import functions.Function1;
import graphics.Colors;
import lambdas.ComposableLambda;
import lambdas.ComposableLambdaKt;
import layout.Arrangements;
import layout.ColumnLayouts;
import layout.ColumnMeasurePolicy;
import layout.ColumnScope;
import layout.RowScope;
import material.AppText;
import material.AppTypography;
import material.ColorScheme;
import material.ColorSchemes;
import material.IconButtonHost;
import material.NavigationBars;
import material.NavigationItemColors;
import material.TypographyLocals;
import node.NodeFactory;
import node.NodeSetter;
import node.NodeSetters;
import node.UiNode;
import preconditions.Intrinsics;
import reflect.CallableFunction;
import semantics.SemanticsModifiers;
import stdlib.Unit;
import app.renbero.regex.StringUtils;
import textstyle.TextStyles;
import tokens.NavigationTokens;
import dallavex.DeviceCertBody;
import ui.Alignments;
import ui.EmptyModifier;
import ui.Modifier;
import ui.ModifierMaterializer;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * Composable content shared by several screens; {@code variant} selects the navigation bar items (0),
 * the browser link card (1) or the device certificate consent card (2).
 */
public final class ConsentContent implements ContentFunction3 {
    /**
     * Set by the constructor used and never passed in: 0 for navigation items, 1 for the browser
     * link card, 2 for the certificate card. invoke sends any value other than 0 and 1 to the
     * certificate card branch.
     */
    public final int variant;
    /**
     * Holds the section-to-badge map in variant 0, the PlatformServices in variant 1 and the
     * DeviceCertBody in variant 2.
     */
    public final Object first;
    /**
     * Holds the currently selected MainSection in variant 0, the link state in variant 1 and the
     * RenbeRoApp in variant 2.
     */
    public final Object second;
    /**
     * In variant 0 a true flag moves each item's label into semantics and hides the visible label.
     * In variants 1 and 2 it disables the receive and consent buttons.
     */
    public final boolean flag;
    /**
     * Holds the section select callback in variant 0, the BrowserLinkManager in variant 1 and the
     * MutableState handed to ConsentAction in variant 2.
     */
    public final Object third;

    /**
     * Variant 2 carries a DeviceCertBody in first, the RenbeRoApp in second and a MutableState in
     * third; invoke casts the fields back to these types, so they have to stay in these slots.
     */
    public ConsentContent(DeviceCertBody first, RenbeRoApp second, boolean flag, MutableState third) {
        this.variant = 2;
        this.first = first;
        this.second = second;
        this.flag = flag;
        this.third = third;
    }

    /**
     * Builds the browser link card: first backs the invite button, second supplies the shown
     * detail and the phase that gates receiving, and third provides receiveAnswer.
     */
    public ConsentContent(PlatformServices first, MutableState second, BrowserLinkManager third, boolean flag) {
        this.variant = 1;
        this.first = first;
        this.second = second;
        this.third = third;
        this.flag = flag;
    }

    /**
     * Builds the navigation items: first maps a MainSection to its badge text, and a section
     * missing from the map yields a null badge; third is called with the clicked section.
     */
    public ConsentContent(Map first, boolean flag, MainSection second, Function1 third) {
        this.variant = 0;
        this.first = first;
        this.flag = flag;
        this.second = second;
        this.third = third;
    }

    /**
     * obj is the receiver scope (RowScope in variant 0, ColumnScope otherwise), obj2 the Composer
     * and obj3 the boxed change flags; every branch returns Unit whether it emitted or skipped.
     */
    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        Unit unit = Unit.INSTANCE;
        boolean flag = this.flag;
        Object third = this.third;
        Object second = this.second;
        EmptyMarker empty = ComposerCompanion.Empty;
        Object first = this.first;
        EmptyModifier modifier = EmptyModifier.INSTANCE;
        switch (this.variant) {
            case 0:
                {
                    RowScope rowScope = (RowScope) obj;
                    Composer composer = (Composer) obj2;
                    int intValue = (Integer) obj3;
                    Intrinsics.checkParameter(rowScope, "$this$NavigationBar");
                    // Bits 2 and 4 record whether rowScope changed; when the caller left both
                    // clear, the composer is asked and 4 (changed) or 2 (unchanged) is OR-ed in,
                    // e.g. incoming 16 with an unchanged scope becomes 18.
                    if ((intValue & 6) == 0) {
                        intValue |= composer.changed(rowScope) ? 4 : 2;
                    }
                    // The second argument is false exactly when the masked bits equal 18, e.g.
                    // flags 18 give 18 & 0x13 = 18 (false) while flags 20 give 16 (true); when
                    // shouldExecute returns false the else branch jumps to the group end without
                    // emitting.
                    if (composer.shouldExecute(intValue & 1, (intValue & 0x13) != 18)) {
                        MainSection.Companion.getClass();
                        ArrayList arrayList = MainSection.navSections;
                        int size = arrayList.size();
                        int i = 0;
                        while (i < size) {
                            Object element = arrayList.get(i);
                            i++;
                            MainSection mainSection = (MainSection) element;
                            // Ordinals 0, 1 and 2 each pick a label string resource; any other
                            // ordinal throws ExhaustiveBranchException, so every section in
                            // navSections needs a case here.
                            int ordinal = mainSection.ordinal();
                            int labelRes;
                            if (ordinal != 0) {
                                if (ordinal != 1) {
                                    if (ordinal != 2) {
                                        throw new ExhaustiveBranchException(0);
                                    }
                                    labelRes = 2131821347;
                                } else {
                                    labelRes = 2131821352;
                                }
                            } else {
                                labelRes = 2131821348;
                            }
                            String label = StringResources.get(labelRes, composer);
                            // Map.get returns null for a section with no entry, and that null
                            // badge is passed on to SectionIcon unchanged.
                            String badge = (String) ((Map) first).get(mainSection);
                            Modifier itemModifier;
                            // With flag set, the label becomes semantics instead of visible text;
                            // the LabelSemantics block is remembered and rebuilt only on first
                            // composition or when the label string changes.
                            if (flag) {
                                // Each branch opens its own replace group with a distinct key, so
                                // flipping flag between compositions swaps the branch's slots
                                // instead of reusing the other branch's remembered values.
                                composer.startReplaceGroup(-1048237786);
                                boolean labelChanged = composer.changed(label);
                                Object semanticsBlock = composer.rememberedValue();
                                if (labelChanged || semanticsBlock == empty) {
                                    semanticsBlock = new LabelSemantics(label, 1);
                                    composer.updateRememberedValue(semanticsBlock);
                                }
                                itemModifier = SemanticsModifiers.withSemantics(modifier, false, (Function1) semanticsBlock);
                                composer.endGroup(false);
                            } else {
                                composer.startReplaceGroup(-1048144817);
                                composer.endGroup(false);
                                itemModifier = modifier;
                            }
                            boolean selected;
                            // A MainSection value is compared by reference to the selected one, so
                            // exactly the item whose section is second is marked selected.
                            if ((MainSection) second == mainSection) {
                                selected = true;
                            } else {
                                selected = false;
                            }
                            ComposableLambda labelContent;
                            // With flag set no label composable is passed, matching
                            // alwaysShowLabel false below; without it the label is wrapped in
                            // SectionLabel.
                            if (flag) {
                                composer.startReplaceGroup(-1047679942);
                                composer.endGroup(false);
                                labelContent = null;
                            } else {
                                composer.startReplaceGroup(-1973458400);
                                labelContent = ComposableLambdaKt.composableLambda(1127636138, new SectionLabel(label, 2), composer);
                                composer.endGroup(false);
                            }
                            boolean alwaysShowLabel = !flag;
                            ThemeKey colorSchemeKey = ColorSchemes.localColorScheme;
                            // Theme slots feed the item colors: onAccent for the selected icon,
                            // accent for both selected text and indicator, muted for both
                            // unselected icon and text, and transparent for both disabled colors.
                            long onAccent = ((ColorScheme) composer.consume(colorSchemeKey)).onAccent;
                            long accent = ((ColorScheme) composer.consume(colorSchemeKey)).accent;
                            long indicator = ((ColorScheme) composer.consume(colorSchemeKey)).accent;
                            long muted = ((ColorScheme) composer.consume(colorSchemeKey)).muted;
                            long mutedText = ((ColorScheme) composer.consume(colorSchemeKey)).muted;
                            long transparent = Colors.TRANSPARENT;
                            ColorScheme colorScheme = (ColorScheme) composer.consume(colorSchemeKey);
                            NavigationItemColors defaults = colorScheme.navigationItemColors;
                            // Defaults are built once per ColorScheme and stored on it, so later
                            // items and compositions reuse them; the disabled colors are the icon
                            // and label role colors at 0.38 alpha.
                            if (defaults == null) {
                                float elevation = NavigationTokens.elevation;
                                long selectedIconDefault = ColorSchemes.colorFor(colorScheme, 15);
                                long selectedTextDefault = ColorSchemes.colorFor(colorScheme, 18);
                                long indicatorDefault = ColorSchemes.colorFor(colorScheme, 32);
                                int iconRole = NavigationTokens.iconRole;
                                long unselectedIconDefault = ColorSchemes.colorFor(colorScheme, iconRole);
                                int labelRole = NavigationTokens.labelRole;
                                long unselectedTextDefault = ColorSchemes.colorFor(colorScheme, labelRole);
                                long disabledIconDefault = Colors.withAlpha(0.38F, ColorSchemes.colorFor(colorScheme, iconRole));
                                long disabledTextDefault = Colors.withAlpha(0.38F, ColorSchemes.colorFor(colorScheme, labelRole));
                                defaults = new NavigationItemColors(selectedIconDefault, selectedTextDefault, indicatorDefault,
                                        unselectedIconDefault, unselectedTextDefault, disabledIconDefault, disabledTextDefault);
                                colorScheme.navigationItemColors = defaults;
                            }
                            // 16 marks an unspecified color, which falls back to the defaults
                            long selectedIconColor = onAccent != 16L ? onAccent : defaults.selectedIconColor;
                            long selectedTextColor = accent != 16L ? accent : defaults.selectedTextColor;
                            long indicatorColor = indicator != 16L ? indicator : defaults.indicatorColor;
                            long unselectedIconColor = muted != 16L ? muted : defaults.unselectedIconColor;
                            long unselectedTextColor = mutedText != 16L ? mutedText : defaults.unselectedTextColor;
                            long disabledIconColor = transparent != 16L ? transparent : defaults.disabledIconColor;
                            long disabledTextColor = transparent != 16L ? transparent : defaults.disabledTextColor;
                            NavigationItemColors colors = new NavigationItemColors(selectedIconColor, selectedTextColor,
                                    indicatorColor, unselectedIconColor, unselectedTextColor, disabledIconColor, disabledTextColor);
                            // The click handler wraps the callback and this item's section, and is
                            // rebuilt only when the callback or the section ordinal changes, so an
                            // unchanged item keeps passing the same Function0 instance.
                            Function1 onSelect = (Function1) third;
                            boolean callbackChanged = composer.changed(onSelect) | composer.changedInt(mainSection.ordinal());
                            Object onClick = composer.rememberedValue();
                            if (callbackChanged || onClick == empty) {
                                onClick = new ComposerWrapper(4, onSelect, mainSection);
                                composer.updateRememberedValue(onClick);
                            }
                            // Only the scope bits (intValue & 0xe) are forwarded, with 0xc00
                            // added; e.g. flags 20 give 20 & 0xe = 4, so 0xc04 is passed.
                            NavigationBars.item(rowScope, selected, (Function0) onClick,
                                    ComposableLambdaKt.composableLambda(-949765944, new SectionIcon(2, badge, mainSection), composer),
                                    itemModifier, false, labelContent, alwaysShowLabel, colors, composer, intValue & 0xe | 0xc00);
                        }
                    } else {
                        composer.skipToGroupEnd();
                    }
                    return unit;
                }
            case 1:
                {
                    ColumnScope columnScope = (ColumnScope) obj;
                    Composer composer2 = (Composer) obj2;
                    int intValue2 = (Integer) obj3;
                    Intrinsics.checkParameter(columnScope, "$this$Card");
                    // Same skip rule as variant 0 but with mask 0x11 against 16, since no scope
                    // bits are computed here; e.g. flags 16 give false and 17 give true.
                    if (composer2.shouldExecute(intValue2 & 1, (intValue2 & 0x11) != 16)) {
                        Modifier padded = androidx.compose.foundation.layout.a_2.h(modifier, 14);
                        // Children are stacked with spacing 8 and aligned to the start.
                        ColumnMeasurePolicy measurePolicy = ColumnLayouts.measurePolicy(Arrangements.spacedBy(8), Alignments.START, composer2, 6);
                        int keyHash = composer2.compoundKeyHash;
                        CompositionLocalMap localMap = composer2.currentLocalMap();
                        Modifier materialized = ModifierMaterializer.materialize(composer2, padded);
                        UiNode.companion.getClass();
                        NodeFactory factory = NodeSetters.factory;
                        // A column node is created on first insertion and reused on recomposition;
                        // measure policy, locals, key hash and modifier are then written to it,
                        // and endGroup(true) after the last child closes it.
                        composer2.startNode();
                        if (composer2.inserting) {
                            composer2.createNode(factory);
                        } else {
                            composer2.useNode();
                        }
                        Updaters.set(composer2, NodeSetters.setMeasurePolicy, measurePolicy);
                        Updaters.set(composer2, NodeSetters.setLocalMap, localMap);
                        NodeSetter setKeyHash = NodeSetters.setCompositeKeyHash;
                        // The key hash is written through a_2.s only while inserting or when the
                        // remembered value differs from the current hash.
                        if (composer2.inserting || !Intrinsics.areEqual(composer2.rememberedValue(), keyHash)) {
                            com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash, composer2, keyHash, setKeyHash);
                        }
                        Updaters.set(composer2, NodeSetters.setModifier, materialized);
                        String intro = StringResources.get(2131820624, composer2);
                        ThemeKey typographyKey = TypographyLocals.localTypography;
                        AppText.text(intro, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0,
                                ((AppTypography) composer2.consume(typographyKey)).titleStyle, composer2, 0, 0, 65534);
                        // The link state is read again at the receive button, so detail text and
                        // button enabling both come from the same state object; detail uses the
                        // caption style with a monospace font family.
                        BooleanState linkState = (MutableState) second;
                        AppText.text(((BrowserLinkState) linkState.getValue()).detail, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0,
                                TextStyles.copy(((AppTypography) composer2.consume(typographyKey)).captionStyle, 0L, 0L, null,
                                        FontFamilies.MONOSPACE, 0L, 0L, null, 16777183), composer2, 0, 0, 65534);
                        PlatformServices platformServices = (PlatformServices) first;
                        // The invite action is remembered and rebuilt only when the
                        // PlatformServices instance or the link state object changes.
                        boolean inviteChanged = composer2.changedInstance(platformServices) | composer2.changed(linkState);
                        Object inviteAction = composer2.rememberedValue();
                        if (inviteChanged || inviteAction == empty) {
                            inviteAction = new ComposerWrapper(6, platformServices, linkState);
                            composer2.updateRememberedValue(inviteAction);
                        }
                        IconButtonHost.outlinedButton((Function0) inviteAction, androidx.compose.foundation.layout.c_2.d(modifier, 1.0F), false,
                                null, null, null, null, ComposableSingletons.inviteActionLabel, composer2, 805306416, 508);
                        BrowserLinkManager browserLinkManager = (BrowserLinkManager) third;
                        boolean managerChanged = composer2.changedInstance(browserLinkManager);
                        Object receiveReference = composer2.rememberedValue();
                        if (managerChanged || receiveReference == empty) {
                            // A method reference to receiveAnswer on the manager is remembered and
                            // replaced only when the manager instance changes, giving the button a
                            // stable callback.
                            receiveReference = new MethodReference(0, browserLinkManager, BrowserLinkManager.class, "receiveAnswer", "receiveAnswer()V", 0, 15);
                            composer2.updateRememberedValue(receiveReference);
                        }
                        CallableFunction receiveAnswer = (CallableFunction) receiveReference;
                        // Receiving is enabled only when flag is false and the phase is
                        // INVITE_READY; e.g. flag false with INVITE_READY enables the button,
                        // while flag true or any other phase disables it.
                        boolean canReceive = !flag && ((BrowserLinkState) linkState.getValue()).phase == AndroidBrowserLinkPhase.INVITE_READY;
                        Modifier fullWidth = androidx.compose.foundation.layout.c_2.d(modifier, 1.0F);
                        IconButtonHost.button((Function0) receiveAnswer, fullWidth, canReceive, null, null, null, null, null,
                                ComposableSingletons.receiveAnswerLabel, composer2, 805306416, 504);
                        composer2.endGroup(true);
                    } else {
                        composer2.skipToGroupEnd();
                    }
                    return unit;
                }
            default:
                {
                    ColumnScope columnScope2 = (ColumnScope) obj;
                    Composer composer3 = (Composer) obj2;
                    int intValue3 = (Integer) obj3;
                    Intrinsics.checkParameter(columnScope2, "$this$Card");
                    if (composer3.shouldExecute(intValue3 & 1, (intValue3 & 0x11) != 16)) {
                        Modifier padded = androidx.compose.foundation.layout.a_2.h(modifier, 14);
                        // Same column node setup as the link card, with spacing 6 between the
                        // certificate lines.
                        ColumnMeasurePolicy measurePolicy = ColumnLayouts.measurePolicy(Arrangements.spacedBy(6), Alignments.START, composer3, 6);
                        int keyHash = composer3.compoundKeyHash;
                        CompositionLocalMap localMap = composer3.currentLocalMap();
                        Modifier materialized = ModifierMaterializer.materialize(composer3, padded);
                        UiNode.companion.getClass();
                        NodeFactory factory = NodeSetters.factory;
                        composer3.startNode();
                        if (composer3.inserting) {
                            composer3.createNode(factory);
                        } else {
                            composer3.useNode();
                        }
                        Updaters.set(composer3, NodeSetters.setMeasurePolicy, measurePolicy);
                        Updaters.set(composer3, NodeSetters.setLocalMap, localMap);
                        NodeSetter setKeyHash = NodeSetters.setCompositeKeyHash;
                        if (composer3.inserting || !Intrinsics.areEqual(composer3.rememberedValue(), keyHash)) {
                            com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash, composer3, keyHash, setKeyHash);
                        }
                        Updaters.set(composer3, NodeSetters.setModifier, materialized);
                        // issuedArgs is filled further down with the formatted issue date before
                        // its text is built.
                        Object[] issuedArgs = new Object[1];
                        Object[] fingerprintArgs = new Object[1];
                        DeviceCertBody deviceCertBody = (DeviceCertBody) first;
                        // The fingerprint is the encoded device key bytes joined through
                        // ValueFormatter(26), then limited by StringUtils.take to 16 characters
                        // before being formatted into the string resource.
                        fingerprintArgs[0] = StringUtils.take(16, ByteArrays.joinToString(deviceCertBody.deviceKey.encoded(), new ValueFormatter(26)));
                        AppText.text(StringResources.format(2131821092, fingerprintArgs, composer3), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0,
                                null, composer3, 0, 0, 131070);
                        // DateFormat.getDateInstance uses the default date style and locale, and
                        // issuedAt is read as milliseconds since the epoch.
                        DateFormat dateInstance = DateFormat.getDateInstance();
                        long issuedAt = deviceCertBody.issuedAt;
                        Intrinsics.checkExpression(issuedArgs[0] = dateInstance.format(new Date(issuedAt)), "format(...)");
                        AppText.text(StringResources.format(2131821065, issuedArgs, composer3), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                                composer3, 0, 0, 131070);
                        Iterable permissions = (Iterable) deviceCertBody.permissions;
                        // The permission formatter depends on no inputs, so it is created once on
                        // first composition and reused on every later pass.
                        Object permissionFormatter = composer3.rememberedValue();
                        if (permissionFormatter == empty) {
                            permissionFormatter = new ValueFormatter(25);
                            composer3.updateRememberedValue(permissionFormatter);
                        }
                        // Permissions are joined into one string with the remembered formatter and
                        // shown as a single line.
                        AppText.text(StringResources.format(2131821087, new Object[]{IterableUtils.joinToString(permissions, null, null, null, (Function1) permissionFormatter, 31)}, composer3),
                                null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer3, 0, 0, 131070);
                        RenbeRoApp renbeRoApp = (RenbeRoApp) second;
                        // The consent action is keyed on the app and the certificate instances
                        // only; replacing the MutableState alone keeps the action built with the
                        // earlier one.
                        boolean actionChanged = composer3.changedInstance(renbeRoApp) | composer3.changedInstance(deviceCertBody);
                        Object consentAction = composer3.rememberedValue();
                        if (actionChanged || consentAction == empty) {
                            MutableState mutableState = (MutableState) third;
                            consentAction = new ConsentAction(renbeRoApp, deviceCertBody, mutableState, 7);
                            composer3.updateRememberedValue(consentAction);
                        }
                        // The consent button is enabled only when flag is false, and its label
                        // lambda is given the same flag.
                        IconButtonHost.textButton((Function0) consentAction, null, !flag, null, null, null,
                                ComposableLambdaKt.composableLambda(406958641, new RenbeRoTextLambda(flag, 1), composer3), composer3,
                                805306368, 506);
                        composer3.endGroup(true);
                    } else {
                        composer3.skipToGroupEnd();
                    }
                    return unit;
                }
        }
    }
}
