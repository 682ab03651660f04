/*
 * Draws the pairing screen as Compose content. The wrapper kind shows a surface that fills the
 * space, and its composable lambda is a copy of this object with kind 1, which emits a column. The
 * column shows a title and then one of two branches, chosen by the selectedCandidate holder. With
 * no selection it lists peers and offers refresh and alternate buttons; with a selection it shows
 * the candidate's identity, a code field, and confirm and back buttons. Both branches share the
 * code and selection holders with their remembered callbacks, and a close button ends the column
 * in either case.
 */
package app.renbero.ui;

import app.renbero.delivery.ActionInvoker;
import app.renbero.delivery.RenbeRoTask;
import app.renbero.mesh.PairingReadiness;
import app.renbero.RenbeRoApp;
import app.renbero.chat.RenbeRoCallback;
import app.renbero.chat.CodeInputChange;
import app.renbero.delivery2.ChatCore;
import app.renbero.internal.ComposeButtonKt;
import app.renbero.internal.StringResources;
import app.renbero.regex.StringUtils;
import app.renbero.trust.ComposeUpdates;
import app.renbero.trust.ComposerMarkers;
import app.renbero.trust.CounterState;
import app.renbero.trust.EmptyMarker;
import app.renbero.trust.LocalKey;
import app.renbero.trust.LocalValueMap;
import app.renbero.trust.StateHolder;
import app.renbero.trust.UiComposer;
import app.circle.envelope.CircleEnrollmentCandidate;
import checks.WeightChecks;
import collections.ListUtils;
import composables.ComposeLambdaFactory;
import fonts.FontStyles;
import input.KeyboardSettings;
import layouts.Arrangements;
import layouts.ColumnPolicies;
import layouts.ColumnRule;
import layouts.SpacingSpec;
import material.AppSurface;
import material.AppText;
import material.AppTypography;
import material.IconButtonHost;
import material.TextFieldHost;
import material.TypeScale;
import modifiers.Alignments;
import modifiers.ComposedModifier;
import modifiers.ModifierChain;
import modifiers.ModifierRoot;
import nodes.LayoutSetter;
import nodes.NodeFactory;
import nodes.NodeSetters;

import androidx.compose.foundation.layout.FillElement;
import androidx.compose.foundation.layout.LayoutWeightElement;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

// kind 0 wraps the screen in a surface; kind 1 draws the pairing column itself.
public final class PairingScreenContent implements Function2 {
    /**
     * 0 gives the surface wrapper and any other value gives the column; the wrapper passes 1 when
     * it copies itself.
     */
    public final int kind;
    public final List peers;
    public final RenbeRoApp app;
    public final Function0 onAlternate;
    public final Function1 onConfirm;
    public final Function0 onClose;
    /**
     * Holds a Pair of ChatCore and CircleEnrollmentCandidate, or null while nothing is chosen. Its
     * value picks the branch on each composition.
     */
    public final StateHolder selectedCandidate;
    /**
     * The typed code as a String. The text field edits it, and confirm is enabled only when its
     * length is 6.
     */
    public final StateHolder code;
    /**
     * Handed to the refresh action together with the app.
     */
    public final CounterState refreshCounter;

