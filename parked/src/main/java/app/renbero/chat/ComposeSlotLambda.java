/*
 * Supplies the content bodies for Compose slots as one three-argument function: caseIndex picks
 * the body and target holds the single captured value. The bodies include button labels, a card, a
 * bottom sheet of option buttons, a lazy list item and two callbacks that do not compose. Each UI
 * case takes a Composer and an int of change bits from the second and third arguments. It runs
 * only when shouldExecute allows and otherwise calls skipToGroupEnd. Cases that build a Column or
 * Row emit the layout node inline: start a reusable node, create or reuse it, apply its setters,
 * add children, then endGroup(true).
 */
package app.renbero.chat;

import android.content.Context;

import androidx.compose.foundation.layout.LayoutWeightElement;
import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.SizeKt;

import app.browser.ReceiverAction;

import app.renbero.coroutines.JobHolder;

import app.renbero.dedup.SessionFactoryHolder;

import app.renbero.delivery.DispatchingAction;

import app.renbero.delivery2.PeerInfo;
import app.renbero.delivery2.PersonInfo;

import app.renbero.functional.ContentFunction3;
import app.renbero.functional.Function0;
import app.renbero.functional.FunctionAdapter;

import app.renbero.help.HelpLabels;

import app.renbero.internal.StringResources;

import app.renbero.protocol.HexKt;

import app.renbero.regex.StringUtils;

import app.renbero.sync.AuthStep;
import app.renbero.sync.EnterCode;
import app.renbero.sync.EnterPasswordStep;

import app.renbero.theme.AppColors;
import app.renbero.theme.AppText;
import app.renbero.theme.AppTypography;
import app.renbero.theme.ColorScheme;
import app.renbero.theme.ColorScheme2;
import app.renbero.theme.IconButtonHost;

import media.TranscriptDocument;

import app.renbero.trust.Composer;
import app.renbero.trust.ComposerCompanion;
import app.renbero.trust.ComposerUtils;
import app.renbero.trust.CompositionLocalMap;
import app.renbero.trust.EmptyMarker;
import app.renbero.trust.ScrollState;

import app.renbero.ui.ComposableSingletons;
import app.renbero.ui.LabeledOutlinedButton;
import app.renbero.ui.MainSection;

import app.renbero.ui.compose.ComposeLambdaFactory;

import app.renbero.ui.layout.Arrangement;
import app.renbero.ui.layout.BadgedBoxScope;
import app.renbero.ui.layout.BoxScope;
import app.renbero.ui.layout.ButtonScope;
import app.renbero.ui.layout.CardScope;
import app.renbero.ui.layout.ColumnMeasurePolicy;
import app.renbero.ui.layout.ColumnPolicies;
import app.renbero.ui.layout.RowMeasurePolicy;
import app.renbero.ui.layout.RowPolicies;
import app.renbero.ui.layout.SpacerKt;

import app.renbero.ui.lazy.LazyItemScope;

import app.renbero.ui.modifier.Alignment;
import app.renbero.ui.modifier.ComposedModifier;
import app.renbero.ui.modifier.Modifier;

import app.renbero.ui.node.ComposeNodeRoot;
import app.renbero.ui.node.LayoutSetter;
import app.renbero.ui.node.NodeFactory;
import app.renbero.ui.node.NodeSetters;

import app.renbero.ui.text.TextStyle;

import app.renbero.util.ListUtils;
import app.renbero.util.WeightChecks;

import app.circle.envelope.CircleInvite;

import app.signaling.BrowserLinkManager;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

/*
 * Compose slot content lambdas with captured values; the case index selects
 * which slot body runs.
 */
public final class ComposeSlotLambda implements ContentFunction3 {
    /**
     * Chooses the branch in invoke. Values 0 to 13 have their own bodies, and any other value
     * falls to the default, which cancels a JobHolder.
     */
    public final int caseIndex;
    /**
     * The captured value's expected type differs per case: a Pair, HelpLabels, MainSection,
     * Context, BrowserLinkManager, a List of option Triples, PersonInfo and so on.
     */
    public final Object target;

