/*
 * One callback class stands in for nine Compose content blocks and one peer-link factory.
 * caseIndex picks the branch that invoke runs, and each branch reads the three stored objects
 * (state, payload, extra) as its own types. Cases 0 and 5 lay out card rows with icons and two
 * lines of text, and cases 1 to 4 fill dropdown menus. Case 6 fills a lazy-list row with a text
 * field and an icon button, and cases 7 and 8 draw button labels from string resources. Every
 * other index, including the 9 set by the link constructor, builds a per-peer BrowserLinkManager
 * and a PeerHandshake and returns both in a LinkHandle.
 */
package app.renbero.chat;

import android.content.Context;

import androidx.compose.foundation.layout.HorizontalAlignElement;
import androidx.compose.foundation.layout.LayoutWeightElement;

import app.renbero.RenbeRoApp;
import app.renbero.crypto.IdentityKeys;
import app.renbero.shared.ui.HelpTopic;
import app.renbero.ui.screens.DmFileAction;

import app.browser.BrowserReconnectRegistry;
import browser.Budget;
import app.browser.DispatchLambda;
import browser.LinkHandle;
import browser.Peer;
import browser.PeerHandshake;
import browser.RemoteEndpoint;

import builders.ListBuilder;

import bytes.ByteArrays;

import checks.Intrinsics;

import app.circle.envelope.CircleMemberRef;

import app.renbero.internal.ListUtils;

import core.Pair;
import core.Unit;

import coroutines.CoroutineScope;

import data.ChatItem;
import data.ChatRepository;
import data.ContactRepository;

import app.renbero.delivery.RenbeRoTask;

import events.EventBus;

import font.FontWeight;

import functions.ComposableContent;
import functions.ContentFunction3;
import functions.Function0;
import functions.Function1;

import graphics.ColorValues;
import graphics.SolidBrush;

import icons.PriorityHighIcon;
import icons.RowIcon;

import iterators.BuilderIterator;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import lambdas.ComposableIcon;
import lambdas.ComposeLambdaFactory;

import layoutcheck.ArgumentChecks;

import lazy.LazyItemScope;

import material.AppColors;
import material.AppIcon;
import material.AppText;
import material.AppTextField;
import material.AppTypography;
import material.ColorScheme2;
import material.DropdownMenuItemHost;
import material.IconButtonHost;
import material.TextStyles;

import measure.MeasurePolicy;

import modifier.Alignment;
import modifier.ComposedModifier;
import modifier.EmptyModifier;
import modifier.HorizontalAlignment;
import modifier.ModifierChain;
import modifier.VerticalAlignment;

import node.ColumnLayout;
import node.ComposeNodeRoot;
import node.LayoutNode;
import node.LayoutSetter;

import app.renbero.delivery2.PersonInfo;

import recording.ActiveRecording;

import rowcolumn.Arrangement;
import rowcolumn.BoxPolicies;
import rowcolumn.ButtonScope;
import rowcolumn.ColumnMeasurePolicy;
import rowcolumn.ColumnPolicies;
import rowcolumn.ColumnScope;
import rowcolumn.RowMeasurePolicy;
import rowcolumn.RowPolicies;
import rowcolumn.SpacingSpec;

import app.renbero.trust.Composer;
import app.renbero.trust.ComposerCompanion;
import app.renbero.trust.ComposerUtils;
import runtime.CompositionLocalMap;
import app.renbero.trust.EmptyMarker;
import app.renbero.trust.MutableState;
import app.renbero.trust.ThemeKey;

import app.renbero.regex.ScreenLambda;

import settings.SettingsObserver;
import settings.SettingsStore;

import shape.Shapes;

import app.signaling.BrowserLinkManager;
import signaling.ConnectLambda;
import signaling.LinkFunctionReference;

import text.TextStyle;

import transfer.TransferManager;

import app.renbero.ui.ComposableSingletons;
import app.renbero.ui.ContactKeyAction;
import app.renbero.ui.DmFileActionState;
import app.renbero.ui.FieldSetter;
import ui.StateHolder;

import app.core.wrapper.ColorTint;
import app.core.wrapper.ImageVector;
import app.core.wrapper.ImageVectorBuilder;
import vector.PathArcTo;
import vector.PathHorizontalTo;
import vector.PathMoveTo;
import vector.PathNodes;
import vector.PathRelativeMoveTo;
import vector.PathVerticalTo;

/**
 * Each instance is tied to one branch when it is built. invoke casts its three arguments and the
 * stored fields to the types that branch expects, so a mismatch between caseIndex and the stored
 * objects shows up as a ClassCastException at call time.
 */
