/*
 * Implements one three-argument function object whose int variant picks one of several bodies,
 * each casting the captured values first and second to the types that body expects. Variants 0 to
 * 10 are content blocks: they take a receiver scope, a composer and changed bits, ask the composer
 * whether to emit, and otherwise skip the current group. The bodies that emit layout nodes all
 * follow one order: start a reusable node, create or reuse it, set measure policy, composition
 * context, key hash and modifier, emit children, then end the group. Variant 8 delegates to the
 * route-sheet builder, which turns a RouteDecision into one row per transport plus a raw summary.
 * Variant 11 clears a cancel slot's owner and releases it, and every other variant runs a delivery
 * task and counts successes.
 */
package app.renbero.chat;

import android.content.Context;

import androidx.compose.foundation.layout.LayoutWeightElement;

import app.browser.ReceiverAction;
import app.browser.TextCallbacks;
import app.call.PeerSession;
import app.call.mailbox.CallMailboxMessage;
import app.chat.ChatMessage;
import app.chat.ResolvedChatMessage;
import app.renbero.RenbeRoApp;
import app.renbero.R;
import app.renbero.collections.Joining;
import app.renbero.collections.Sizing;
import app.renbero.delivery.RenbeRoTask;
import app.renbero.delivery2.PeerInfo;
import app.renbero.help.HelpContent;
import app.renbero.help.HelpContent2;
import app.renbero.internal.LazyLists;
import app.renbero.internal.ListUtils;
import app.renbero.internal.StringResources;
import app.renbero.online.AndroidBrowserLinkPhase;
import app.renbero.protocol.HexKt;
import app.renbero.regex.StringUtils;
import routing.RouteDecision;
import routing.RouteEnumMaps;
import routing.RouteRung;
import app.renbero.route.RouteWhenMappings;
import app.renbero.sequences.SequenceUtils;
import app.renbero.shared.routing.RouteDisposition;
import app.renbero.shared.routing.RouteReason;
import app.renbero.shared.routing.RouteRungState;
import app.renbero.shared.routing.TransportKind;
import app.renbero.stats.DeliveryCounter;
import media.TranscriptDocument;
import media.TranscriptSegment;
import app.renbero.trust.Composer;
import app.renbero.trust.ComposerUtils;
import app.renbero.trust.CompositionContext;
import app.renbero.trust.CountersEvaluator;
import app.renbero.trust.EmptyMarker;
import app.renbero.trust.MutableState;
import app.renbero.trust.ReadableState;
import app.renbero.trust.ThemeKey;
import app.renbero.ui.AccountScreenKt;
import app.renbero.ui.ComposableSingletons;
import app.renbero.ui.ItemToggleAction;
import app.renbero.ui.MessageSearchHit;
import app.renbero.ui.RouteReasonNameProperty;
import app.renbero.ui.SettingsChangeHandler;
import app.signaling.BrowserLinkManager;
import app.signaling.BrowserLinkState;

import checks.Requirements;
import composable.ContentLambda;
import errors.UnmatchedBranchException;
import fonts.FontFamilies;
import fonts.FontWeightSpec;
import fonts.GenericFamily;
import layout.CardScope;
import layout.ColumnMeasurePolicy;
import layout.ColumnPolicies;
import layout.FixedInsets;
import layout.Insets;
import layout.RowMeasurePolicy;
import layout.RowPolicies;
import layout.SpacedArrangement;
import layout.SpacingSpec;
import layout.TextButtonScope;
import lazy.LazyItemScope;
import material.AppColors;
import material.AppText;
import material.AppTypography;
import material.IconButtonHost;
import material.Palette;
import material.TextFields;
import material.TypeScale;
import modifiers.AlignmentVertical;
import modifiers.ComposedModifier;
import modifiers.HorizontalAlignment;
import modifiers.ModifierRoot;
import modifiers.UiModifier;
import node.ColumnLayout;
import node.ComposeNodeRoot;
import node.LayoutSetter;
import node.NodeFactory;
import semantics.SemanticsModifiers;
import sync.CancelSlot;
import sync.CancelSlotWaiter;
import text.StyleSpec;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KFunction;

/**
 * Shared three-argument content lambdas; {@code variant} selects which body runs,
 * {@code first} and {@code second} are the captured values.
 */
public final class ComposeContent implements Function3 {
    /**
     * Picks the body that invoke runs: 0 to 11 each have a fixed case, and any other value,
     * negative ones included, falls to the default delivery body. Nothing checks it at
     * construction, so an unexpected value still runs the delivery body rather than failing.
     */
    public final int variant;
    /**
     * First captured value, whose type depends on variant. For example it is a nullable
     * RouteDecision for 8, a search hit for 2, a CancelSlot for 11 and the app object for the
     * default body. A value of the wrong type is only detected when invoke casts it and throws
     * ClassCastException.
     */
    public final Object first;
    /**
     * Second captured value. It is the click callback (cast to Function0) for variants 4, 8 and 9,
     * fallback subtitle text for 2, a Context for 7, a PeerInfo for 10 and a PeerSession for the
     * default body.
     */
    public final Object second;

    /**
     * Stores the three values exactly as given and performs no checks. A mismatch between variant
     * and the captured types therefore surfaces only when the function is invoked.
     */
    public ComposeContent(int variant, Object first, Object second) {
        this.variant = variant;
        this.first = first;
        this.second = second;
    }