    /**
     * Stores both values without checking them, so a caseIndex paired with a target of the wrong
     * type only shows up as a ClassCastException when invoke casts the target.
     */
    public ComposeSlotLambda(Object obj, int i) {
        this.caseIndex = i;
        this.target = obj;
    }

    /**
     * The first argument is the slot's receiver scope (ButtonScope, CardScope, BoxScope,
     * BadgedBoxScope or LazyItemScope), or a Throwable in case 3. The second is the Composer and
     * the third is the change-bit int. Every branch returns Unit.INSTANCE.
     */
    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        switch (this.caseIndex) {
            case 0: {
                final Pair pair = (Pair) this.target;
                Intrinsics.checkNotNullParameter((ButtonScope) obj, "$this$Button");
                final Composer composer = (Composer) obj2;
                final int intValue = (Integer) obj3;
                // shouldExecute gets bit 0 and whether the bits under mask 17 differ from 16. For
                // example, intValue 16 gives (0, false), intValue 17 gives (1, true) and intValue
                // 0 gives (0, true). When it returns false, the else branch keeps the earlier
                // output. The same test guards each similar case below.
                if (composer.shouldExecute(intValue & 1, (intValue & 17) != 16)) {
                    // The Pair's first element is a string resource id, read as a Number; the
                    // second element is not used here.
                    AppText.Text(StringResources.stringResource(((Number) pair.getFirst()).intValue(), composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    // Keeps what this group emitted last time instead of composing the label
                    // again.
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            case 1: {
                final HelpLabels helpLabels = (HelpLabels) this.target;
                Intrinsics.checkNotNullParameter((ButtonScope) obj, "$this$TextButton");
                final Composer composer2 = (Composer) obj2;
                final int intValue = (Integer) obj3;
                if (composer2.shouldExecute(intValue & 1, (intValue & 17) != 16)) {
                    AppText.Text(helpLabels.close, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer2, 0, 0, 131070);
                } else {
                    composer2.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            case 2: {
                final MainSection mainSection = (MainSection) this.target;
                Intrinsics.checkNotNullParameter((BadgedBoxScope) obj, "$this$BadgedBox");
                final Composer composer3 = (Composer) obj2;
                final int intValue = (Integer) obj3;
                if (composer3.shouldExecute(intValue & 1, (intValue & 17) != 16)) {
                    AppScreensKt.SectionIcon(mainSection, composer3, 0);
                } else {
                    composer3.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            // This case does not compose anything: it passes the Throwable from the first argument
            // to the captured SessionFactoryHolder and ignores the other two arguments.
            case 3: {
                ((SessionFactoryHolder) this.target).invoke((Throwable) obj);
                return Unit.INSTANCE;
            }
            case 4: {
                final AuthStep authStep = (AuthStep) this.target;
                Intrinsics.checkNotNullParameter((ButtonScope) obj, "$this$Button");
                final Composer composer4 = (Composer) obj2;
                final int intValue = (Integer) obj3;
                if (composer4.shouldExecute(intValue & 1, (intValue & 17) != 16)) {
                    // The label depends on the step type. An EnterCode step shows the resend-code
                    // text, and any other AuthStep shows the get-code text.
                    AppText.Text(authStep instanceof EnterCode ? "Отправить код ещё раз" : "Получить код", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer4, 0, 0, 131070);
                } else {
                    composer4.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            case 5: {
                final EnterPasswordStep enterPasswordStep = (EnterPasswordStep) this.target;
                Intrinsics.checkNotNullParameter((ButtonScope) obj, "$this$Button");
                final Composer composer5 = (Composer) obj2;
                final int intValue = (Integer) obj3;
                if (composer5.shouldExecute(intValue & 1, (intValue & 17) != 16)) {
                    // The create flag selects between the create-password-and-sign-in label and
                    // the plain sign-in label.
                    AppText.Text(enterPasswordStep.create ? "Создать пароль и войти" : "Войти", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer5, 0, 0, 131070);
                } else {
                    composer5.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            case 6: {
                final BoxScope boxScope = (BoxScope) obj;
                final Composer composer6 = (Composer) obj2;
                int intValue = (Integer) obj3;
                Intrinsics.checkNotNullParameter(boxScope, "padding");
                // Bits 1 and 2 describe the scope. When neither is set, the composer is asked and
                // the code adds 4 if the scope changed or 2 if not. For example, intValue 16 with
                // an unchanged scope becomes 18, and 18 & 19 is 18, so the test below gets false
                // as its second argument. A changed scope gives 20, and 20 & 19 is 16, which
                // differs from 18.
                if ((intValue & 6) == 0) {
                    intValue |= composer6.changed(boxScope) ? 4 : 2;
                }
                if (composer6.shouldExecute(intValue & 1, (intValue & 19) != 18)) {
                    final Modifier.Companion companion = Modifier.Companion.INSTANCE;
                    final Modifier padding = PaddingKt.h(PaddingKt.padding(SizeKt.c, boxScope), 16);
                    // Children are centered horizontally with 14 units between them.
                    final ColumnMeasurePolicy columnPolicy = ColumnPolicies.measurePolicy(Arrangement.spacedBy(14), Alignment.CenterHorizontally, composer6, 6);
                    // Emit the column layout node inline
                    int keyHash = composer6.compoundKeyHash;
                    CompositionLocalMap localMap = composer6.getCurrentCompositionLocalMap();
                    Modifier materialized = ComposedModifier.materialize(composer6, padding);
                    ComposeNodeRoot.Companion.getClass();
                    NodeFactory factory = NodeSetters.Constructor;
                    // The node must be started before any setter runs. On insertion a node is
                    // created through the factory; otherwise the existing node is reused, and the
                    // setters then update it.
                    composer6.startReusableNode();
                    if (composer6.inserting) {
                        composer6.createNode(factory);
                    } else {
                        composer6.useNode();
                    }
                    ComposerUtils.set(composer6, NodeSetters.SetMeasurePolicy, columnPolicy);
                    ComposerUtils.set(composer6, NodeSetters.SetResolvedCompositionLocals, localMap);
                    LayoutSetter setKeyHash = NodeSetters.SetCompositeKeyHash;
                    // The key hash is written only on insertion or when the remembered value
                    // differs from the current compoundKeyHash, so a pass with the same key skips
                    // that write.
                    if (composer6.inserting || !Intrinsics.areEqual(composer6.rememberedValue(), keyHash)) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash, composer6, keyHash, setKeyHash);
                    }
                    // The modifier is set after the policy, locals and key hash, and the Text
                    // calls that follow become this column's children.
                    ComposerUtils.set(composer6, NodeSetters.SetModifier, materialized);
                    AppText.Text("Для системного passkey нужен Android 9 или новее.", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer6, 6, 0, 131070);
                    // This second line takes bodyStyle from the typography local, while the first
                    // line passes no style.
                    AppText.Text("Локальные чаты, файлы и связь рядом продолжают работать без аккаунта.", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((ColorScheme) composer6.consume(AppTypography.Local)).bodyStyle, composer6, 6, 0, 65534);
                    final Context context = (Context) this.target;
                    // The click action is remembered. A new PendingOffer for the context is built
                    // only when the context instance changed or the slot still holds the Empty
                    // marker, so later passes reuse the same callback object.
                    boolean changed = composer6.changedInstance(context);
                    Object rememberedValue = composer6.rememberedValue();
                    if (changed || rememberedValue == ComposerCompanion.Empty) {
                        rememberedValue = new PendingOffer(context, 4);
                        composer6.updateRememberedValue(rememberedValue);
                    }
                    IconButtonHost.Button((Function0) rememberedValue, SizeKt.fillMaxWidth(companion, 1.0f), false, null, null, null, null, null, ComposableSingletons.lambda53, composer6, 805306416, 508);
                    // Closes the node group opened by startReusableNode; each inline layout in
                    // this class ends the same way.
                    composer6.endGroup(true);
                } else {
                    composer6.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            case 7: {
                final CardScope cardScope = (CardScope) obj;
                Composer composer7 = (Composer) obj2;
                int intValue = (Integer) obj3;
                Intrinsics.checkNotNullParameter(cardScope, "$this$Card");
                if (composer7.shouldExecute(intValue & 1, (intValue & 17) != 16)) {
                    Modifier.Companion companion = Modifier.Companion.INSTANCE;
                    Modifier padding2 = PaddingKt.h(companion, 16);
                    ColumnMeasurePolicy columnPolicy = ColumnPolicies.measurePolicy(Arrangement.spacedBy(8), Alignment.CenterHorizontally, composer7, 6);
                    // Emit the column layout node inline
                    int keyHash = composer7.compoundKeyHash;
                    CompositionLocalMap localMap = composer7.getCurrentCompositionLocalMap();
                    Modifier materialized = ComposedModifier.materialize(composer7, padding2);
                    ComposeNodeRoot.Companion.getClass();
                    NodeFactory factory = NodeSetters.Constructor;
                    composer7.startReusableNode();
                    if (composer7.inserting) {
                        composer7.createNode(factory);
                    } else {
                        composer7.useNode();
                    }
                    ComposerUtils.set(composer7, NodeSetters.SetMeasurePolicy, columnPolicy);
                    ComposerUtils.set(composer7, NodeSetters.SetResolvedCompositionLocals, localMap);
                    LayoutSetter setKeyHash = NodeSetters.SetCompositeKeyHash;
                    if (composer7.inserting || !Intrinsics.areEqual(composer7.rememberedValue(), keyHash)) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash, composer7, keyHash, setKeyHash);
                    }
                    ComposerUtils.set(composer7, NodeSetters.SetModifier, materialized);
                    AppText.Text(StringResources.stringResource(2131820617, composer7), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer7, 0, 0, 131070);
                    final BrowserLinkManager browserLinkManager = (BrowserLinkManager) this.target;
                    // This follows the same remember rule as the passkey case: DispatchingAction
                    // for the manager is rebuilt only when the manager instance changed or nothing
                    // is stored yet.
                    boolean changed2 = composer7.changedInstance(browserLinkManager);
                    Object rememberedValue2 = composer7.rememberedValue();
                    EmptyMarker empty = ComposerCompanion.Empty;
                    if (changed2 || rememberedValue2 == empty) {
                        rememberedValue2 = new DispatchingAction(browserLinkManager, 5);
                        composer7.updateRememberedValue(rememberedValue2);
                    }
                    IconButtonHost.Button((Function0) rememberedValue2, SizeKt.fillMaxWidth(companion, 1.0f), false, null, null, null, null, null, ComposableSingletons.lambda65, composer7, 805306416, 508);
                    // Each rememberedValue call reads the next stored slot in call order, so the
                    // two remember steps depend on staying in this order and on both always
                    // running.
                    boolean changed3 = composer7.changedInstance(browserLinkManager);
                    Object rememberedValue3 = composer7.rememberedValue();
                    if (changed3 || rememberedValue3 == empty) {
                        // Binds the outlined button to the manager's rejectDeviceEnrollment
                        // method, which is named here together with its JVM signature.
                        rememberedValue3 = new ReceiverAction(0, browserLinkManager, BrowserLinkManager.class, "rejectDeviceEnrollment", "rejectDeviceEnrollment()V", 0, 17);
                        composer7.updateRememberedValue(rememberedValue3);
                    }
                    // The remembered object is cast through FunctionAdapter to Function0, so the
                    // ReceiverAction built above must implement both.
                    IconButtonHost.OutlinedButton((Function0) ((FunctionAdapter) rememberedValue3), SizeKt.fillMaxWidth(companion, 1.0f), false, null, null, null, null, ComposableSingletons.lambda66, composer7, 805306416, 508);
                    composer7.endGroup(true);
                } else {
                    composer7.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            case 8: {
                final CircleInvite circleInvite = (CircleInvite) this.target;
                Intrinsics.checkNotNullParameter((ButtonScope) obj, "$this$TextButton");
                final Composer composer8 = (Composer) obj2;
                final int intValue = (Integer) obj3;
                if (composer8.shouldExecute(intValue & 1, (intValue & 17) != 16)) {
                    // An accepted invite selects one string resource, and any other state selects
                    // the other.
                    AppText.Text(StringResources.stringResource(circleInvite.accepted ? 2131820911 : 2131820965, composer8), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer8, 0, 0, 131070);
                } else {
                    composer8.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            case 9: {
                Intrinsics.checkNotNullParameter((ButtonScope) obj, "$this$OutlinedButton");
                final Composer composer9 = (Composer) obj2;
                final int intValue = (Integer) obj3;
                if (composer9.shouldExecute(intValue & 1, (intValue & 17) != 16)) {
                    // The peer is cast only when the body runs, so a skipped pass never touches
                    // the target.
                    final PeerInfo peerInfo = (PeerInfo) this.target;
                    String preferredConnectedName = peerInfo.preferredConnectedName();
                    // When no connected name is known, the label falls back to the first 8
                    // characters of the hex form of peerId. For example, a peer whose hex starts
                    // 0a1b2c3d4e shows 0a1b2c3d.
                    AppText.Text(preferredConnectedName == null ? StringUtils.take(8, HexKt.toHex(peerInfo.peerId)) : preferredConnectedName, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer9, 0, 0, 131070);
                } else {
                    composer9.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            case 10: {
                Intrinsics.checkNotNullParameter((CardScope) obj, "$this$ModalBottomSheet");
                final Composer composer10 = (Composer) obj2;
                final int intValue = (Integer) obj3;
                if (composer10.shouldExecute(intValue & 1, (intValue & 17) != 16)) {
                    Modifier.Companion companion2 = Modifier.Companion.INSTANCE;
                    final Modifier fillMaxWidth = SizeKt.fillMaxWidth(companion2, 1.0f);
                    // The same 16 is passed again to the Spacer at the bottom of the sheet.
                    float horizontalPadding = 16;
                    final Modifier padding3 = PaddingKt.j(fillMaxWidth, horizontalPadding, 0.0f, 2);
                    // The same 8 spaces both the column's children and the buttons inside each
                    // row.
                    float spacing = 8;
                    ColumnMeasurePolicy columnPolicy = ColumnPolicies.measurePolicy(Arrangement.spacedBy(spacing), Alignment.CenterHorizontally, composer10, 6);
                    // Emit the column layout node inline
                    int keyHash = composer10.compoundKeyHash;
                    CompositionLocalMap localMap = composer10.getCurrentCompositionLocalMap();
                    Modifier materialized = ComposedModifier.materialize(composer10, padding3);
                    ComposeNodeRoot.Companion.getClass();
                    NodeFactory factory = NodeSetters.Constructor;
                    composer10.startReusableNode();
                    if (composer10.inserting) {
                        composer10.createNode(factory);
                    } else {
                        composer10.useNode();
                    }
                    ComposerUtils.set(composer10, NodeSetters.SetMeasurePolicy, columnPolicy);
                    ComposerUtils.set(composer10, NodeSetters.SetResolvedCompositionLocals, localMap);
                    LayoutSetter setKeyHash = NodeSetters.SetCompositeKeyHash;
                    if (composer10.inserting || !Intrinsics.areEqual(composer10.rememberedValue(), keyHash)) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash, composer10, keyHash, setKeyHash);
                    }
                    ComposerUtils.set(composer10, NodeSetters.SetModifier, materialized);
                    String title = StringResources.stringResource(2131820593, composer10);
                    TextStyle titleStyle = ((ColorScheme) composer10.consume(AppTypography.Local)).titleStyle;
                    // The title takes titleStyle from the typography local.
                    AppText.Text(title, PaddingKt.k(companion2, 0.0f, 0.0f, 0.0f, 4, 7), 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, titleStyle, composer10, 48, 0, 65532);
                    // The whole row loop sits in its own replaceable group, which is closed by the
                    // endGroup(false) after the loop.
                    composer10.startReplaceableGroup(464486328);
                    final List options = (List) this.target;
                    // Groups the options two per row, as the single-option check below expects.
                    // For example, 5 options give rows of 2, 2 and 1, and an empty list gives no
                    // rows, leaving only the title and the bottom spacer.
                    ArrayList rows = ListUtils.chunked(options, 2);
                    int size = rows.size();
                    int index = 0;
                    // Each pass emits one Row node, using the same start, setter and
                    // endGroup(true) steps as the column.
                    while (index < size) {
                        Object row = rows.get(index);
                        index++;
                        final List rowOptions = (List) row;
                        final Modifier rowModifier = SizeKt.fillMaxWidth(companion2, 1.0f);
                        RowMeasurePolicy rowPolicy = RowPolicies.measurePolicy(Arrangement.spacedBy(spacing), Alignment.CenterVertically, composer10, 6);
                        // Emit the row layout node inline
                        int rowKeyHash = composer10.compoundKeyHash;
                        CompositionLocalMap rowLocalMap = composer10.getCurrentCompositionLocalMap();
                        Modifier rowMaterialized = ComposedModifier.materialize(composer10, rowModifier);
                        ComposeNodeRoot.Companion.getClass();
                        NodeFactory rowFactory = NodeSetters.Constructor;
                        composer10.startReusableNode();
                        if (composer10.inserting) {
                            composer10.createNode(rowFactory);
                        } else {
                            composer10.useNode();
                        }
                        ComposerUtils.set(composer10, NodeSetters.SetMeasurePolicy, rowPolicy);
                        ComposerUtils.set(composer10, NodeSetters.SetResolvedCompositionLocals, rowLocalMap);
                        LayoutSetter rowSetKeyHash = NodeSetters.SetCompositeKeyHash;
                        if (composer10.inserting || !Intrinsics.areEqual(composer10.rememberedValue(), rowKeyHash)) {
                            com.google.crypto.tink.shaded.protobuf.a_2.s(rowKeyHash, composer10, rowKeyHash, rowSetKeyHash);
                        }
                        ComposerUtils.set(composer10, NodeSetters.SetModifier, rowMaterialized);
                        // The buttons of each row get their own replaceable group, which is closed
                        // by the endGroup(false) after the for loop.
                        composer10.startReplaceableGroup(-1047038084);
                        // Each option is a Triple of label string, icon resource id and click
                        // action. The casts fail if a list element has any other shape.
                        for (Triple option : (List<Triple>) rowOptions) {
                            String label = (String) option.getFirst();
                            int iconRes = ((Number) option.getSecond()).intValue();
                            Function0 onClick = (Function0) option.getThird();
                            // A weight of 1 meets the greater-than-zero rule, and with fill set to
                            // true each button takes an equal share of the row.
                            if (!(1.0F > 0.0)) {
                                WeightChecks.throwIllegalArgument("invalid weight; must be greater than zero");
                            }
                            // The button body is remembered under a fixed key and draws the label
                            // and icon through LabeledOutlinedButton.
                            IconButtonHost.OutlinedButton(onClick, SizeKt.f(new LayoutWeightElement(1.0F, true), 64), false, null, null, null, null, ComposeLambdaFactory.rememberLambda(-254933792, new LabeledOutlinedButton(label, iconRes), composer10), composer10, 805306368, 508);
                        }
                        composer10.endGroup(false);
                        // A row with one option adds a spacer of weight 1, so its single button
                        // keeps half the width instead of the whole row. A two-option row opens an
                        // empty group under a different key, so both branches close with the same
                        // endGroup(false).
                        if (rowOptions.size() == 1) {
                            composer10.startReplaceableGroup(-1047026330);
                            if (!(1.0F > 0.0)) {
                                WeightChecks.throwIllegalArgument("invalid weight; must be greater than zero");
                            }
                            SpacerKt.Spacer(composer10, new LayoutWeightElement(1.0F, true));
                        } else {
                            composer10.startReplaceableGroup(1794320055);
                        }
                        composer10.endGroup(false);
                        // Closes this row's node before the next row starts.
                        composer10.endGroup(true);
                    }
                    // Closes the group around the row loop; then the bottom spacer is added and
                    // the column node is closed.
                    composer10.endGroup(false);
                    SpacerKt.Spacer(composer10, SizeKt.f(companion2, horizontalPadding));
                    composer10.endGroup(true);
                } else {
                    composer10.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            case 11: {
                final TranscriptDocument transcriptDocument = (TranscriptDocument) this.target;
                Intrinsics.checkNotNullParameter((ButtonScope) obj, "$this$TextButton");
                final Composer composer11 = (Composer) obj2;
                final int intValue = (Integer) obj3;
                if (composer11.shouldExecute(intValue & 1, (intValue & 17) != 16)) {
                    // A null transcript selects one string resource, and a present transcript
                    // selects the other.
                    AppText.Text(StringResources.stringResource(transcriptDocument == null ? 2131821644 : 2131821643, composer11), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer11, 0, 0, 131070);
                } else {
                    composer11.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            case 12: {
                Intrinsics.checkNotNullParameter((LazyItemScope) obj, "$this$item");
                final Composer composer12 = (Composer) obj2;
                final int intValue = (Integer) obj3;
                if (composer12.shouldExecute(intValue & 1, (intValue & 17) != 16)) {
                    final Modifier padding4 = PaddingKt.j(Modifier.Companion.INSTANCE, 0.0f, 8, 1);
                    // Children stack from the top and are centered horizontally.
                    ColumnMeasurePolicy columnPolicy = ColumnPolicies.measurePolicy(Arrangement.Top, Alignment.CenterHorizontally, composer12, 0);
                    // Emit the column layout node inline
                    int keyHash = composer12.compoundKeyHash;
                    CompositionLocalMap localMap = composer12.getCurrentCompositionLocalMap();
                    Modifier materialized = ComposedModifier.materialize(composer12, padding4);
                    ComposeNodeRoot.Companion.getClass();
                    NodeFactory factory = NodeSetters.Constructor;
                    composer12.startReusableNode();
                    if (composer12.inserting) {
                        composer12.createNode(factory);
                    } else {
                        composer12.useNode();
                    }
                    ComposerUtils.set(composer12, NodeSetters.SetMeasurePolicy, columnPolicy);
                    ComposerUtils.set(composer12, NodeSetters.SetResolvedCompositionLocals, localMap);
                    LayoutSetter setKeyHash = NodeSetters.SetCompositeKeyHash;
                    if (composer12.inserting || !Intrinsics.areEqual(composer12.rememberedValue(), keyHash)) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash, composer12, keyHash, setKeyHash);
                    }
                    ComposerUtils.set(composer12, NodeSetters.SetModifier, materialized);
                    final PersonInfo personInfo = (PersonInfo) this.target;
                    String str = personInfo.profileName;
                    // A null profileName still opens and closes an empty group under its own key,
                    // so both branches leave the same group structure; otherwise the name fills
                    // the formatted resource.
                    if (str == null) {
                        composer12.startReplaceableGroup(-1872029854);
                        composer12.endGroup(false);
                    } else {
                        composer12.startReplaceableGroup(-1872029853);
                        AppText.Text(StringResources.formattedStringResource(2131821430, new Object[]{str}, composer12), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer12, 0, 0, 131070);
                        composer12.endGroup(false);
                    }
                    // The conflict note uses the secondary color and bodyStyle. Without a
                    // conflict, an empty group under another key is opened, and the shared
                    // endGroup(false) below closes whichever group was started.
                    if (personInfo.conflictingProfileNames) {
                        composer12.startReplaceableGroup(-1871906256);
                        AppText.Text(StringResources.stringResource(2131821454, composer12), null, ((ColorScheme2) composer12.consume(AppColors.Local)).secondary, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((ColorScheme) composer12.consume(AppTypography.Local)).bodyStyle, composer12, 0, 0, 65530);
                    } else {
                        composer12.startReplaceableGroup(-1877608737);
                    }
                    composer12.endGroup(false);
                    // Closes the column node.
                    composer12.endGroup(true);
                } else {
                    composer12.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            case 13: {
                final ScrollState scrollState = (ScrollState) this.target;
                Intrinsics.checkNotNullParameter((ButtonScope) obj, "$this$TextButton");
                final Composer composer13 = (Composer) obj2;
                final int intValue = (Integer) obj3;
                if (composer13.shouldExecute(intValue & 1, (intValue & 17) != 16)) {
                    // The current scroll value is the format argument, read again each time this
                    // body runs.
                    AppText.Text(StringResources.formattedStringResource(2131821736, new Object[]{scrollState.getValue()}, composer13), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer13, 0, 0, 131070);
                } else {
                    composer13.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            // Any caseIndex outside 0 to 13 lands here and cancels the captured JobHolder,
            // ignoring all three arguments; like case 3, it does no composing.
            default:
                ((JobHolder) this.target).cancel();
                return Unit.INSTANCE;
        }
    }
}