public final class ChatScreenLambda implements ContentFunction3 {
    /**
     * Chooses the switch branch in invoke. Values 0 to 8 select UI blocks, and any other value,
     * including the 9 set by the link constructor, falls through to the peer-link default.
     */
    public final int caseIndex;
    /**
     * Type depends on the branch: a nullable Pair for case 0, a MutableState for cases 1 and 6, a
     * ComposableContent for 2, a Function1 for 3, a DmFileActionState for 4, an ImageVector for 5,
     * a Context for 7 and 8, and the BrowserLinkManager for the default branch.
     */
    public final Object state;
    /**
     * Type depends on the branch: body text in cases 0 and 5, the menu title in 1, a ChatItem in
     * 2, a message id in 3, an action callback in 4, a RenbeRoApp in 6, a format argument in 7, a
     * Boolean MutableState in 8, and the peer URL in the default branch.
     */
    public final Object payload;
    /**
     * Type depends on the branch: secondary text in cases 0 and 5, a second MutableState in 1, the
     * expanded-menu state in 2, 3 and 4, a PersonInfo in 6, a CircleMemberRef in 7, an
     * ActiveRecording holder in 8, and the BrowserReconnectRegistry in the default branch.
     */
    public final Object extra;

    /**
     * General form used for any branch. Arguments arrive in the order state, payload, extra, then
     * the branch index; the two dedicated constructors below take their arguments in a different
     * order.
     */
    public ChatScreenLambda(Object obj, Object obj2, Object obj3, int caseIndex) {
        this.caseIndex = caseIndex;
        this.state = obj;
        this.payload = obj2;
        this.extra = obj3;
    }

    /**
     * Shortcut for the help-topic menu of case 1. The title string goes to payload, and the first
     * and second states become state and extra, which case 1 passes in that order to each
     * DispatchLambda.
     */
    public ChatScreenLambda(String str, MutableState mutableState, MutableState mutableState2) {
        caseIndex = 1;
        payload = str;
        state = mutableState;
        extra = mutableState2;
    }

    /**
     * Shortcut for the peer-link factory. Setting caseIndex to 9 sends invoke to the default
     * branch, which reads linkManager from state, registry from extra and peerUrl from payload.
     */
    public ChatScreenLambda(BrowserLinkManager linkManager, BrowserReconnectRegistry registry, String peerUrl) {
        caseIndex = 9;
        state = linkManager;
        extra = registry;
        payload = peerUrl;
    }