    /** Body of the route details bottom sheet. */
    private final Object routeSheetContent(Object receiver, Object composerArg, Object changedArg) {
        // The receiver must be the sheet's card scope and changedArg a boxed Integer. An argument
        // of another type throws ClassCastException before anything is emitted.
        CardScope scope = (CardScope) receiver;
        CountersEvaluator composer = (CountersEvaluator) composerArg;
        int changed = (Integer) changedArg;
        // The null check runs before any composer call, so a null scope fails fast with the
        // parameter name shown in the exception message.
        Intrinsics.checkNotNullParameter(scope, "$this$ModalBottomSheet");
        // shouldRender gets bit 0 of changed and whether the 0x11 bits differ from 16. For example
        // changed = 16 gives (16 & 0x11) == 16, so the second argument is false. changed = 17
        // gives 17, so it is true. When shouldRender returns false, the whole sheet is skipped
        // through skipCurrentGroup at the bottom of the method.
        if (composer.shouldRender(changed & 1, (changed & 0x11) != 16)) {
            ModifierRoot root = ModifierRoot.INSTANCE;
            UiModifier fullWidth = androidx.compose.foundation.layout.c_2.d(root, 1.0F);
            // One value is passed for two of the helper's arguments, so editing it changes both of
            // them together. The 28 and the trailing 2 are passed through unchanged.
            float horizontalPadding = 20;
            UiModifier sheetModifier = androidx.compose.foundation.layout.a_2.k(fullWidth, horizontalPadding, 0.0F,
                    horizontalPadding, 28, 2);
            // A 10-unit gap separates the column's children: title, headline or no-decision text,
            // the rung rows with their dividers, matrix title, summary and close button.
            SpacedArrangement spacing = SpacingSpec.spacedBy(10);
            HorizontalAlignment start = AlignmentVertical.start;
            ColumnMeasurePolicy columnPolicy = ColumnPolicies.measurePolicy(spacing, start, composer, 6);
            // The key hash and composition locals are captured before the node is started. The
            // setters below then write them into whichever node, new or reused, the composer ends
            // up on.
            int keyHash = composer.compoundKeyHash;
            CompositionContext locals = composer.compositionContext();
            UiModifier materialized = ComposedModifier.materialize(composer, sheetModifier);
            // Calling getClass() on the holder only forces a null check. A null holder throws
            // NullPointerException here, before any node is opened.
            ComposeNodeRoot.constructorHolder.getClass();
            NodeFactory factory = ColumnLayout.nodeFactory;
            // Opens the sheet's column node. Every child emitted until the endGroup(true) near the
            // end of this method is placed inside it, so that closing call must stay paired with
            // this one.
            composer.startReusableNode();
            // While the composer is inserting new content, a node is created from the factory.
            // Otherwise the node already at this position is reused and only updated by the
            // setters below.
            if (composer.inserting) {
                composer.createNode(factory);
            } else {
                composer.useNode();
            }
            // Measure policy and locals go through ComposerUtils.set on every pass, together with
            // the node setter to use. A new policy object therefore reaches an existing node as
            // well.
            ComposerUtils.set(composer, ColumnLayout.setMeasurePolicy, columnPolicy);
            ComposerUtils.set(composer, ColumnLayout.setCompositionContext, locals);
            LayoutSetter keyHashSetter = ColumnLayout.setCompositeKeyHash;
            // The key hash is written only when inserting, or when the remembered value no longer
            // equals keyHash. An unchanged hash is therefore not rewritten on each recomposition.
            if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), keyHash)) {
                com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash, composer, keyHash, keyHashSetter);
            }
            ComposerUtils.set(composer, ColumnLayout.setModifier, materialized);
            // The sheet title is read from string resources through the composer and drawn in the
            // theme's titleLarge style.
            String title = StringResources.get(R.string.chat_route_sheet_title, composer);
            ThemeKey typeScaleKey = AppTypography.local;
            // The final int tracks which arguments are given. 65534 clears only bit 0 because only
            // the text is passed in front of the defaults, while the headline call below uses
            // 65530, which also clears bit 2 where it passes a color.
            AppText.text(title, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0,
                    ((TypeScale) composer.consume(typeScaleKey)).titleLarge, composer, 0, 0, 65534);
            // first holds the decision, or null when there is none yet. Null takes the else
            // branch, which shows the no-decision text instead of the headline, rungs and summary.
            RouteDecision decision = (RouteDecision) first;
            if (decision != null) {
                // The decision and no-decision branches open replaceable groups with different
                // keys. Their slot contents are therefore kept apart when first switches between
                // null and a decision.
                composer.startReplaceableGroup(-133571334);
                List order = RouteEnumMaps.transportOrder;
                RouteDisposition disposition = decision.disposition;
                // The headline key starts as the waiting key and the disposition ordinal decides
                // the rest. Ordinal 0 consults the transport, 1 keeps waiting, 2 switches to
                // unavailable, and any other ordinal throws UnmatchedBranchException.
                int ordinal = disposition.ordinal();
                int missingIndex = -1;
                TransportKind transport = decision.transport;
                String headlineKey = "route_headline_waiting";
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        if (ordinal != 2) {
                            throw new UnmatchedBranchException(0);
                        }
                        headlineKey = "route_headline_unavailable";
                    }
                } else {
                    // A null transport becomes -1 and keeps the waiting key. Otherwise the
                    // transport ordinal is translated through RouteWhenMappings. Mapped values 1
                    // and 2 give direct, 3 nearby, 4 carrier, 5 and 6 online and 7 mailbox, and
                    // any other mapped value throws.
                    switch (transport == null ? -1
                            : RouteWhenMappings.$SwitchMap$app$renbero$shared$routing$TransportKind[transport.ordinal()]) {
                        case -1:
                            break;
                        case 1:
                        case 2:
                            headlineKey = "route_headline_direct";
                            break;
                        case 3:
                            headlineKey = "route_headline_nearby";
                            break;
                        case 4:
                            headlineKey = "route_headline_carrier";
                            break;
                        case 5:
                        case 6:
                            headlineKey = "route_headline_online";
                            break;
                        case 7:
                            headlineKey = "route_headline_mailbox";
                            break;
                        default:
                            throw new UnmatchedBranchException(0);
                    }
                }
                // Turns the headline key into a string resource id. The waiting key has no case of
                // its own and takes the default id.
                int headlineRes;
                switch (headlineKey) {
                    case "route_headline_direct":
                        headlineRes = 2131821484;
                        break;
                    case "route_headline_nearby":
                        headlineRes = 2131821486;
                        break;
                    case "route_headline_online":
                        headlineRes = 2131821487;
                        break;
                    case "route_headline_unavailable":
                        headlineRes = 2131821488;
                        break;
                    case "route_headline_carrier":
                        headlineRes = 2131821483;
                        break;
                    case "route_headline_mailbox":
                        headlineRes = 2131821485;
                        break;
                    default:
                        headlineRes = 2131821489;
                        break;
                }
                // The headline is drawn in bodyMedium using the palette's secondary text color,
                // which is why its call passes a color and uses a different final mask.
                String headline = StringResources.get(headlineRes, composer);
                StyleSpec bodyStyle = ((TypeScale) composer.consume(typeScaleKey)).bodyMedium;
                AppText.text(headline, null, ((Palette) composer.consume(AppColors.local)).secondaryText, 0L, null, null,
                        0L, null, 0L, 0, false, 0, 0, bodyStyle, composer, 0, 0, 65530);
                // Opens the group that wraps all rung rows. It is closed by the endGroup(false)
                // that follows the rung loop, before the matrix title.
                composer.startReplaceableGroup(826984032);
                // First considered reason per transport it rules out.
                LinkedHashMap map = new LinkedHashMap<>();
                // considered is walked front to back and putIfAbsent keeps the first reason per
                // transport. For example, reasons with ordinals 22 and then 7 both map to BLE, and
                // the ordinal 22 reason is the one kept. Because the map is a LinkedHashMap it
                // keeps insertion order, but the rungs below are ordered by transportOrder, not by
                // this map.
                ArrayList considered = decision.considered;
                int size = considered.size();
                int reasonIndex = 0;
                while (true) {
                    // kind is reset to null for every reason. Reasons whose ordinal has no case (0
                    // to 6, and 25 and above) are therefore skipped instead of reusing the
                    // previous reason's transport.
                    TransportKind kind = null;
                    if (reasonIndex >= size) {
                        break;
                    }
                    Object item = considered.get(reasonIndex);
                    reasonIndex++;
                    RouteReason reason = (RouteReason) item;
                    // Reason ordinals map to the transport they rule out: 7, 22 and 23 to BLE; 8
                    // and 24 to COURIER; 9 and 10 to LOCAL_LAN; 11 and 12 to P2P_WIFI; 13 to 19 to
                    // WEBRTC_DIRECT; 20 to TURN_RELAY; and 21 to ENCRYPTED_MAILBOX.
                    switch (reason.ordinal()) {
                        case 7:
                        case 22:
                        case 23:
                            kind = TransportKind.BLE;
                            break;
                        case 8:
                        case 24:
                            kind = TransportKind.COURIER;
                            break;
                        case 9:
                        case 10:
                            kind = TransportKind.LOCAL_LAN;
                            break;
                        case 11:
                        case 12:
                            kind = TransportKind.P2P_WIFI;
                            break;
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                            kind = TransportKind.WEBRTC_DIRECT;
                            break;
                        case 20:
                            kind = TransportKind.TURN_RELAY;
                            break;
                        case 21:
                            kind = TransportKind.ENCRYPTED_MAILBOX;
                            break;
                        default:
                            break;
                    }
                    if (kind != null) {
                        map.putIfAbsent(kind, reason);
                    }
                }
                List transportOrder = RouteEnumMaps.transportOrder;
                // selectedIndex is the position of the decision's transport in transportOrder. It
                // is -1 when the transport is null or absent from the list, since indexOf also
                // returns -1. In that case no rung can be SELECTED or FALLBACK.
                int selectedIndex = transport != null ? transportOrder.indexOf(transport) : missingIndex;
                // The rung list is presized from transportOrder, with 10 as the default passed to
                // Sizing, so it holds one rung per listed transport without regrowing.
                int capacity = Sizing.collectionSizeOrDefault(transportOrder, 10);
                ArrayList list = new ArrayList<>(capacity);
                Iterator iterator = transportOrder.iterator();
                int index = 0;
                while (true) {
                    boolean hasNext = iterator.hasNext();
                    // reasonKey is reset to the BLE-slow key on every pass. Reason ordinal 7 has
                    // an empty case, so it ends up with this default rather than being assigned a
                    // key of its own.
                    String reasonKey = "route_reason_ble_slow";
                    if (!hasNext) {
                        break;
                    }
                    Object item = iterator.next();
                    int nextIndex = index + 1;
                    // index becomes negative only if it overflows past Integer.MAX_VALUE elements,
                    // and that case is reported by ListUtils.throwIndexOverflow.
                    if (index < 0) {
                        ListUtils.throwIndexOverflow();
                        throw null;
                    }
                    TransportKind kind = (TransportKind) item;
                    RouteReason reason = (RouteReason) map.get(kind);
                    RouteRungState state;
                    // The state rules apply in order. The decision's own transport is SELECTED,
                    // even if a reason was recorded for it. A transport with a recorded reason is
                    // UNAVAILABLE. A transport after the selected one with no reason is FALLBACK,
                    // and the rest are UNAVAILABLE. Example with selectedIndex 2 and a reason only
                    // for index 4: 0 and 1 are UNAVAILABLE, 2 is SELECTED, 3 is FALLBACK, 4 is
                    // UNAVAILABLE, and 5 onward are FALLBACK.
                    if (index == selectedIndex) {
                        state = RouteRungState.SELECTED;
                    } else if (reason != null) {
                        state = RouteRungState.UNAVAILABLE;
                    } else if (selectedIndex >= 0 && index > selectedIndex) {
                        state = RouteRungState.FALLBACK;
                    } else {
                        state = RouteRungState.UNAVAILABLE;
                    }
                    // kind is taken straight from transportOrder, so this check throws if that
                    // list contains a null entry.
                    Intrinsics.checkNotNullParameter(kind, "transport");
                    String titleKey;
                    // Each of the transport ordinals 0 to 6 gets its own title key, which is
                    // stored in the rung. A transport ordinal beyond 6 throws
                    // UnmatchedBranchException.
                    switch (kind.ordinal()) {
                        case 0:
                            titleKey = "route_title_local_lan";
                            break;
                        case 1:
                            titleKey = "route_title_p2p_wifi";
                            break;
                        case 2:
                            titleKey = "route_title_online_direct";
                            break;
                        case 3:
                            titleKey = "route_title_online_relay";
                            break;
                        case 4:
                            titleKey = "route_title_mailbox";
                            break;
                        case 5:
                            titleKey = "route_title_ble";
                            break;
                        case 6:
                            titleKey = "route_title_courier";
                            break;
                        default:
                            throw new UnmatchedBranchException(0);
                    }
                    // State ordinals 0 and 1 carry no reason key. Ordinal 2 always gets one,
                    // falling back to NO_ROUTE_AVAILABLE when no reason was recorded, and any
                    // other ordinal throws.
                    int stateOrdinal = state.ordinal();
                    if (stateOrdinal != 0 && stateOrdinal != 1) {
                        if (stateOrdinal != 2) {
                            throw new UnmatchedBranchException(0);
                        }
                        if (reason == null) {
                            reason = RouteReason.NO_ROUTE_AVAILABLE;
                        }
                        // Reason ordinals 0 to 6 all map to the selected key, and 7 keeps the
                        // BLE-slow default. 17 and 18 share the requires-wifi key, and 25 and 26
                        // give the waiting and no-route keys. Any ordinal past 26 throws.
                        switch (reason.ordinal()) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                                reasonKey = "route_reason_selected";
                                break;
                            case 7:
                                break;
                            case 8:
                                reasonKey = "route_reason_courier_slow";
                                break;
                            case 9:
                                reasonKey = "route_reason_local_disabled";
                                break;
                            case 10:
                                reasonKey = "route_reason_peer_unreachable";
                                break;
                            case 11:
                                reasonKey = "route_reason_p2p_disabled";
                                break;
                            case 12:
                                reasonKey = "route_reason_p2p_unsupported";
                                break;
                            case 13:
                                reasonKey = "route_reason_online_unavailable";
                                break;
                            case 14:
                                reasonKey = "route_reason_receiver_offline";
                                break;
                            case 15:
                                reasonKey = "route_reason_cellular_disabled";
                                break;
                            case 16:
                                reasonKey = "route_reason_cellular_files_disabled";
                                break;
                            case 17:
                            case 18:
                                reasonKey = "route_reason_requires_wifi";
                                break;
                            case 19:
                                reasonKey = "route_reason_quota";
                                break;
                            case 20:
                                reasonKey = "route_reason_relay_disabled";
                                break;
                            case 21:
                                reasonKey = "route_reason_mailbox_disabled";
                                break;
                            case 22:
                                reasonKey = "route_reason_ble_unreachable";
                                break;
                            case 23:
                                reasonKey = "route_reason_ble_file_too_large";
                                break;
                            case 24:
                                reasonKey = "route_reason_courier_unreachable";
                                break;
                            case 25:
                                reasonKey = "route_reason_waiting";
                                break;
                            case 26:
                                reasonKey = "route_reason_no_route";
                                break;
                            default:
                                throw new UnmatchedBranchException(0);
                        }
                    } else {
                        reasonKey = null;
                    }
                    // Each rung records transport, state, title key and reason key. For state
                    // ordinals 0 and 1 the reason key is null.
                    list.add(new RouteRung(kind, state, titleKey, reasonKey));
                    index = nextIndex;
                }
                // The second pass draws the rungs in transportOrder order. position counts the
                // rows already drawn, which decides whether a divider comes first.
                int rungCount = list.size();
                int rungIndex = 0;
                int position = 0;
                while (rungIndex < rungCount) {
                    Object item = list.get(rungIndex);
                    rungIndex++;
                    int nextPosition = position + 1;
                    if (position < 0) {
                        ListUtils.throwIndexOverflow();
                        throw null;
                    }
                    RouteRung rung = (RouteRung) item;
                    // A divider precedes every row except the first. Each branch opens a
                    // replaceable group with its own key and closes it straight away, so whether a
                    // divider is present is tracked as a separate group.
                    if (position > 0) {
                        composer.startReplaceableGroup(-882651620);
                        IconButtonHost.divider(null, 0.0F, 0L, composer, 0, 7);
                    } else {
                        composer.startReplaceableGroup(-1596068423);
                    }
                    composer.endGroup(false);
                    // Each row is its own node, built with the same create-or-reuse sequence as
                    // the sheet column but with a row policy spaced 12 apart and top-aligned.
                    UiModifier rowModifier = androidx.compose.foundation.layout.a_2.j(
                            androidx.compose.foundation.layout.c_2.d(root, 1.0F), 0.0F, 6, 1);
                    RowMeasurePolicy rowPolicy = RowPolicies.measurePolicy(SpacingSpec.spacedBy(12), AlignmentVertical.top,
                            composer, 54);
                    int rowKeyHash = composer.compoundKeyHash;
                    CompositionContext rowLocals = composer.compositionContext();
                    UiModifier rowMaterialized = ComposedModifier.materialize(composer, rowModifier);
                    ComposeNodeRoot.constructorHolder.getClass();
                    NodeFactory rowFactory = ColumnLayout.nodeFactory;
                    composer.startReusableNode();
                    if (composer.inserting) {
                        composer.createNode(rowFactory);
                    } else {
                        composer.useNode();
                    }
                    LayoutSetter measureSetter = ColumnLayout.setMeasurePolicy;
                    ComposerUtils.set(composer, measureSetter, rowPolicy);
                    LayoutSetter localsSetter = ColumnLayout.setCompositionContext;
                    ComposerUtils.set(composer, localsSetter, rowLocals);
                    LayoutSetter rowKeyHashSetter = ColumnLayout.setCompositeKeyHash;
                    if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), rowKeyHash)) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(rowKeyHash, composer, rowKeyHash, rowKeyHashSetter);
                    }
                    LayoutSetter modifierSetter = ColumnLayout.setModifier;
                    ComposerUtils.set(composer, modifierSetter, rowMaterialized);
                    // The state indicator is emitted first, so it appears ahead of the text column
                    // within the row.
                    AccountScreenKt.showRouteRungState(rung.state, composer, 0);
                    // The weight is the constant 1.0, so this check always passes. The
                    // LayoutWeightElement built next, with weight 1 and fill set, lets the text
                    // column take up the space the row has left.
                    if (!(1.0F > 0.0)) {
                        Requirements.throwIllegalArgument("invalid weight; must be greater than zero");
                    }
                    LayoutWeightElement element = new LayoutWeightElement(1.0F, true);
                    // The text column is a node nested in the row. It reuses the row's factory and
                    // setters, but its key hash is captured and compared separately.
                    ColumnMeasurePolicy textColumnPolicy = ColumnPolicies.measurePolicy(SpacingSpec.top, start, composer, 0);
                    int textKeyHash = composer.compoundKeyHash;
                    CompositionContext textLocals = composer.compositionContext();
                    UiModifier textMaterialized = ComposedModifier.materialize(composer, element);
                    composer.startReusableNode();
                    if (composer.inserting) {
                        composer.createNode(rowFactory);
                    } else {
                        composer.useNode();
                    }
                    ComposerUtils.set(composer, measureSetter, textColumnPolicy);
                    ComposerUtils.set(composer, localsSetter, textLocals);
                    if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), textKeyHash)) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(textKeyHash, composer, textKeyHash, rowKeyHashSetter);
                    }
                    ComposerUtils.set(composer, modifierSetter, textMaterialized);
                    // The visible title comes from a resource id chosen by transport ordinal 0 to
                    // 6, and any other ordinal throws UnmatchedBranchException.
                    int titleRes;
                    switch (rung.transport.ordinal()) {
                        case 0:
                            titleRes = 2131821514;
                            break;
                        case 1:
                            titleRes = 2131821518;
                            break;
                        case 2:
                            titleRes = 2131821516;
                            break;
                        case 3:
                            titleRes = 2131821517;
                            break;
                        case 4:
                            titleRes = 2131821515;
                            break;
                        case 5:
                            titleRes = 2131821512;
                            break;
                        case 6:
                            titleRes = 2131821513;
                            break;
                        default:
                            throw new UnmatchedBranchException(0);
                    }
                    String rungTitle = StringResources.get(titleRes, composer);
                    ThemeKey rowTypeScaleKey = AppTypography.local;
                    StyleSpec titleStyle = ((TypeScale) composer.consume(rowTypeScaleKey)).titleSmall;
                    RouteRungState selected = RouteRungState.SELECTED;
                    RouteRungState rungState = rung.state;
                    // Only the SELECTED rung gets the strong font weight, which marks the
                    // decision's transport among the rows.
                    AppText.text(rungTitle, null, 0L, 0L, rungState == selected ? FontWeightSpec.strong : FontWeightSpec.normal,
                            null, 0L, null, 0L, 0, false, 0, 0, titleStyle, composer, 0, 0, 65502);
                    // The detail text depends on the state ordinal. Ordinals 0 and 1 each have a
                    // fixed resource, ordinal 2 looks up its reasonKey, and any other ordinal
                    // throws. Keys with no case here, such as the selected and no-route keys,
                    // share the default resource with a null key.
                    int rungStateOrdinal = rungState.ordinal();
                    int detailRes;
                    if (rungStateOrdinal != 0) {
                        if (rungStateOrdinal != 1) {
                            if (rungStateOrdinal != 2) {
                                throw new UnmatchedBranchException(0);
                            }
                            String rungReasonKey = rung.reasonKey;
                            if (rungReasonKey != null) {
                                switch (rungReasonKey) {
                                    case "route_reason_quota":
                                        detailRes = 2131821504;
                                        break;
                                    case "route_reason_receiver_offline":
                                        detailRes = 2131821505;
                                        break;
                                    case "route_reason_online_unavailable":
                                        detailRes = 2131821500;
                                        break;
                                    case "route_reason_ble_unreachable":
                                        detailRes = 2131821492;
                                        break;
                                    case "route_reason_cellular_disabled":
                                        detailRes = 2131821493;
                                        break;
                                    case "route_reason_local_disabled":
                                        detailRes = 2131821497;
                                        break;
                                    case "route_reason_p2p_disabled":
                                        detailRes = 2131821501;
                                        break;
                                    case "route_reason_ble_slow":
                                        detailRes = 2131821491;
                                        break;
                                    case "route_reason_courier_slow":
                                        detailRes = 2131821495;
                                        break;
                                    case "route_reason_ble_file_too_large":
                                        detailRes = 2131821490;
                                        break;
                                    case "route_reason_waiting":
                                        detailRes = 2131821509;
                                        break;
                                    case "route_reason_p2p_unsupported":
                                        detailRes = 2131821502;
                                        break;
                                    case "route_reason_peer_unreachable":
                                        detailRes = 2131821503;
                                        break;
                                    case "route_reason_cellular_files_disabled":
                                        detailRes = 2131821494;
                                        break;
                                    case "route_reason_requires_wifi":
                                        detailRes = 2131821507;
                                        break;
                                    case "route_reason_courier_unreachable":
                                        detailRes = 2131821496;
                                        break;
                                    case "route_reason_mailbox_disabled":
                                        detailRes = 2131821498;
                                        break;
                                    case "route_reason_relay_disabled":
                                        detailRes = 2131821506;
                                        break;
                                    default:
                                        detailRes = 2131821499;
                                        break;
                                }
                            } else {
                                detailRes = 2131821499;
                            }
                        } else {
                            detailRes = 2131821510;
                        }
                    } else {
                        detailRes = 2131821511;
                    }
                    String detail = StringResources.get(detailRes, composer);
                    StyleSpec detailStyle = ((TypeScale) composer.consume(rowTypeScaleKey)).bodySmall;
                    AppText.text(detail, null, ((Palette) composer.consume(AppColors.local)).secondaryText, 0L, null, null,
                            0L, null, 0L, 0, false, 0, 0, detailStyle, composer, 0, 0, 65530);
                    // The first endGroup(true) closes the text column node and the second closes
                    // the row node, in the reverse of the order they were opened.
                    composer.endGroup(true);
                    composer.endGroup(true);
                    position = nextPosition;
                }
                // Closes the rung group opened before the reason map was built. After this, the
                // matrix title and summary sit directly in the sheet column.
                composer.endGroup(false);
                // The matrix title is the only text here that is passed a modifier, which is why
                // its call uses a changed value of 48 and a different final mask.
                String matrixTitle = StringResources.get(R.string.route_matrix_title, composer);
                ThemeKey matrixTypeScaleKey = AppTypography.local;
                StyleSpec labelStyle = ((TypeScale) composer.consume(matrixTypeScaleKey)).labelSmall;
                ThemeKey colorsKey = AppColors.local;
                long secondaryText = ((Palette) composer.consume(colorsKey)).secondaryText;
                AppText.text(matrixTitle, androidx.compose.foundation.layout.a_2.k(root, 0.0F, 4, 0.0F, 0.0F, 13),
                        secondaryText, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, labelStyle, composer, 48, 0, 65528);
                // Raw decision summary: disposition, transport, reason and the considered reasons.
                StringBuilder builder = new StringBuilder();
                // For example, a decision with disposition A, no transport, reason R and
                // considered reasons R1 and R2 produces "A", the separator, "-", the separator and
                // "R", then a newline and "R1, R2".
                builder.append(disposition.name());
                builder.append(" \u00b7 ");
                String transportName;
                // When the decision has no transport, the summary shows "-" in its place.
                if (transport == null || (transportName = transport.name()) == null) {
                    transportName = "-";
                }
                builder.append(transportName);
                builder.append(" \u00b7 ");
                builder.append(decision.reason.name());
                // The considered line is added only when the list is non-empty, so a decision with
                // no considered reasons yields a single line. The reason names are joined with ",
                // " through RouteReasonNameProperty.
                if (!considered.isEmpty()) {
                    builder.append('\n');
                    builder.append(Joining.joinToString(considered, ", ", null, null, RouteReasonNameProperty.nameProperty, 30));
                }
                String summary = builder.toString();
                StyleSpec summaryStyle = ((TypeScale) composer.consume(matrixTypeScaleKey)).labelSmall;
                // The summary uses a monospace family on top of labelSmall, which keeps the enum
                // names and separators aligned across its two lines.
                GenericFamily monospace = FontFamilies.monospace;
                AppText.text(summary, null, ((Palette) composer.consume(colorsKey)).secondaryText, 0L, null, monospace, 0L,
                        null, 0L, 0, false, 0, 0, summaryStyle, composer, 0, 0, 65466);
                composer.endGroup(false);
            } else {
                // With no decision, only a secondary-colored bodyMedium line is drawn. No rungs,
                // no matrix title and no summary are emitted.
                composer.startReplaceableGroup(-133907281);
                String noDecision = StringResources.get(R.string.route_sheet_no_decision, composer);
                StyleSpec bodyStyle = ((TypeScale) composer.consume(typeScaleKey)).bodyMedium;
                AppText.text(noDecision, null, ((Palette) composer.consume(AppColors.local)).secondaryText, 0L, null, null,
                        0L, null, 0L, 0, false, 0, 0, bodyStyle, composer, 0, 0, 65530);
                composer.endGroup(false);
            }
            // The close button spans the column under the content and uses the shared close-button
            // content lambda.
            UiModifier closeModifier = androidx.compose.foundation.layout.c_2.d(root, 1.0F);
            ContentLambda closeContent = ComposableSingletons.routeSheetCloseContent;
            // second is cast to Function0 and becomes the close action. A non-function value
            // throws ClassCastException here.
            IconButtonHost.textButton((Function0) second, closeModifier, false, null, null, null, closeContent, composer,
                    805306416, 508);
            // Closes the sheet column node opened by startReusableNode at the top of this method.
            composer.endGroup(true);
        } else {
            composer.skipCurrentGroup();
        }
        // Unit is the return value on both the rendering and the skipping paths.
        return Unit.INSTANCE;
    }

    /**
     * Function3 arguments arrive as Object, and each case casts them to what that variant expects,
     * throwing ClassCastException on a mismatch. Variants 0 to 11 return Unit, and the default
     * body returns the boxed delivery result.
     */
    @Override
    public final Object invoke(Object receiver, Object composerArg, Object changedArg) {
        // empty is used as the text whenever a first-line lookup finds nothing. emptyValue is
        // compared with rememberedValue to tell when a callback slot has never been written.
        String empty = "";
        EmptyMarker emptyValue = Composer.EMPTY;
        ModifierRoot root = ModifierRoot.INSTANCE;
        Unit unit = Unit.INSTANCE;
        Object secondValue = second;
        Object firstValue = first;
        switch (this.variant) {
            case 0:
                {
                    // Text-button label: the help topic and the entry title, separated by ": ".
                    TextButtonScope scope = (TextButtonScope) receiver;
                    CountersEvaluator composer = (CountersEvaluator) composerArg;
                    int changed = (Integer) changedArg;
                    Intrinsics.checkNotNullParameter(scope, "$this$TextButton");
                    if (composer.shouldRender(changed & 1, (changed & 0x11) != 16)) {
                        AppText.text(((HelpContent) firstValue).topic + ": " + ((HelpContent2) secondValue).title, null, 0L,
                                0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    } else {
                        composer.skipCurrentGroup();
                    }
                    return unit;
                }
            case 1:
                {
                    // Card for confirming a browser link. It shows a title, the authentication
                    // code and a confirm button in a column padded 16 with an 8-unit gap.
                    CardScope scope = (CardScope) receiver;
                    CountersEvaluator composer = (CountersEvaluator) composerArg;
                    int changed = (Integer) changedArg;
                    Intrinsics.checkNotNullParameter(scope, "$this$Card");
                    if (composer.shouldRender(changed & 1, (changed & 0x11) != 16)) {
                        UiModifier padded = androidx.compose.foundation.layout.a_2.h(root, 16);
                        ColumnMeasurePolicy columnPolicy = ColumnPolicies.measurePolicy(SpacingSpec.spacedBy(8),
                                AlignmentVertical.start, composer, 6);
                        int keyHash = composer.compoundKeyHash;
                        CompositionContext locals = composer.compositionContext();
                        UiModifier materialized = ComposedModifier.materialize(composer, padded);
                        ComposeNodeRoot.constructorHolder.getClass();
                        NodeFactory factory = ColumnLayout.nodeFactory;
                        composer.startReusableNode();
                        if (composer.inserting) {
                            composer.createNode(factory);
                        } else {
                            composer.useNode();
                        }
                        ComposerUtils.set(composer, ColumnLayout.setMeasurePolicy, columnPolicy);
                        ComposerUtils.set(composer, ColumnLayout.setCompositionContext, locals);
                        LayoutSetter keyHashSetter = ColumnLayout.setCompositeKeyHash;
                        if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), keyHash)) {
                            com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash, composer, keyHash, keyHashSetter);
                        }
                        ComposerUtils.set(composer, ColumnLayout.setModifier, materialized);
                        String sasTitle = StringResources.get(R.string.account_pairing_sas_title, composer);
                        ThemeKey typeScaleKey = AppTypography.local;
                        AppText.text(sasTitle, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0,
                                ((TypeScale) composer.consume(typeScaleKey)).bodyMedium, composer, 0, 0, 65534);
                        // The link state is read twice, once for the code text and once for the
                        // phase. The code is split into chunks of three joined by single spaces,
                        // so "ABCDEFGH" is shown as "ABC DEF GH".
                        ReadableState linkState = (MutableState) secondValue;
                        // Short authentication string shown in groups of three characters.
                        AppText.text(Joining.joinToString(StringUtils.chunked(((BrowserLinkState) linkState.getValue()).sas, 3),
                                " ", null, null, null, 62), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0,
                                StyleSpec.copy(((TypeScale) composer.consume(typeScaleKey)).headlineLarge, 0L, 0L, null,
                                        FontFamilies.monospace, 0L, 0L, null, 16777183), composer, 0, 0, 65534);
                        BrowserLinkManager manager = (BrowserLinkManager) firstValue;
                        // The confirm callback is a bound reference to confirmSas on the manager.
                        // It is rebuilt only when the manager instance changes or the slot is
                        // still unwritten, and otherwise the stored reference is reused.
                        boolean managerChanged = composer.changedInstance(manager);
                        Object remembered = composer.rememberedValue();
                        if (managerChanged || remembered == emptyValue) {
                            remembered = new ReceiverAction(0, manager, BrowserLinkManager.class, "confirmSas",
                                    "confirmSas()V", 0, 16);
                            composer.updateRememberedValue(remembered);
                        }
                        KFunction confirmSas = (KFunction) remembered;
                        // The confirm button is enabled only while the link phase equals
                        // SAS_READY. In every other phase it is shown but cannot be clicked.
                        boolean sasReady = ((BrowserLinkState) linkState.getValue()).phase == AndroidBrowserLinkPhase.SAS_READY;
                        UiModifier buttonModifier = androidx.compose.foundation.layout.c_2.d(root, 1.0F);
                        IconButtonHost.button((Function0) confirmSas, buttonModifier, sasReady, null, null, null, null,
                                null, ComposableSingletons.confirmSasContent, composer, 805306416, 504);
                        composer.endGroup(true);
                    } else {
                        composer.skipCurrentGroup();
                    }
                    return unit;
                }
            case 2:
                {
                    TextButtonScope scope = (TextButtonScope) receiver;
                    CountersEvaluator composer = (CountersEvaluator) composerArg;
                    int changed = (Integer) changedArg;
                    Intrinsics.checkNotNullParameter(scope, "$this$TextButton");
                    if (composer.shouldRender(changed & 1, (changed & 0x11) != 16)) {
                        UiModifier fullWidth = androidx.compose.foundation.layout.c_2.d(root, 1.0F);
                        ColumnMeasurePolicy columnPolicy = ColumnPolicies.measurePolicy(SpacingSpec.top,
                                AlignmentVertical.start, composer, 0);
                        int keyHash = composer.compoundKeyHash;
                        CompositionContext locals = composer.compositionContext();
                        UiModifier materialized = ComposedModifier.materialize(composer, fullWidth);
                        ComposeNodeRoot.constructorHolder.getClass();
                        NodeFactory factory = ColumnLayout.nodeFactory;
                        composer.startReusableNode();
                        if (composer.inserting) {
                            composer.createNode(factory);
                        } else {
                            composer.useNode();
                        }
                        ComposerUtils.set(composer, ColumnLayout.setMeasurePolicy, columnPolicy);
                        ComposerUtils.set(composer, ColumnLayout.setCompositionContext, locals);
                        LayoutSetter keyHashSetter = ColumnLayout.setCompositeKeyHash;
                        if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), keyHash)) {
                            com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash, composer, keyHash, keyHashSetter);
                        }
                        ComposerUtils.set(composer, ColumnLayout.setModifier, materialized);
                        // first is the search hit, and second is a string used as the subtitle
                        // when the hit's own subtitle is blank.
                        MessageSearchHit hit = (MessageSearchHit) firstValue;
                        String attachmentName = hit.attachmentName;
                        String text = hit.text;
                        // When the hit has an attachment, a fixed symbol and a space are put in
                        // front of the text. Only the first line is kept, truncated to 120, and
                        // the empty fallback is used when there is no line.
                        String firstLine = (String) SequenceUtils.firstOrNull(
                                StringUtils.lines(attachmentName != null ? "\ud83d\udcce " + text : text));
                        AppText.text(StringUtils.truncate(120, firstLine != null ? firstLine : empty), null, 0L, 0L, null,
                                null, 0L, null, 0L, 0, false, 2, 0, null, composer, 0, 3072, 122878);
                        String subtitle;
                        // Hits with an attachment always show the attachment label resource. Hits
                        // without one show their own subtitle or the fallback.
                        if (hit.attachmentName != null) {
                            composer.startReplaceableGroup(-1922953245);
                            subtitle = StringResources.get(R.string.chat_attachment_button, composer);
                            composer.endGroup(false);
                        } else {
                            // This branch opens and closes an empty group under its own key. The
                            // two subtitle branches therefore remain distinct groups even though
                            // only one reads a resource.
                            composer.startReplaceableGroup(907805295);
                            composer.endGroup(false);
                            subtitle = hit.subtitle;
                            // A blank subtitle, whether empty or whitespace only, is replaced by
                            // the second captured string.
                            if (StringUtils.isBlank(subtitle)) {
                                subtitle = (String) secondValue;
                            }
                        }
                        AppText.text(subtitle, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0,
                                ((TypeScale) composer.consume(AppTypography.local)).labelSmall, composer, 0, 0, 65534);
                        composer.endGroup(true);
                    } else {
                        composer.skipCurrentGroup();
                    }
                    return unit;
                }
            case 3:
                {
                    TextButtonScope scope = (TextButtonScope) receiver;
                    CountersEvaluator composer = (CountersEvaluator) composerArg;
                    int changed = (Integer) changedArg;
                    Intrinsics.checkNotNullParameter(scope, "$this$TextButton");
                    if (composer.shouldRender(changed & 1, (changed & 0x11) != 16)) {
                        // first may be null. Its text is used when both it and its text are
                        // present, and otherwise the ChatMessage text in second is used.
                        ResolvedChatMessage existingMessage = (ResolvedChatMessage) firstValue;
                        String text;
                        if (existingMessage == null || (text = existingMessage.text) == null) {
                            text = ((ChatMessage) secondValue).text;
                        }
                        // Only the first line is shown, cut to 160 characters, with the empty
                        // fallback when there are no lines.
                        String firstLine = (String) SequenceUtils.firstOrNull(StringUtils.lines(text));
                        AppText.text(StringUtils.truncate(160, firstLine != null ? firstLine : empty),
                                androidx.compose.foundation.layout.c_2.d(root, 1.0F), 0L, 0L, null, null, 0L, null, 0L, 0,
                                false, 3, 0, null, composer, 48, 3072, 122876);
                    } else {
                        composer.skipCurrentGroup();
                    }
                    return unit;
                }
            case 4:
                {
                    LazyItemScope item = (LazyItemScope) receiver;
                    CountersEvaluator composer = (CountersEvaluator) composerArg;
                    int changed = (Integer) changedArg;
                    Intrinsics.checkNotNullParameter(item, "$this$item");
                    if (composer.shouldRender(changed & 1, (changed & 0x11) != 16)) {
                        // The hint string is read once per composition and reused as the source
                        // for the search button's semantics.
                        String searchLabel = StringResources.get(R.string.chat_messages_search_hint, composer);
                        UiModifier fullWidth = androidx.compose.foundation.layout.c_2.d(root, 1.0F);
                        RowMeasurePolicy rowPolicy = RowPolicies.measurePolicy(SpacingSpec.spacedBy(10),
                                AlignmentVertical.centerVertically, composer, 54);
                        int keyHash = composer.compoundKeyHash;
                        CompositionContext locals = composer.compositionContext();
                        UiModifier materialized = ComposedModifier.materialize(composer, fullWidth);
                        ComposeNodeRoot.constructorHolder.getClass();
                        NodeFactory factory = ColumnLayout.nodeFactory;
                        composer.startReusableNode();
                        if (composer.inserting) {
                            composer.createNode(factory);
                        } else {
                            composer.useNode();
                        }
                        ComposerUtils.set(composer, ColumnLayout.setMeasurePolicy, rowPolicy);
                        ComposerUtils.set(composer, ColumnLayout.setCompositionContext, locals);
                        LayoutSetter keyHashSetter = ColumnLayout.setCompositeKeyHash;
                        if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), keyHash)) {
                            com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash, composer, keyHash, keyHashSetter);
                        }
                        ComposerUtils.set(composer, ColumnLayout.setModifier, materialized);
                        // first is the query state. The field shows its current value, and weight
                        // 1 lets the field take the row space not used by the 56-unit button.
                        MutableState query = (MutableState) firstValue;
                        String value = (String) query.getValue();
                        if (!(1.0F > 0.0)) {
                            Requirements.throwIllegalArgument("invalid weight; must be greater than zero");
                        }
                        LayoutWeightElement element = new LayoutWeightElement(1.0F, true);
                        // The value-change callback wraps the query state. It is recreated only
                        // when the query state object changes or its slot is unwritten, so edits
                        // reuse the same callback instance.
                        boolean queryChanged = composer.changed(query);
                        Object onValueChange = composer.rememberedValue();
                        if (queryChanged || onValueChange == emptyValue) {
                            onValueChange = new StateCallbacks(query, 27);
                            composer.updateRememberedValue(onValueChange);
                        }
                        TextFields.outlinedTextField(value, (Function1) onValueChange, element, false, null,
                                ComposableSingletons.searchFieldLabel, null, null, null, null, null, true, 0, 0, null, null,
                                composer, 1572864, 12582912, 8257464);
                        UiModifier buttonSize = androidx.compose.foundation.layout.c_2.l(root, 56);
                        // The semantics block captures the label. It is rebuilt only when the
                        // label string changes, for example after the resources give a different
                        // hint.
                        boolean labelChanged = composer.changed(searchLabel);
                        Object semanticsBlock = composer.rememberedValue();
                        if (labelChanged || semanticsBlock == emptyValue) {
                            semanticsBlock = new TextCallbacks(searchLabel, 14);
                            composer.updateRememberedValue(semanticsBlock);
                        }
                        UiModifier described = SemanticsModifiers.semantics(buttonSize, false, (Function1) semanticsBlock);
                        float none = 0;
                        FixedInsets noPadding = new FixedInsets(none, none, none, none);
                        ContentLambda searchContent = ComposableSingletons.searchButtonContent;
                        // second is the search action. The button gets zero insets on all four
                        // sides and the shared search-button content.
                        IconButtonHost.button((Function0) secondValue, described, false, null, null, null, null, noPadding,
                                searchContent, composer, 817889280, 380);
                        composer.endGroup(true);
                    } else {
                        composer.skipCurrentGroup();
                    }
                    return unit;
                }
            case 5:
                {
                    LazyItemScope item = (LazyItemScope) receiver;
                    CountersEvaluator composer = (CountersEvaluator) composerArg;
                    int changed = (Integer) changedArg;
                    Intrinsics.checkNotNullParameter(item, "$this$item");
                    if (composer.shouldRender(changed & 1, (changed & 0x11) != 16)) {
                        // The row shows the size of the first list. A null list or a value that is
                        // not an ArrayList fails right here.
                        int count = ((ArrayList) firstValue).size();
                        MutableState selection = (MutableState) secondValue;
                        // The click callback wraps the selection state and is rebuilt only when
                        // that state object changes or its slot is unwritten.
                        boolean selectionChanged = composer.changed(selection);
                        Object onClick = composer.rememberedValue();
                        if (selectionChanged || onClick == emptyValue) {
                            onClick = new ItemToggleAction(selection, 14);
                            composer.updateRememberedValue(onClick);
                        }
                        AccountScreenKt.resultCountRow(count, (Function0) onClick, composer, 0);
                    } else {
                        composer.skipCurrentGroup();
                    }
                    return unit;
                }
            case 6:
                {
                    Insets padding = (Insets) receiver;
                    CountersEvaluator composer = (CountersEvaluator) composerArg;
                    int changed = (Integer) changedArg;
                    Intrinsics.checkNotNullParameter(padding, "padding");
                    // When bits 1 and 2 are both clear, the padding is checked and bit 2 (changed)
                    // or bit 1 (same) is added. Example: changed 16 with the same padding gives
                    // 18, and 18 & 0x13 = 18, so shouldRender gets false. Changed padding gives
                    // 20, and 20 & 0x13 = 16, so it gets true.
                    if ((changed & 6) == 0) {
                        changed |= composer.changed(padding) ? 4 : 2;
                    }
                    if (composer.shouldRender(changed & 1, (changed & 0x13) != 18)) {
                        // The list modifier applies the scaffold padding first, then the second
                        // helper with 16, so the extra inset is added inside the given padding.
                        UiModifier listModifier = androidx.compose.foundation.layout.a_2.j(
                                androidx.compose.foundation.layout.a_2.g(androidx.compose.foundation.layout.c_2.c, padding),
                                16, 0.0F, 2);
                        SpacedArrangement spacing = SpacingSpec.spacedBy(8);
                        MutableState settingsState = (MutableState) firstValue;
                        boolean stateChanged = composer.changed(settingsState);
                        RenbeRoApp app = (RenbeRoApp) secondValue;
                        // The non-short-circuit | makes both change checks run on every pass, so
                        // the composer sees the same sequence of checks each time. The content
                        // builder is rebuilt when either the settings state or the app instance
                        // changes.
                        boolean anyChanged = stateChanged | composer.changedInstance(app);
                        Object content = composer.rememberedValue();
                        if (anyChanged || content == emptyValue) {
                            content = new SettingsChangeHandler(settingsState, app, 2);
                            composer.updateRememberedValue(content);
                        }
                        // The lazy column receives the remembered content builder, the padded
                        // modifier and an 8-unit item gap.
                        LazyLists.lazyColumn(24576, 494, composer, (Function1) content, null, listModifier, null, null,
                                spacing, null, null, false);
                    } else {
                        composer.skipCurrentGroup();
                    }
                    return unit;
                }
            case 7:
                {
                    TextButtonScope scope = (TextButtonScope) receiver;
                    CountersEvaluator composer = (CountersEvaluator) composerArg;
                    int changed = (Integer) changedArg;
                    Intrinsics.checkNotNullParameter(scope, "$this$TopAppBar");
                    if (composer.shouldRender(changed & 1, (changed & 0x11) != 16)) {
                        // The navigation action depends on both the app and the Context. The |
                        // keeps both changedInstance checks running before the slot is read.
                        RenbeRoApp app = (RenbeRoApp) firstValue;
                        boolean appChanged = composer.changedInstance(app);
                        Context context = (Context) secondValue;
                        boolean anyChanged = appChanged | composer.changedInstance(context);
                        Object onClick = composer.rememberedValue();
                        if (anyChanged || onClick == emptyValue) {
                            // A new navigation action is stored only when either instance changed
                            // or the slot is unwritten. Otherwise the same action is reused, so
                            // the icon button keeps a stable click target.
                            onClick = new AppNavigation(app, context);
                            composer.updateRememberedValue(onClick);
                        }
                        IconButtonHost.iconButton((Function0) (KFunction) onClick, null, false, null,
                                ComposableSingletons.navigationIconContent, composer, 196608, 30);
                    } else {
                        composer.skipCurrentGroup();
                    }
                    return unit;
                }
            case 8:
                return routeSheetContent(receiver, composerArg, changedArg);
            case 9:
                {
                    CardScope scope = (CardScope) receiver;
                    CountersEvaluator composer = (CountersEvaluator) composerArg;
                    int changed = (Integer) changedArg;
                    Intrinsics.checkNotNullParameter(scope, "$this$Card");
                    if (composer.shouldRender(changed & 1, (changed & 0x11) != 16)) {
                        // Transcript card: a column padded 12 with a 6-unit gap, holding a header
                        // row and then one line per segment.
                        UiModifier padded = androidx.compose.foundation.layout.a_2.h(root, 12);
                        ColumnMeasurePolicy columnPolicy = ColumnPolicies.measurePolicy(SpacingSpec.spacedBy(6),
                                AlignmentVertical.start, composer, 6);
                        int keyHash = composer.compoundKeyHash;
                        CompositionContext locals = composer.compositionContext();
                        UiModifier materialized = ComposedModifier.materialize(composer, padded);
                        ComposeNodeRoot.constructorHolder.getClass();
                        NodeFactory factory = ColumnLayout.nodeFactory;
                        composer.startReusableNode();
                        if (composer.inserting) {
                            composer.createNode(factory);
                        } else {
                            composer.useNode();
                        }
                        LayoutSetter measureSetter = ColumnLayout.setMeasurePolicy;
                        ComposerUtils.set(composer, measureSetter, columnPolicy);
                        LayoutSetter localsSetter = ColumnLayout.setCompositionContext;
                        ComposerUtils.set(composer, localsSetter, locals);
                        LayoutSetter keyHashSetter = ColumnLayout.setCompositeKeyHash;
                        if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), keyHash)) {
                            com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash, composer, keyHash, keyHashSetter);
                        }
                        LayoutSetter modifierSetter = ColumnLayout.setModifier;
                        ComposerUtils.set(composer, modifierSetter, materialized);
                        UiModifier headerModifier = androidx.compose.foundation.layout.c_2.d(root, 1.0F);
                        // The header row uses space-between, so the kind and language label sits
                        // at one end and the action button at the other.
                        RowMeasurePolicy rowPolicy = RowPolicies.measurePolicy(SpacingSpec.spaceBetween,
                                AlignmentVertical.centerVertically, composer, 54);
                        int rowKeyHash = composer.compoundKeyHash;
                        CompositionContext rowLocals = composer.compositionContext();
                        UiModifier rowMaterialized = ComposedModifier.materialize(composer, headerModifier);
                        composer.startReusableNode();
                        if (composer.inserting) {
                            composer.createNode(factory);
                        } else {
                            composer.useNode();
                        }
                        ComposerUtils.set(composer, measureSetter, rowPolicy);
                        ComposerUtils.set(composer, localsSetter, rowLocals);
                        if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), rowKeyHash)) {
                            com.google.crypto.tink.shaded.protobuf.a_2.s(rowKeyHash, composer, rowKeyHash, keyHashSetter);
                        }
                        ComposerUtils.set(composer, modifierSetter, rowMaterialized);
                        TranscriptDocument transcriptDocument = (TranscriptDocument) firstValue;
                        // Lowercasing with Locale.ROOT keeps the media kind label the same
                        // whatever the device locale is, for example avoiding the Turkish dotless
                        // i.
                        String lowerCase = transcriptDocument.mediaKind.name().toLowerCase(Locale.ROOT);
                        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                        AppText.text(lowerCase + " \u00b7 " + transcriptDocument.languageTag, null, 0L, 0L, null, null, 0L,
                                null, 0L, 0, false, 0, 0, ((TypeScale) composer.consume(AppTypography.local)).labelLarge,
                                composer, 0, 0, 65534);
                        ContentLambda actionContent = ComposableSingletons.transcriptActionContent;
                        // second is the transcript action's click callback, shown with the shared
                        // transcript action content.
                        IconButtonHost.textButton((Function0) secondValue, null, false, null, null, null, actionContent,
                                composer, 805306368, 510);
                        // Closes the header row node before the segment group starts, so the
                        // segment lines are children of the column, not the row.
                        composer.endGroup(true);
                        // The segment lines sit in a replaceable group closed by endGroup(false).
                        // The endGroup(true) after it closes the card's column node.
                        composer.startReplaceableGroup(-1423994729);
                        ArrayList segments = transcriptDocument.segments;
                        int size = segments.size();
                        int segmentIndex = 0;
                        // Each segment becomes one line made of the formatted start time, a dash
                        // separator, the formatted end time, two spaces and the segment text. An
                        // empty segment list leaves only the header.
                        while (segmentIndex < size) {
                            Object element = segments.get(segmentIndex);
                            segmentIndex++;
                            TranscriptSegment segment = (TranscriptSegment) element;
                            AppText.text(AccountScreenKt.formatDuration(segment.startMs) + "\u2013"
                                    + AccountScreenKt.formatDuration(segment.endMs) + "  " + segment.text, null, 0L, 0L,
                                    null, null, 0L, null, 0L, 0, false, 0, 0,
                                    ((TypeScale) composer.consume(AppTypography.local)).bodyMedium, composer, 0, 0, 65534);
                        }
                        composer.endGroup(false);
                        composer.endGroup(true);
                    } else {
                        composer.skipCurrentGroup();
                    }
                    return unit;
                }
            case 10:
                {
                    TextButtonScope scope = (TextButtonScope) receiver;
                    CountersEvaluator composer = (CountersEvaluator) composerArg;
                    int changed = (Integer) changedArg;
                    Intrinsics.checkNotNullParameter(scope, "$this$TextButton");
                    if (composer.shouldRender(changed & 1, (changed & 0x11) != 16)) {
                        // The peer id is converted to hex and cut to 8 characters. The label is
                        // the first value, a separator and that short id.
                        String shortPeerId = StringUtils.truncate(8, HexKt.toHex(((PeerInfo) secondValue).peerId));
                        AppText.text((String) firstValue + " \u00b7 " + shortPeerId, null, 0L, 0L, null, null, 0L, null,
                                0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    } else {
                        composer.skipCurrentGroup();
                    }
                    return unit;
                }
            case 11:
                {
                    // Cancellation handler: clear the owner and release the slot.
                    Throwable cause = (Throwable) receiver;
                    Unit value = (Unit) composerArg;
                    CoroutineContext context = (CoroutineContext) changedArg;
                    // The three handler arguments are cast but not consulted. getClass() on the
                    // waiter only forces a null check before the slot is touched.
                    AtomicReferenceFieldUpdater ownerUpdater = CancelSlot.OWNER;
                    ((CancelSlotWaiter) secondValue).getClass();
                    CancelSlot slot = (CancelSlot) firstValue;
                    // The owner field is cleared before release is called, so the slot no longer
                    // names an owner by the time it is released.
                    ownerUpdater.set(slot, null);
                    slot.release(null);
                    return unit;
                }
            default:
                {
                    // Every variant that is not 0 to 11 runs here, with peer, message and validity
                    // check passed in as the three arguments. Each of them is null-checked before
                    // the task is built.
                    String peer = (String) receiver;
                    CallMailboxMessage message = (CallMailboxMessage) composerArg;
                    Function0 valid = (Function0) changedArg;
                    int initMarker = RenbeRoApp.INIT_MARKER;
                    Intrinsics.checkNotNullParameter(peer, "peer");
                    Intrinsics.checkNotNullParameter(message, "message");
                    Intrinsics.checkNotNullParameter(valid, "valid");
                    // The delivery counter comes from the app held in first, and the task is built
                    // from the PeerSession in second plus the three arguments.
                    DeliveryCounter counter = ((RenbeRoApp) firstValue).deliveryStats;
                    RenbeRoTask task = new RenbeRoTask((PeerSession) secondValue, peer, message, valid, 12);
                    counter.getClass();
                    // The task runs synchronously on the calling thread. A null result throws
                    // NullPointerException when it is unboxed in the test below.
                    Boolean delivered = (Boolean) task.invoke();
                    // Only a true result increments the delivered counter, atomically. A false
                    // result leaves it unchanged, and the Boolean is returned either way.
                    if (delivered) {
                        ((AtomicLong) counter.deliveredCount).incrementAndGet();
                    }
                    return delivered;
                }
        }
    }
}