    public PairingScreenContent(List peers, RenbeRoApp app, Function0 onAlternate, Function1 onConfirm, Function0 onClose, StateHolder selectedCandidate, StateHolder code, CounterState refreshCounter, int kind) {
        this.kind = kind;
        this.peers = peers;
        this.app = app;
        this.onAlternate = onAlternate;
        this.onConfirm = onConfirm;
        this.onClose = onClose;
        this.selectedCandidate = selectedCandidate;
        this.code = code;
        this.refreshCounter = refreshCounter;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p1, Object p2) {
        switch (this.kind) {
            case 0:
                UiComposer composer = (UiComposer) p1;
                int flags = ((Integer) p2).intValue();
                // Skips the whole surface when shouldExecute declines, for example when the flags
                // are 2 and no inputs changed.
                if (!composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
                    composer.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                FillElement fillElement = androidx.compose.foundation.layout.c_2.c;
                // Every field is copied into the kind-1 instance, so the column sees the same
                // holders and callbacks as the wrapper.
                AppSurface.show(fillElement, null, 0L, 0L, 0.0f, 0.0f, ComposeLambdaFactory.composableLambda(-1315508975, new PairingScreenContent(this.peers, this.app, this.onAlternate, this.onConfirm, this.onClose, this.selectedCandidate, this.code, this.refreshCounter, 1), composer), composer, 12582918, 126);
                return Unit.INSTANCE;
            default:
                UiComposer composer2 = (UiComposer) p1;
                int flags2 = ((Integer) p2).intValue();
                if (!composer2.shouldExecute(flags2 & 1, (flags2 & 3) != 2)) {
                    composer2.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                ModifierRoot modifierRoot = ModifierRoot.instance;
                ModifierChain modifier = androidx.compose.foundation.layout.a_2.h(androidx.compose.foundation.layout.c_2.c, 20);
                // Children are spaced 12 apart and aligned to the start edge.
                ColumnRule columnRule = ColumnPolicies.columnPolicy(Arrangements.spacedBy(12), Alignments.start, composer2, 6);
                int keyHash = composer2.compoundKeyHash;
                LocalValueMap locals = composer2.currentLocals();
                ModifierChain materialized = ComposedModifier.materialize(composer2, modifier);
                NodeFactory factory = NodeSetters.factory;
                // Same node emission sequence as other layouts: create or reuse, set policy,
                // locals, key hash when new or changed, and modifier. The matching end(true) is
                // the last call of this branch, after the close button.
                composer2.startReusableNode();
                if (composer2.inserting) {
                    composer2.createNode(factory);
                } else {
                    composer2.useNode();
                }
                ComposeUpdates.set(composer2, NodeSetters.setMeasurePolicy, columnRule);
                ComposeUpdates.set(composer2, NodeSetters.setLocals, locals);
                LayoutSetter setKeyHash = NodeSetters.setKeyHash;
                if (composer2.inserting || !Intrinsics.a(composer2.rememberedValue(), Integer.valueOf(keyHash))) {
                    com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash, composer2, keyHash, setKeyHash);
                }
                ComposeUpdates.set(composer2, NodeSetters.setModifier, materialized);
                LocalKey typographyKey = AppTypography.local;
                AppText.show(StringResources.text(2131820947, composer2), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((TypeScale) composer2.consume(typographyKey)).headlineStyle, composer2, 0, 0, 65534);
                StateHolder selection = this.selectedCandidate;
                Pair pair = (Pair) selection.getValue();
                EmptyMarker empty = ComposerMarkers.empty;
                RenbeRoApp renbeRoApp = this.app;
                StateHolder code = this.code;
                // The two branches use replace groups with different keys, so switching between
                // them replaces the slot contents instead of reusing one branch's remembered
                // values for the other.
                if (pair == null) {
                    // No candidate chosen yet: list nearby peers.
                    composer2.startReplaceGroup(594509668);
                    AppText.show(StringResources.text(2131820945, composer2), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((TypeScale) composer2.consume(typographyKey)).bodyStyle, composer2, 0, 0, 65534);
                    List list = this.peers;
                    // An empty peer list shows a single message instead of the column. Each
                    // sub-branch closes its own group before the shared buttons follow.
                    if (list.isEmpty()) {
                        composer2.startReplaceGroup(594566181);
                        AppText.show(StringResources.text(2131820946, composer2), androidx.compose.foundation.layout.a_2.j(modifierRoot, 0.0f, 24, 1), 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer2, 48, 0, 131068);
                        composer2.end(false);
                    } else {
                        composer2.startReplaceGroup(594804168);
                        float f = 1.0f;
                        if (1.0f <= 0.0d) {
                            WeightChecks.fail("invalid weight; must be greater than zero");
                        }
                        // Weight 1 with fill true lets the peer column take the height left over
                        // between the texts above and the buttons below.
                        LayoutWeightElement layoutWeightElement = new LayoutWeightElement(f, true);
                        SpacingSpec spacing = Arrangements.spacedBy(10);
                        boolean listChanged = composer2.changedInstance(list);
                        Object remembered = composer2.rememberedValue();
                        // The row callback is rebuilt only when the list instance changes. It
                        // captures the selection and code holders along with the list.
                        if (listChanged || remembered == empty) {
                            remembered = new RenbeRoCallback(list, selection, code, 2);
                            composer2.updateRememberedValue(remembered);
                        }
                        ComposeButtonKt.column(24576, 494, composer2, (Function1) remembered, null, layoutWeightElement, null, null, spacing, null, null, false);
                        composer2.end(false);
                    }
                    boolean appChanged = composer2.changedInstance(renbeRoApp);
                    Object remembered2 = composer2.rememberedValue();
                    // The refresh action is rebuilt when the app instance changes. refreshCounter
                    // is captured but not compared, so a new counter alone does not rebuild it.
                    if (appChanged || remembered2 == empty) {
                        remembered2 = new ActionInvoker(9, renbeRoApp, this.refreshCounter);
                        composer2.updateRememberedValue(remembered2);
                    }
                    IconButtonHost.outlinedButton((Function0) remembered2, null, false, null, null, null, null, ComposableSingletons.refreshLabel, composer2, 805306368, 510);
                    IconButtonHost.textButton(this.onAlternate, null, false, null, null, null, ComposableSingletons.alternateLabel, composer2, 805306368, 510);
                    composer2.end(false);
                } else {
                    // Candidate chosen: show its details and ask for the 6-character code.
                    composer2.startReplaceGroup(597900510);
                    // pair.getSecond() is the enrollment candidate, and pair.getFirst() is the
                    // ChatCore whose profile name fills a later string.
                    CircleEnrollmentCandidate candidate = (CircleEnrollmentCandidate) pair.getSecond();
                    AppText.show(candidate.displayName, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((TypeScale) composer2.consume(typographyKey)).titleStyle, composer2, 0, 0, 65534);
                    // The fingerprint is shown in groups of 4 characters, at most 8 groups, space
                    // separated and monospace. A 64-character fingerprint shows only its first 32
                    // characters as 8 groups; a 10-character one such as abcdefghij shows "abcd
                    // efgh ij".
                    AppText.show(ListUtils.joinToString(ListUtils.take(StringUtils.chunked(candidate.fingerprint, 4), 8), " ", null, null, null, 62), null, 0L, 0L, null, FontStyles.monospace, 0L, null, 0L, 0, false, 0, 0, null, composer2, 0, 0, 131006);
                    AppText.show(StringResources.formatted(2131820930, new Object[]{((ChatCore) pair.getFirst()).profile.name}, composer2), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer2, 0, 0, 131070);
                    // The candidate's sas value is formatted into its own line.
                    AppText.show(StringResources.formatted(2131820870, new Object[]{candidate.sas}, composer2), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer2, 0, 0, 131070);
                    String codeValue = (String) code.getValue();
                    Object remembered3 = composer2.rememberedValue();
                    // Remembered once with no keys, so it is never rebuilt; it captures only the
                    // code holder.
                    if (remembered3 == empty) {
                        remembered3 = new CodeInputChange(code, 15);
                        composer2.updateRememberedValue(remembered3);
                    }
                    TextFieldHost.textField(codeValue, (Function1) remembered3, null, false, null, ComposableSingletons.codeLabel, null, null, null, new KeyboardSettings(123), null, true, 0, 0, null, null, composer2, 1572912, 12779520, 8224700);
                    Function1 function1 = this.onConfirm;
                    // A change in onConfirm, the app or the candidate rebuilds the confirm task.
                    // The code holder is captured rather than its current value.
                    boolean confirmChanged = composer2.changed(function1) | composer2.changedInstance(renbeRoApp) | composer2.changedInstance(candidate);
                    Object remembered4 = composer2.rememberedValue();
                    if (confirmChanged || remembered4 == empty) {
                        RenbeRoTask renbeRoTask = new RenbeRoTask(function1, renbeRoApp, candidate, code, 6);
                        composer2.updateRememberedValue(renbeRoTask);
                        remembered4 = renbeRoTask;
                    }
                    // Confirm is enabled only when the candidate is READY and the code has exactly
                    // 6 characters. "12345" or "1234567" keep it disabled even for a READY
                    // candidate, and a full code does nothing for a candidate in any other
                    // readiness.
                    IconButtonHost.primaryButton((Function0) remembered4, null, candidate.readiness == PairingReadiness.READY && ((String) code.getValue()).length() == 6, null, null, null, null, null, ComposableSingletons.confirmLabel, composer2, 805306368, 506);
                    Object remembered5 = composer2.rememberedValue();
                    if (remembered5 == empty) {
                        // The back action is remembered once and receives the selection and code
                        // holders.
                        remembered5 = new ActionHandler(selection, code, 8);
                        composer2.updateRememberedValue(remembered5);
                    }
                    IconButtonHost.textButton((Function0) remembered5, null, false, null, null, null, ComposableSingletons.backLabel, composer2, 805306374, 510);
                    composer2.end(false);
                }
                // The close button sits outside both branches, so it appears whether or not a
                // candidate is selected. end(true) then closes the column node.
                IconButtonHost.textButton(this.onClose, null, false, null, null, null, ComposableSingletons.closeLabel, composer2, 805306368, 510);
                composer2.end(true);
                return Unit.INSTANCE;
        }
    }
}