    /**
     * For UI cases, obj is the receiver scope, obj2 the Composer and obj3 the boxed change flags,
     * and the result is always Unit.a. For the default branch, the three arguments are a Peer, a
     * Budget and an authorization callback, and the result is a LinkHandle.
     */
    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {

        switch (caseIndex) {
            case 0: {
                ColumnScope cardScope = (ColumnScope) obj;
                Composer composer2 = (Composer) obj2;
                int changed = (Integer) obj3;
                // The receiver must be non-null; the string names the receiver in the failure
                // message.
                Intrinsics.e(cardScope, "$this$Card");
                // When composer2.P returns false, S is called and the branch returns at once
                // without emitting anything. Bit 0 of changed is passed directly, and the 0x11
                // mask compared against 16 forms the second argument.
                if (!composer2.P(changed & 1, (changed & 0x11) != 16)) { composer2.S(); return Unit.a; }
                EmptyModifier modifier = EmptyModifier.INSTANCE;
                // The outer column takes the full width (fraction 1.0) with padding 16, and stacks
                // its children 8 apart, start-aligned.
                ModifierChain columnModifier = androidx.compose.foundation.layout.a_2.h(
                        androidx.compose.foundation.layout.c_2.d(modifier, 1.0F), 16);
                SpacingSpec spacing = Arrangement.h(8);
                HorizontalAlignment startAlign = Alignment.X;
                ColumnMeasurePolicy columnMeasurePolicy = ColumnPolicies.columnPolicy(spacing, startAlign, composer2, 6);
                // The key hash and local map are captured before the node opens, so the values
                // written into the node belong to this position in the composition.
                int keyHash = composer2.P;
                CompositionLocalMap localMap = composer2.m();
                ModifierChain columnMaterialized = ComposedModifier.materialize(composer2, columnModifier);
                ComposeNodeRoot.companion.getClass();
                LayoutNode layoutNodeContainer = ColumnLayout.constructor;
                // a0 starts a node. When composer2.O is set, a new node is created from the
                // constructor; otherwise k0 moves on to the node already present. Every layout
                // below repeats this pattern, so it must run identically on each pass.
                composer2.a0();
                if (composer2.O) {
                    composer2.l(layoutNodeContainer);
                } else {
                    composer2.k0();
                }
                LayoutSetter layoutSetter = ColumnLayout.setMeasurePolicy;
                // Setters follow a fixed order on every node: measure policy, local map, key hash,
                // then the materialized modifier.
                ComposerUtils.set(composer2, layoutSetter, columnMeasurePolicy);
                LayoutSetter layoutSetter2 = ColumnLayout.setLocalMap;
                ComposerUtils.set(composer2, layoutSetter2, localMap);
                LayoutSetter layoutSetter3 = ColumnLayout.setKeyHash;
                // The key hash is written only when composer2.O is set or the value remembered by
                // M differs from keyHash, so an unchanged key is not rewritten.
                if (composer2.O || !Intrinsics.a(composer2.M(), keyHash)) {
                    com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash, composer2, keyHash, layoutSetter3);
                }
                LayoutSetter layoutSetter4 = ColumnLayout.setModifier;
                ComposerUtils.set(composer2, layoutSetter4, columnMaterialized);
                // The inner row places the icon box and the text column 12 apart, aligned by
                // Alignment.L.
                RowMeasurePolicy rowPolicy = RowPolicies.rowPolicy(Arrangement.h(12), Alignment.L, composer2, 54);
                int rowKeyHash = composer2.P;
                CompositionLocalMap rowLocalMap = composer2.m();
                ModifierChain rowMaterialized = ComposedModifier.materialize(composer2, modifier);
                composer2.a0();
                if (composer2.O) {
                    composer2.l(layoutNodeContainer);
                } else {
                    composer2.k0();
                }
                ComposerUtils.set(composer2, layoutSetter, rowPolicy);
                ComposerUtils.set(composer2, layoutSetter2, rowLocalMap);
                if (composer2.O || !Intrinsics.a(composer2.M(), rowKeyHash)) {
                    com.google.crypto.tink.shaded.protobuf.a_2.s(rowKeyHash, composer2, rowKeyHash, layoutSetter3);
                }
                ComposerUtils.set(composer2, layoutSetter4, rowMaterialized);
                // The icon box is 34 square, filled with errorContainer and clipped to a circle,
                // and centres its content by Alignment.y.
                ModifierChain iconBoxSize = androidx.compose.foundation.layout.c_2.l(modifier, 34);
                ThemeKey colorsKey = AppColors.local;
                ModifierChain iconBoxModifier = androidx.compose.foundation.a_2.a(iconBoxSize,
                        ((ColorScheme2) composer2.k(colorsKey)).errorContainer, Shapes.circle);
                MeasurePolicy boxPolicy = BoxPolicies.boxPolicy(Alignment.y, false);
                int boxKeyHash = composer2.P;
                CompositionLocalMap boxLocalMap = composer2.m();
                ModifierChain boxMaterialized = ComposedModifier.materialize(composer2, iconBoxModifier);
                composer2.a0();
                if (composer2.O) {
                    composer2.l(layoutNodeContainer);
                } else {
                    composer2.k0();
                }
                ComposerUtils.set(composer2, layoutSetter, boxPolicy);
                ComposerUtils.set(composer2, layoutSetter2, boxLocalMap);
                if (composer2.O || !Intrinsics.a(composer2.M(), boxKeyHash)) {
                    com.google.crypto.tink.shaded.protobuf.a_2.s(boxKeyHash, composer2, boxKeyHash, layoutSetter3);
                }
                ComposerUtils.set(composer2, layoutSetter4, boxMaterialized);
                // The vector is built once and kept in the static PriorityHighIcon.cached. Later
                // compositions, from any instance, reuse it instead of rebuilding the paths.
                ImageVector imageVector = PriorityHighIcon.cached;
                if (imageVector == null) {
                    // Builds a 24 by 24 viewport with two filled paths. The first is a dot made of
                    // two arcs of radius 2 spanning x 10 to 14 at y 19. The second is a 4 by 12
                    // bar from (10, 3) to (14, 15).
                    ImageVectorBuilder imageVectorBuilder = new ImageVectorBuilder("Filled.PriorityHigh", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, false, 96);
                    int fillType = ColorTint.fillType;
                    long colorBlack = ColorValues.black;
                    SolidBrush solidBrush = new SolidBrush(colorBlack);
                    ArrayList arrayList = new ArrayList<>(32);
                    arrayList.add(new PathMoveTo(12.0F, 19.0F));
                    arrayList.add(new PathRelativeMoveTo(-2.0F, 0.0F));
                    arrayList.add(new PathArcTo(2.0F, 2.0F, 0.0F, true, true, 4.0F, 0.0F));
                    arrayList.add(new PathArcTo(2.0F, 2.0F, 0.0F, true, true, -4.0F, 0.0F));
                    ImageVectorBuilder.addPath(imageVectorBuilder, arrayList, 0, solidBrush);
                    SolidBrush solidBrush2 = new SolidBrush(colorBlack);
                    ArrayList arrayList2 = new ArrayList<>(32);
                    arrayList2.add(new PathMoveTo(10.0F, 3.0F));
                    arrayList2.add(new PathHorizontalTo(14.0F));
                    arrayList2.add(new PathVerticalTo(15.0F));
                    arrayList2.add(new PathHorizontalTo(10.0F));
                    arrayList2.add(PathNodes.CLOSE);
                    ImageVectorBuilder.addPath(imageVectorBuilder, arrayList2, 0, solidBrush2);
                    imageVector = imageVectorBuilder.build();
                    PriorityHighIcon.cached = imageVector;
                }
                // The icon is tinted onErrorContainer and sits inside the errorContainer box.
                AppIcon.draw(imageVector, null, null, ((ColorScheme2) composer2.k(colorsKey)).onErrorContainer, composer2, 48, 4);
                // Closes the icon box opened above.
                composer2.p(true);
                if (!(1.0F > 0.0)) {
                    ArgumentChecks.fail("invalid weight; must be greater than zero");
                }
                // Weight 1 with fill set gives the text column whatever row width is left after
                // the 34 box and the 12 spacing.
                LayoutWeightElement weightElement = new LayoutWeightElement(1.0F, true);
                ColumnMeasurePolicy textColumnPolicy = ColumnPolicies.columnPolicy(Arrangement.c, startAlign, composer2, 0);
                int textKeyHash = composer2.P;
                CompositionLocalMap textLocalMap = composer2.m();
                ModifierChain textMaterialized = ComposedModifier.materialize(composer2, weightElement);
                composer2.a0();
                if (composer2.O) {
                    composer2.l(layoutNodeContainer);
                } else {
                    composer2.k0();
                }
                ComposerUtils.set(composer2, layoutSetter, textColumnPolicy);
                ComposerUtils.set(composer2, layoutSetter2, textLocalMap);
                if (composer2.O || !Intrinsics.a(composer2.M(), textKeyHash)) {
                    com.google.crypto.tink.shaded.protobuf.a_2.s(textKeyHash, composer2, textKeyHash, layoutSetter3);
                }
                ComposerUtils.set(composer2, layoutSetter4, textMaterialized);
                ThemeKey typographyKey = AppTypography.local;
                TextStyle bodyStyle = ((TextStyles) composer2.k(typographyKey)).body;
                // payload is the main line in body style with default colour; extra below it uses
                // label style and onSurfaceVariant.
                AppText.draw((String) payload, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, bodyStyle, composer2, 0, 0, 65534);
                TextStyle labelStyle = ((TextStyles) composer2.k(typographyKey)).label;
                long secondaryColor = ((ColorScheme2) composer2.k(colorsKey)).onSurfaceVariant;
                AppText.draw((String) extra, null, secondaryColor, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, labelStyle, composer2, 0, 0, 65530);
                // The first p(true) closes the text column and the second closes the row.
                composer2.p(true);
                composer2.p(true);
                // Optional action button: a non-null Pair supplies the click handler in pair.d and
                // also feeds the button content through ChatContentLambda. A null Pair shows no
                // button.
                Pair pair = (Pair) state;
                if (pair != null) {
                    // Each branch starts a group through X with its own key, and the p(false)
                    // after the if closes whichever group was started.
                    composer2.X(-94562502);
                    IconButtonHost.textButton((Function0) pair.d, new HorizontalAlignElement(startAlign), false, null, null, null, null, null,
                            ComposeLambdaFactory.create(995797479, new ChatContentLambda(pair, 0), composer2), composer2, 805306368, 508);
                } else {
                    composer2.X(-102494224);
                }
                composer2.p(false);
                // Closes the outer column, the first node opened in this branch.
                composer2.p(true);
                return Unit.a;
            }

            case 1: {
                ColumnScope menuScope = (ColumnScope) obj;
                Composer composer2 = (Composer) obj2;
                int changed = (Integer) obj3;
                Intrinsics.e(menuScope, "$this$DropdownMenu");
                if (!composer2.P(changed & 1, (changed & 0x11) != 16)) { composer2.S(); return Unit.a; }
                // Adds one menu item per HelpTopic entry in entry order. Each item is labelled
                // through ChatItemLambda with its topic and the shared title.
                for (HelpTopic topic : (Iterable<HelpTopic>) HelpTopic.ENTRIES) {
                    String title = (String) payload;
                    ComposableIcon content = ComposeLambdaFactory.create(825531804, new ChatItemLambda(1, topic, title), composer2);
                    // The click handler is kept in the composer slot and rebuilt only when e
                    // reports a changed topic ordinal or the slot still holds EMPTY on first
                    // composition.
                    boolean changedTopic = composer2.e(topic.ordinal());
                    Object onClick = composer2.M();
                    if (changedTopic || onClick == ComposerCompanion.EMPTY) {
                        MutableState firstState = (MutableState) state;
                        MutableState secondState = (MutableState) extra;
                        // Each handler captures its topic plus both states, in the same order the
                        // help-menu constructor stored them.
                        onClick = new DispatchLambda(topic, firstState, secondState, 2);
                        composer2.h0(onClick);
                    }
                    DropdownMenuItemHost.item(content, (Function0) onClick, null, false, null, null, composer2, 6, 508);
                }
                return Unit.a;
            }

            case 2: {
                ColumnScope menuScope = (ColumnScope) obj;
                Composer composer2 = (Composer) obj2;
                int changed = (Integer) obj3;
                Intrinsics.e(menuScope, "$this$DropdownMenu");
                if (!composer2.P(changed & 1, (changed & 0x11) != 16)) { composer2.S(); return Unit.a; }
                // The dismiss callback is rebuilt only when g reports that the expanded state
                // object differs from the last pass.
                MutableState expanded = (MutableState) extra;
                boolean changedExpanded = composer2.g(expanded);
                Object onDismiss = composer2.M();
                if (changedExpanded || onDismiss == ComposerCompanion.EMPTY) {
                    onDismiss = new ChatStateLambda(expanded, 18);
                    composer2.h0(onDismiss);
                }
                Function0 dismiss = (Function0) onDismiss;
                Integer zero = 0;
                // Rendering of the item is handed to the ComposableContent in state, together with
                // the remembered dismiss callback and 0 as its change flags.
                ChatItem item = (ChatItem) payload;
                ((ComposableContent) state).invoke(item, dismiss, composer2, zero);
                return Unit.a;
            }

            case 3: {
                ColumnScope menuScope = (ColumnScope) obj;
                Composer composer2 = (Composer) obj2;
                int changed = (Integer) obj3;
                Intrinsics.e(menuScope, "$this$DropdownMenu");
                if (!composer2.P(changed & 1, (changed & 0x11) != 16)) { composer2.S(); return Unit.a; }
                // Six fixed reaction strings, each of which becomes one menu item in list order.
                for (String emoji : (List<String>) ListUtils.listOf(new String[]{"\ud83d\ude00", "\ud83d\ude02",
                        "\ud83d\ude0d", "\ud83d\udc4d", "\ud83d\ude4f", "\u2764\ufe0f"})) {
                    ComposableIcon content = ComposeLambdaFactory.create(897750242, new ChatTextLambda(emoji, 3), composer2);
                    Function1 onReact = (Function1) state;
                    boolean changedCallback = composer2.g(onReact);
                    String messageId = (String) payload;
                    // Using | rather than || makes all three composer2.g calls run on every pass,
                    // so the composer sees the same number of checks each time. The handler is
                    // rebuilt if the callback, the message id or the reaction string changed.
                    boolean cached = changedCallback | composer2.g(messageId) | composer2.g(emoji);
                    Object onClick = composer2.M();
                    if (cached || onClick == ComposerCompanion.EMPTY) {
                        MutableState expanded = (MutableState) extra;
                        // The handler carries the reaction callback, the message id, the chosen
                        // string and the expanded state.
                        onClick = new RenbeRoTask(onReact, messageId, emoji, expanded);
                        composer2.h0(onClick);
                    }
                    DropdownMenuItemHost.item(content, (Function0) onClick, null, false, null, null, composer2, 6, 508);
                }
                return Unit.a;
            }

            case 4: {
                ColumnScope menuScope = (ColumnScope) obj;
                Composer composer2 = (Composer) obj2;
                int changed = (Integer) obj3;
                Intrinsics.e(menuScope, "$this$DropdownMenu");
                if (!composer2.P(changed & 1, (changed & 0x11) != 16)) { composer2.S(); return Unit.a; }
                DmFileActionState fileState = (DmFileActionState) state;
                // Action order is fixed: OPEN first, then each enabled optional action in the
                // order accept, save, forward, retry, transcribe, then COPY_DETAILS, and finally
                // CANCEL or DELETE. For example, canAccept and canRetry true with all other flags
                // false gives OPEN, ACCEPT, RETRY, COPY_DETAILS, DELETE. The list always holds
                // between three and eight entries.
                ListBuilder listBuilder = ListUtils.newListBuilder();
                listBuilder.add(DmFileAction.OPEN);
                if (fileState.canAccept) listBuilder.add(DmFileAction.ACCEPT);
                if (fileState.canSave) listBuilder.add(DmFileAction.SAVE);
                if (fileState.canForward) listBuilder.add(DmFileAction.FORWARD);
                if (fileState.canRetry) listBuilder.add(DmFileAction.RETRY);
                if (fileState.canTranscribe) listBuilder.add(DmFileAction.TRANSCRIBE);
                listBuilder.add(DmFileAction.COPY_DETAILS);
                // CANCEL takes the place of DELETE while canCancel is set, so the two never appear
                // together.
                listBuilder.add(fileState.canCancel ? DmFileAction.CANCEL : DmFileAction.DELETE);
                // The loop below casts the built list's iterator to BuilderIterator, so a
                // different iterator type fails with a ClassCastException.
                ListIterator iterator = ListUtils.build(listBuilder).listIterator(0);
                while (true) {
                    BuilderIterator actions = (BuilderIterator) iterator;
                    if (!actions.hasNext()) {
                        break;
                    }
                    DmFileAction dmActionEntry = (DmFileAction) actions.next();
                    ComposableIcon content = ComposeLambdaFactory.create(282243544, new ScreenLambda(dmActionEntry, 11), composer2);
                    Function1 onModeSelected1 = (Function1) payload;
                    // The handler is keyed on the callback and the action ordinal; | evaluates
                    // both checks on every pass.
                    boolean cached = composer2.g(onModeSelected1) | composer2.e(dmActionEntry.ordinal());
                    Object onClick = composer2.M();
                    if (cached || onClick == ComposerCompanion.EMPTY) {
                        MutableState expanded = (MutableState) extra;
                        // Each click handler captures the payload callback, the chosen action and
                        // the expanded state.
                        onClick = new DispatchLambda(onModeSelected1, dmActionEntry, expanded, 12);
                        composer2.h0(onClick);
                    }
                    DropdownMenuItemHost.item(content, (Function0) onClick, null, false, null, null, composer2, 6, 508);
                }
                return Unit.a;
            }

            case 5: {
                ColumnScope cardScope = (ColumnScope) obj;
                Composer composer2 = (Composer) obj2;
                int changed = (Integer) obj3;
                Intrinsics.e(cardScope, "$this$Card");
                if (!composer2.P(changed & 1, (changed & 0x11) != 16)) { composer2.S(); return Unit.a; }
                // A full-width row with padding arguments 16 and 15.
                ModifierChain rowModifier = androidx.compose.foundation.layout.a_2.i(
                        androidx.compose.foundation.layout.c_2.d(EmptyModifier.INSTANCE, 1.0F), 16, 15);
                // Children are spaced 14 apart and aligned by Alignment.M, the same alignment case
                // 6 uses.
                RowMeasurePolicy rowPolicy = RowPolicies.rowPolicy(Arrangement.h(14), Alignment.M, composer2, 54);
                int keyHash = composer2.P;
                CompositionLocalMap localMap = composer2.m();
                ModifierChain rowMaterialized = ComposedModifier.materialize(composer2, rowModifier);
                ComposeNodeRoot.companion.getClass();
                LayoutNode layoutNodeContainer = ColumnLayout.constructor;
                composer2.a0();
                if (composer2.O) {
                    composer2.l(layoutNodeContainer);
                } else {
                    composer2.k0();
                }
                LayoutSetter layoutSetter = ColumnLayout.setMeasurePolicy;
                ComposerUtils.set(composer2, layoutSetter, rowPolicy);
                LayoutSetter layoutSetter2 = ColumnLayout.setLocalMap;
                ComposerUtils.set(composer2, layoutSetter2, localMap);
                LayoutSetter layoutSetter3 = ColumnLayout.setKeyHash;
                if (composer2.O || !Intrinsics.a(composer2.M(), keyHash)) {
                    com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash, composer2, keyHash, layoutSetter3);
                }
                LayoutSetter layoutSetter4 = ColumnLayout.setModifier;
                ComposerUtils.set(composer2, layoutSetter4, rowMaterialized);
                ThemeKey colorsKey = AppColors.local;
                long primaryColor = ((ColorScheme2) composer2.k(colorsKey)).primary;
                // The leading icon is the ImageVector stored in state, tinted primary.
                AppIcon.draw((ImageVector) state, null, null, primaryColor, composer2, 48, 4);
                if (!(1.0F > 0.0)) {
                    ArgumentChecks.fail("invalid weight; must be greater than zero");
                }
                // Weight 1 lets the text column take the width between the leading icon and the
                // trailing icon.
                LayoutWeightElement weight = new LayoutWeightElement(1.0F, true);
                ColumnMeasurePolicy columnPolicy = ColumnPolicies.columnPolicy(Arrangement.h(3), Alignment.X, composer2, 6);
                int columnKeyHash = composer2.P;
                CompositionLocalMap columnLocalMap = composer2.m();
                ModifierChain columnMaterialized = ComposedModifier.materialize(composer2, weight);
                composer2.a0();
                if (composer2.O) {
                    composer2.l(layoutNodeContainer);
                } else {
                    composer2.k0();
                }
                ComposerUtils.set(composer2, layoutSetter, columnPolicy);
                ComposerUtils.set(composer2, layoutSetter2, columnLocalMap);
                if (composer2.O || !Intrinsics.a(composer2.M(), columnKeyHash)) {
                    com.google.crypto.tink.shaded.protobuf.a_2.s(columnKeyHash, composer2, columnKeyHash, layoutSetter3);
                }
                ComposerUtils.set(composer2, layoutSetter4, columnMaterialized);
                ThemeKey typographyKey = AppTypography.local;
                TextStyle bodyStyle = ((TextStyles) composer2.k(typographyKey)).body;
                FontWeight fontWeight = FontWeight.y;
                // The title from payload uses FontWeight.y over body style; the subtitle from
                // extra uses label style with onSurfaceVariant.
                AppText.draw((String) payload, null, 0L, 0L, fontWeight, null, 0L, null, 0L, 0, false, 0, 0, bodyStyle, composer2, 196608, 0,
                        65502);
                TextStyle labelStyle = ((TextStyles) composer2.k(typographyKey)).label;
                long secondaryColor = ((ColorScheme2) composer2.k(colorsKey)).onSurfaceVariant;
                AppText.draw((String) extra, null, secondaryColor, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, labelStyle, composer2, 0, 0, 65530);
                // Closes the text column before the trailing icon, so that icon becomes the row's
                // last child rather than a third text line.
                composer2.p(true);
                AppIcon.draw(RowIcon.get(), null, null, ((ColorScheme2) composer2.k(colorsKey)).primary, composer2, 48, 4);
                // Closes the row.
                composer2.p(true);
                return Unit.a;
            }

            case 6: {
                // A lazy-list item made of one row holding a weighted text field and an icon
                // button.
                LazyItemScope itemScope = (LazyItemScope) obj;
                Composer composer2 = (Composer) obj2;
                int changed = (Integer) obj3;
                Intrinsics.e(itemScope, "$this$item");
                if (!composer2.P(changed & 1, (changed & 0x11) != 16)) { composer2.S(); return Unit.a; }
                VerticalAlignment centerAlign = Alignment.M;
                EmptyModifier modifier = EmptyModifier.INSTANCE;
                RowMeasurePolicy rowPolicy = RowPolicies.rowPolicy(Arrangement.a, centerAlign, composer2, 48);
                int keyHash = composer2.P;
                CompositionLocalMap localMap = composer2.m();
                ModifierChain rowMaterialized = ComposedModifier.materialize(composer2, modifier);
                ComposeNodeRoot.companion.getClass();
                LayoutNode layoutNodeContainer = ColumnLayout.constructor;
                composer2.a0();
                if (composer2.O) {
                    composer2.l(layoutNodeContainer);
                } else {
                    composer2.k0();
                }
                ComposerUtils.set(composer2, ColumnLayout.setMeasurePolicy, rowPolicy);
                ComposerUtils.set(composer2, ColumnLayout.setLocalMap, localMap);
                LayoutSetter layoutSetter = ColumnLayout.setKeyHash;
                if (composer2.O || !Intrinsics.a(composer2.M(), keyHash)) {
                    com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash, composer2, keyHash, layoutSetter);
                }
                ComposerUtils.set(composer2, ColumnLayout.setModifier, rowMaterialized);
                MutableState textState = (MutableState) state;
                // The field shows the current value of textState and passes edits to the
                // FieldSetter built on that same state.
                String textValue = (String) textState.getValue();
                if (!(1.0F > 0.0)) {
                    ArgumentChecks.fail("invalid weight; must be greater than zero");
                }
                LayoutWeightElement weightElement = new LayoutWeightElement(1.0F, true);
                // The setter lambda is rebuilt only when g reports a different textState object.
                boolean cached = composer2.g(textState);
                Object cachedLambda = composer2.M();
                EmptyMarker emptyMarker = ComposerCompanion.EMPTY;
                if (cached || cachedLambda == emptyMarker) {
                    cachedLambda = new FieldSetter(textState, 8);
                    composer2.h0(cachedLambda);
                }
                AppTextField.field(textValue, (Function1) cachedLambda, weightElement, false, null, ComposableSingletons.fieldLabel, null, null, null, null,
                        null, true, 0, 0, null, null, composer2, 1572864, 12582912, 8257464);
                RenbeRoApp app = (RenbeRoApp) payload;
                boolean changedApp = composer2.i(app);
                PersonInfo person = (PersonInfo) extra;
                // app and person are compared with i and textState with g. The | operator keeps
                // all three checks running on each pass, and a change in any of them rebuilds the
                // button action.
                boolean alreadyCached = changedApp | composer2.i(person) | composer2.g(textState);
                Object cachedLambda2 = composer2.M();
                if (alreadyCached || cachedLambda2 == emptyMarker) {
                    // The button action captures the app, the person and the text state, so it
                    // acts on the same state object the field edits.
                    cachedLambda2 = new ContactKeyAction(app, person, textState, 1);
                    composer2.h0(cachedLambda2);
                }
                IconButtonHost.button((Function0) cachedLambda2, null, false, null, null, null, ComposableSingletons.buttonContent, composer2, 805306368, 510);
                // Closes the row opened for this item.
                composer2.p(true);
                return Unit.a;
            }

            case 7: {
                ButtonScope buttonScope = (ButtonScope) obj;
                Composer composer2 = (Composer) obj2;
                int changed = (Integer) obj3;
                Intrinsics.e(buttonScope, "$this$TextButton");
                if (!composer2.P(changed & 1, (changed & 0x11) != 16)) { composer2.S(); return Unit.a; }
                Object[] formatArgs = new Object[2];
                Integer size = ((CircleMemberRef) extra).count;
                formatArgs[0] = (String) payload;
                formatArgs[1] = size;
                // The label comes from a format resource, with payload as the first argument and
                // the member count from extra as the second.
                String tile = ((Context) state).getString(2131821714, formatArgs);
                // The getString result is checked non-null before it is drawn.
                Intrinsics.d(tile, "getString(...)");
                AppText.draw(tile, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer2, 0, 0, 131070);
                return Unit.a;
            }

            case 8: {
                ButtonScope buttonScope = (ButtonScope) obj;
                Composer composer2 = (Composer) obj2;
                int changed = (Integer) obj3;
                Intrinsics.e(buttonScope, "$this$Button");
                if (!composer2.P(changed & 1, (changed & 0x11) != 16)) { composer2.S(); return Unit.a; }
                // Chooses one of three labels. A true value in payload's state selects 2131820861.
                // Otherwise a null ActiveRecording in extra selects 2131820863 and a present one
                // selects 2131820865. For example, payload false with extra null gives 2131820863.
                int labelRes = ((Boolean) ((MutableState) payload).getValue()).booleanValue() ? 2131820861
                        : (ActiveRecording) ((MutableState) extra).getValue() == null ? 2131820863 : 2131820865;
                String label = ((Context) state).getString(labelRes);
                Intrinsics.d(label, "getString(...)");
                AppText.draw(label, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer2, 0, 0, 131070);
                return Unit.a;
            }

            // Runs for caseIndex 9 and any other index not matched above. The three arguments are
            // a Peer, a Budget and an authorization callback, and each is checked non-null.
            default: {
                BrowserLinkManager linkManager = (BrowserLinkManager) state;
                BrowserReconnectRegistry registry = (BrowserReconnectRegistry) extra;
                String peerUrl = (String) payload;
                Peer peer = (Peer) obj;
                Budget budget = (Budget) obj2;
                Function0 authorized = (Function0) obj3;
                Intrinsics.e(peer, "peer");
                Intrinsics.e(budget, "budget");
                Intrinsics.e(authorized, "authorized");
                // Every dependency except the reconnect registry is read from the existing
                // manager; the registry is the one stored in this instance's extra.
                RenbeRoApp app = linkManager.app;
                CoroutineScope scope = linkManager.scope;
                IdentityKeys identityKeys = linkManager.identityKeys;
                ChatRepository chatRepository = linkManager.chatRepository;
                ContactRepository contactRepository = linkManager.contactRepository;
                TransferManager transferManager = linkManager.transferManager;
                EventBus eventBus = linkManager.eventBus;
                SettingsStore settingsStore = linkManager.settingsStore;
                StateHolder presenceState = linkManager.presenceState;
                StateHolder sessionState = linkManager.sessionState;
                SettingsObserver settingsObserver = linkManager.settingsObserver;
                StateHolder linkState = linkManager.linkState;
                Function1 onEvent = linkManager.onEvent;
                // A method reference bound to availabilityChanged on the original linkManager,
                // handed to the new manager.
                LinkFunctionReference availabilityChanged = new LinkFunctionReference(0, linkManager, BrowserLinkManager.class,
                        "availabilityChanged", "availabilityChanged()V", 0, 1);
                // A separate link manager for this peer, sharing the current one's dependencies.
                BrowserLinkManager peerManager = new BrowserLinkManager(app, scope, identityKeys, chatRepository, contactRepository,
                        transferManager, eventBus, settingsStore, presenceState, sessionState, settingsObserver, registry, linkState,
                        onEvent, availabilityChanged);
                // authorized is stored on the new manager before the handshake is built.
                peerManager.authorized = authorized;
                // Both key arrays are fetched before the try, so the finally block can wipe them
                // whether the build returns or throws.
                byte[] publicKey = linkManager.identityKeys.signingPublicKey();
                byte[] privateKey = linkManager.identityKeys.signingPrivateKey();
                try {
                    byte[] peerKey = peer.keyBytes();
                    long peerId = peer.id;
                    // The endpoint wraps the peer URL this instance was built with.
                    RemoteEndpoint endpoint = new RemoteEndpoint(peerUrl);
                    // The connection callback targets the new per-peer manager, not the original
                    // one.
                    ConnectLambda onConnected = new ConnectLambda(peerManager, peer, null);
                    PeerHandshake handshake = new PeerHandshake(registry, publicKey, peerKey, peerId, privateKey, endpoint, budget,
                            authorized, onConnected);
                    // The close callback captures the authorization callback, the original manager
                    // and the peer.
                    DispatchLambda onClose = new DispatchLambda(authorized, linkManager, peer, 26);
                    // The returned handle bundles the new manager, its handshake and the close
                    // callback.
                    return new LinkHandle(peerManager, handshake, onClose);
                } catch (Exception e) {
                    // On any exception the new manager is closed before the rethrow, so a failed
                    // build leaves no open manager behind and the caller still receives the
                    // original exception.
                    peerManager.close();
                    throw e;
                } finally {
                    // Wiping runs on both the normal return and the exception path, after the
                    // handshake has been constructed.
                    ByteArrays.wipe(privateKey);
                    ByteArrays.wipe(publicKey);
                }
            }
        }
    }
}
