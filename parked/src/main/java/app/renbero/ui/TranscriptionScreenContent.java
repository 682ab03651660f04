/*
 * Renders one of two screen bodies inside a padded slot, chosen by the kind fixed at construction.
 * Kind 0 builds a scrolling contact list from peers, trust requests and per-contact maps. Kind 1
 * builds the local transcription panel: capability status, text input, language-pack status and
 * download, a permission request, the main action and the transcript list. Both constructors store
 * their thirteen arguments in the same shared fields, so a field's meaning depends on kind, and
 * render casts each field back to the type its constructor stored. Both bodies record whether
 * padding changed, run or skip the body, remember callbacks and builders across passes, and close
 * the groups and nodes they open.
 */
package app.renbero.ui;

import app.galrabex.BaseValue;

import app.renbero.internal.DigestMixer;
import app.renbero.internal.LazyListHost;
import app.renbero.internal.StringResources;

import app.renbero.RenbeRoApp;
import app.renbero.media.AndroidLanguagePackStatus;
import app.renbero.media.AndroidLocalTranscriptionCapabilityStatus;
import app.renbero.functional.ContentFunction3;
import app.renbero.functional.Function0;
import app.renbero.functional.Function1;
import app.renbero.collections.ItemList;
import app.renbero.collections.ItemLookup;
import app.renbero.coroutines.CoroutineScope;
import app.renbero.dialog.DialogHostState;
import app.renbero.chat.PermissionRequestAction;
import app.renbero.control.ExhaustiveBranchException;
import app.renbero.result.Failure;
import app.renbero.result.Unit;
import app.renbero.checks.Intrinsics;
import app.renbero.delivery.UiActionRunner;
import app.renbero.dedup.SessionFactoryHolder;
import app.renbero.speech.LocalSpeechEngine;
import app.renbero.speech.LocalTranscriptionCapability;
import app.renbero.speech.LanguagePackState;
import app.renbero.trust.Composer;
import app.renbero.trust.ComposerCompanion;
import app.renbero.trust.CompositionContext;
import app.renbero.trust.ComposerUtils;
import app.renbero.trust.EmptyMarker;
import app.renbero.trust.MutableState;
import app.renbero.trust.ReadableState;
import app.renbero.layout.ColumnLayout;
import app.renbero.layout.ComposeNodeRoot;
import app.renbero.layout.LayoutSetter;
import app.renbero.layout.NodeFactory;
import app.renbero.foundation.Arrangement;
import app.renbero.foundation.BoxScope;
import app.renbero.foundation.ColumnMeasurePolicy;
import app.renbero.foundation.ColumnPolicies;
import app.renbero.foundation.FixedPadding;
import app.renbero.foundation.RowMeasurePolicy;
import app.renbero.foundation.RowPolicies;
import app.renbero.foundation.SpacingSpec;
import app.renbero.theme.AppText;
import app.renbero.theme.InputFieldHost;
import app.renbero.theme.TextFieldHost;
import app.renbero.typography.TextStyle;
import app.renbero.modifier.Alignment;
import app.renbero.modifier.ComposedModifier;
import app.renbero.modifier.Modifier;
import app.renbero.modifier.ModifierCompanion;
import app.renbero.modifier.VerticalAlignment;
import app.renbero.graphics.ColorUtils;
import app.renbero.regex.StringUtils;
import app.renbero.lambdas.ComposeLambdaFactory;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

// Holds two separate content lambdas; 'kind' selects which body runs.
public final class TranscriptionScreenContent implements ContentFunction3 {
    /**
     * Set to 0 by the contact-list constructor and 1 by the transcription constructor; render
     * sends any value other than 0 to the transcription body.
     */
    public final int kind;
    /**
     * Kind 0: the publicKey BaseValue, checked with changed() and given to the list builder. Kind
     * 1: the LocalTranscriptionCapability whose status and available flag pick the status text and
     * its color.
     */
    public final Object owner;
    /**
     * Kind 0: the peers list. Kind 1: the DialogHostState passed as getPermissionSnapshot, used as
     * the launcher behind the permission button.
     */
    public final Object items;
    /**
     * Kind 0: the connectedPeerIds set. Kind 1: the saveTranscript object; the main action is
     * disabled while it is a Failure, and the transcript list builder is rebuilt when its instance
     * changes.
     */
    public final Object selection;
    /**
     * Kind 0: trustRequestsByFingerprint. Kind 1: the deleteTranscript DialogHostState that the
     * main action button hands to PermissionRequestAction.
     */
    public final Object ids;
    /**
     * Kind 0: the RenbeRoApp. Kind 1: the transcriptInput state holding the text field's string,
     * also captured by the row buttons and the download runner.
     */
    public final Object app;
    /**
     * Kind 0: previousActiveContactIds. Kind 1: the transcripts ItemList, whose size fills the
     * heading and whose contents feed the lazy list.
     */
    public final Collection languages;
    /**
     * Kind 0: lastContactWriteAtMs. Kind 1: the canSaveTranscript Boolean state, one half of the
     * busy test.
     */
    public final Object flags;
    /**
     * Kind 0: the selectContact callback. Kind 1: the languagePack state holding a
     * LanguagePackState.
     */
    public final Object callbacks;
    /**
     * Shared by both kinds: kind 0 hands it to the contact list builder, kind 1 to the download
     * runner.
     */
    public final CoroutineScope scope;
    /**
     * Kind 0: the archiveSelected callback. Kind 1: the LocalSpeechEngine passed as
     * canRetrySelected, given to the download runner.
     */
    public final Object actions;
    /**
     * Kind 0: lastContactAckRefreshAtMs. Kind 1: canDeleteTranscript, the other half of the busy
     * test via ChatLoader.isSet.
     */
    public final Object extras;
    /**
     * Kind 0: the unreadCounts lookup. Kind 1: the retrySelected state, which the pack-row
     * button's remembered action wraps.
     */
    public final Object fontSet;
    /**
     * Kind 0: the pendingCounts lookup. Kind 1: the message state, shown only when not blank.
     */
    public final Object colorSet;

    /**
     * Arguments are stored out of order relative to the fields, for example unreadCounts goes to
     * fontSet and peers to items, so read fields through the kind-0 mapping.
     */
    public TranscriptionScreenContent(
            Function0 archiveSelected,
            Function1 selectContact,
            ItemLookup unreadCounts,
            ItemLookup pendingCounts,
            BaseValue publicKey,
            CoroutineScope scope1,
            RenbeRoApp app1,
            HashSet trustRequestsByFingerprint,
            HashSet previousActiveContactIds,
            LinkedHashMap lastContactWriteAtMs,
            LinkedHashMap lastContactAckRefreshAtMs,
            List peers,
            Set connectedPeerIds) {
        this.kind = 0;
        this.owner = publicKey;
        this.items = peers;
        this.selection = connectedPeerIds;
        this.ids = trustRequestsByFingerprint;
        this.app = app1;
        this.languages = previousActiveContactIds;
        this.flags = lastContactWriteAtMs;
        this.callbacks = selectContact;
        this.scope = scope1;
        this.actions = archiveSelected;
        this.extras = lastContactAckRefreshAtMs;
        this.fontSet = unreadCounts;
        this.colorSet = pendingCounts;
    }

    /**
     * Here transcriptInput lands in app and transcripts in languages; the same fields mean
     * different things than in the contact-list constructor.
     */
    public TranscriptionScreenContent(
            LocalTranscriptionCapability capability,
            DialogHostState getPermissionSnapshot,
            Object saveTranscript,
            DialogHostState deleteTranscript,
            ItemList transcripts,
            MutableState transcriptInput,
            MutableState canSaveTranscript,
            MutableState canDeleteTranscript,
            MutableState languagePack,
            CoroutineScope scope1,
            LocalSpeechEngine canRetrySelected,
            MutableState retrySelected,
            MutableState message) {
        this.kind = 1;
        this.owner = capability;
        this.items = getPermissionSnapshot;
        this.selection = saveTranscript;
        this.ids = deleteTranscript;
        this.languages = transcripts;
        this.app = transcriptInput;
        this.flags = canSaveTranscript;
        this.extras = canDeleteTranscript;
        this.callbacks = languagePack;
        this.scope = scope1;
        this.actions = canRetrySelected;
        this.fontSet = retrySelected;
        this.colorSet = message;
    }

    @Override
    public final Object render(Object p1, Object p2, Object p3) {
        switch (this.kind) {
            case 0: {
                BoxScope padding = (BoxScope) p1;
                Composer composer = (Composer) p2;
                int intValue = (Integer) p3;
                Intrinsics.checkNotNullParameter(padding, "padding");
                // Bits 2 and 4 of p3 record whether padding changed; when neither is set the
                // composer is asked, adding 4 for changed or 2 for unchanged. Example: p3 = 0 with
                // unchanged padding becomes 2.
                if ((intValue & 6) == 0) {
                    intValue |= composer.changed(padding) ? 4 : 2;
                }
                // The second argument is false only when p3 masked by 0x13 equals 18, that is bit
                // 16 set, padding unchanged (2) and bit 1 clear; for the value 2 from the example
                // it is true. If shouldExecute returns false, nothing is composed and the group is
                // skipped.
                if (composer.shouldExecute(intValue & 1, (intValue & 0x13) != 18)) {
                    Modifier listModifier = androidx.compose.foundation.layout.a_2.g(androidx.compose.foundation.layout.c_2.c, padding);
                    // 16 on every side of the list content and 12 between items.
                    float inset = 16;
                    FixedPadding paddingValues = new FixedPadding(inset, inset, inset, inset);
                    SpacingSpec verticalArrangement = Arrangement.spacedBy(12);
                    BaseValue publicKey = (BaseValue) this.owner;
                    // Non-short-circuit | makes every changed/changedInstance call run on each
                    // pass in the same order, even after an earlier one has already reported a
                    // change.
                    boolean changed = composer.changed(publicKey) | composer.changedInstance((List) this.items) | composer.changedInstance((Set) this.selection) | composer.changedInstance((HashSet) this.ids) | composer.changedInstance((RenbeRoApp) this.app) | composer.changedInstance((HashSet) this.languages) | composer.changedInstance((LinkedHashMap) this.flags);
                    Function1 function1 = (Function1) this.callbacks;
                    boolean changed2 = changed | composer.changed(function1) | composer.changedInstance(this.scope);
                    Function0 function0 = (Function0) this.actions;
                    boolean changed3 = changed2 | composer.changed(function0) | composer.changedInstance((LinkedHashMap) this.extras);
                    Object objM = composer.rememberedValue();
                    // A new ContactListBuilder is made on the first pass, when nothing is
                    // remembered yet, or when any checked value reports a change; otherwise the
                    // remembered builder is reused as the list's content function.
                    if (changed3 || objM == ComposerCompanion.EMPTY) {
                        // Arguments follow the builder's order, not the field order:
                        // archiveSelected, selectContact, the two count lookups, publicKey, scope,
                        // app, the two sets, the two maps, peers and connectedPeerIds.
                        ContactListBuilder builder = new ContactListBuilder(function0, function1, (ItemLookup) this.fontSet, (ItemLookup) this.colorSet, publicKey, this.scope, (RenbeRoApp) this.app, (HashSet) this.ids, (HashSet) this.languages, (LinkedHashMap) this.flags, (LinkedHashMap) this.extras, (List) this.items, (Set) this.selection);
                        composer.updateRememberedValue(builder);
                        objM = builder;
                    }
                    // The remembered builder is the content function; listModifier, the 12 spacing
                    // and the 16 content padding configure the column.
                    LazyListHost.lazyColumn(24960, 490, composer, (Function1) objM, null, listModifier, null, null, verticalArrangement, paddingValues, null, false);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            default: {
                BoxScope padding2 = (BoxScope) p1;
                Composer composer2 = (Composer) p2;
                int intValue2 = (Integer) p3;
                Intrinsics.checkNotNullParameter(padding2, "padding");
                // Same padding change bookkeeping and skip test as the contact-list branch.
                if ((intValue2 & 6) == 0) {
                    intValue2 |= composer2.changed(padding2) ? 4 : 2;
                }
                if (composer2.shouldExecute(intValue2 & 1, (intValue2 & 0x13) != 18)) {
                    ModifierCompanion companion = ModifierCompanion.INSTANCE;
                    Modifier paddedModifier = androidx.compose.foundation.layout.a_2.g(androidx.compose.foundation.layout.c_2.c, padding2);
                    Modifier modifierJ = androidx.compose.foundation.layout.a_2.j(paddedModifier, 16, 0.0f, 2);
                    // Children of the outer column are spaced 10 apart and aligned to the start.
                    ColumnMeasurePolicy measurePolicy = ColumnPolicies.columnMeasurePolicy(Arrangement.spacedBy(10), Alignment.START, composer2, 6);
                    int keyHash = composer2.compoundKeyHash;
                    CompositionContext pendingCompositionLocals = composer2.currentLocalMap();
                    Modifier materialized = ComposedModifier.materialize(composer2, modifierJ);
                    ComposeNodeRoot.COMPANION.getClass();
                    NodeFactory constructor = ColumnLayout.CONSTRUCTOR;
                    // Opens the outer column node. On the first composition (inserting), a node is
                    // created from ColumnLayout.CONSTRUCTOR; later passes reuse it. The node stays
                    // open until the final endGroup(true) of this branch.
                    composer2.startReusableNode();
                    if (composer2.inserting) {
                        composer2.createNode(constructor);
                    } else {
                        composer2.useNode();
                    }
                    LayoutSetter setMeasurePolicy = ColumnLayout.SET_MEASURE_POLICY;
                    // Measure policy, composition locals, key hash and modifier are applied to the
                    // node in this order before any child is composed.
                    ComposerUtils.applyUpdate(composer2, setMeasurePolicy, measurePolicy);
                    LayoutSetter setLocals = ColumnLayout.SET_LOCALS;
                    ComposerUtils.applyUpdate(composer2, setLocals, pendingCompositionLocals);
                    LayoutSetter setCompositeKeyHash = ColumnLayout.SET_COMPOSITE_KEY_HASH;
                    // The key hash is written only while inserting or when the remembered value
                    // differs from keyHash, so an unchanged hash causes no write.
                    if (composer2.inserting || !Intrinsics.areEqual(composer2.rememberedValue(), keyHash)) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash, composer2, keyHash, setCompositeKeyHash);
                    }
                    LayoutSetter setModifier = ColumnLayout.SET_MODIFIER;
                    ComposerUtils.applyUpdate(composer2, setModifier, materialized);
                    // Title text drawn in onSurface at 72% alpha with the title style.
                    String strA = StringResources.stringResource(2131821662, composer2);
                    TextStyle textStyle = TextFieldHost.typography(composer2).titleStyle;
                    AppText.text(strA, null, ColorUtils.withAlpha(0.72f, TextFieldHost.colors(composer2).onSurface), 0L, null, null, 0L, null, 0L, 0, false, 0, 0, textStyle, composer2, 0, 0, 65530);
                    LocalTranscriptionCapability capability = (LocalTranscriptionCapability) this.owner;
                    AndroidLocalTranscriptionCapabilityStatus status = capability.status;
                    // Ordinals 0 to 3 each get their own replace-group key and string resource,
                    // which are passed together to DigestMixer.groupedString.
                    int statusOrdinal = status.ordinal();
                    int statusGroupKey;
                    int statusResId;
                    if (statusOrdinal != 0) {
                        if (statusOrdinal != 1) {
                            if (statusOrdinal != 2) {
                                if (statusOrdinal != 3) {
                                    // An ordinal above 3 opens and closes an empty group, then
                                    // throws ExhaustiveBranchException, so no status text is
                                    // produced for it.
                                    composer2.startReplaceGroup(-472609855);
                                    composer2.endGroup(false);
                                    throw new ExhaustiveBranchException(0);
                                }
                                statusGroupKey = -472594853;
                                statusResId = 2131821622;
                            } else {
                                statusGroupKey = -472599113;
                                statusResId = 2131821623;
                            }
                        } else {
                            statusGroupKey = -472603684;
                            statusResId = 2131821621;
                        }
                    } else {
                        statusGroupKey = -472607822;
                        statusResId = 2131821624;
                    }
                    String statusText2 = DigestMixer.groupedString(composer2, statusGroupKey, statusResId, composer2, false);
                    TextStyle textStyle2 = TextFieldHost.typography(composer2).labelStyle;
                    long conditionalColor;
                    // available picks the primary color, otherwise the error color; both branches
                    // start a group that the shared endGroup below closes.
                    if (capability.available) {
                        composer2.startReplaceGroup(1046839823);
                        conditionalColor = TextFieldHost.colors(composer2).primary;
                    } else {
                        composer2.startReplaceGroup(1046841069);
                        conditionalColor = TextFieldHost.colors(composer2).error;
                    }
                    composer2.endGroup(false);
                    AppText.text(statusText2, null, conditionalColor, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, textStyle2, composer2, 0, 0, 65530);
                    MutableState transcriptInput = (MutableState) this.app;
                    String strTranscriptionScreen$lambda$4 = (String) transcriptInput.getValue();
                    // The input state must hold a non-null string; a null value throws here before
                    // the field is composed.
                    Intrinsics.checkNotNullExpressionValue(strTranscriptionScreen$lambda$4, "TranscriptionScreen$lambda$4(...)");
                    Modifier modifierD = androidx.compose.foundation.layout.c_2.d(companion, 1.0f);
                    MutableState canSaveTranscript = (MutableState) this.flags;
                    MutableState canDeleteTranscript = (MutableState) this.extras;
                    // Busy test used throughout the panel: true when canSaveTranscript holds true
                    // or ChatLoader.isSet reports canDeleteTranscript set. The input field is
                    // enabled only when this is false.
                    boolean zBooleanValue = (Boolean) canSaveTranscript.getValue() || ChatLoader.isSet(canDeleteTranscript);
                    Object objM2 = composer2.rememberedValue();
                    EmptyMarker empty = ComposerCompanion.EMPTY;
                    // The change callback is created once, when nothing is remembered, and is
                    // never rebuilt, so it keeps the transcriptInput captured on the first pass.
                    if (objM2 == empty) {
                        objM2 = new FieldSetter(transcriptInput, 10);
                        composer2.updateRememberedValue(objM2);
                    }
                    // The field shows the current transcriptInput text, fills the full width and
                    // uses the remembered setter as its change callback.
                    InputFieldHost.field(strTranscriptionScreen$lambda$4, (Function1) objM2, modifierD, !zBooleanValue, null, TranscriptionLambdas.inputLabel, null, TranscriptionLambdas.inputPlaceholder, null, null, null, true, 0, 0, null, null, composer2, 1573296, 12583296, 8253360);
                    float rowSpacing = 8;
                    VerticalAlignment centerVertically = Alignment.CENTER_VERTICALLY;
                    // Row of two compact buttons, spaced 8 apart and centered vertically; it
                    // reuses the column's node constructor and setters.
                    RowMeasurePolicy measurePolicy2 = RowPolicies.rowMeasurePolicy(Arrangement.spacedBy(rowSpacing), centerVertically, composer2, 6);
                    int keyHash2 = composer2.compoundKeyHash;
                    CompositionContext pendingCompositionLocals2 = composer2.currentLocalMap();
                    Modifier materialized2 = ComposedModifier.materialize(composer2, companion);
                    composer2.startReusableNode();
                    if (composer2.inserting) {
                        composer2.createNode(constructor);
                    } else {
                        composer2.useNode();
                    }
                    ComposerUtils.applyUpdate(composer2, setMeasurePolicy, measurePolicy2);
                    ComposerUtils.applyUpdate(composer2, setLocals, pendingCompositionLocals2);
                    if (composer2.inserting || !Intrinsics.areEqual(composer2.rememberedValue(), keyHash2)) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash2, composer2, keyHash2, setCompositeKeyHash);
                    }
                    ComposerUtils.applyUpdate(composer2, setModifier, materialized2);
                    Object objM3 = composer2.rememberedValue();
                    if (objM3 == empty) {
                        // Each row button's action is remembered once; the two actions differ only
                        // in the int passed to FieldSetter2, 2 and 3, over the same
                        // transcriptInput state.
                        objM3 = new FieldSetter2(transcriptInput, 2);
                        composer2.updateRememberedValue(objM3);
                    }
                    // Enabled only when canSaveTranscript is false and canDeleteTranscript is not
                    // set, the negation of the busy test.
                    TextFieldHost.compactButton((Function0) objM3, null, !(Boolean) canSaveTranscript.getValue() && !ChatLoader.isSet(canDeleteTranscript), null, null, null, TranscriptionLambdas.firstRowFirstLabel, composer2, 805306374, 506);
                    Object objM4 = composer2.rememberedValue();
                    if (objM4 == empty) {
                        objM4 = new FieldSetter2(transcriptInput, 3);
                        composer2.updateRememberedValue(objM4);
                    }
                    TextFieldHost.compactButton((Function0) objM4, null, !(Boolean) canSaveTranscript.getValue() && !ChatLoader.isSet(canDeleteTranscript), null, null, null, TranscriptionLambdas.firstRowSecondLabel, composer2, 805306374, 506);
                    // Closes the first button row node.
                    composer2.endGroup(true);
                    ReadableState languagePack = (MutableState) this.callbacks;
                    LanguagePackState state = (LanguagePackState) languagePack.getValue();
                    // The status ordinal picks the pack text, and language fills the formatted
                    // variants.
                    int ordinal = state.status.ordinal();
                    String language = state.language;
                    int packGroupKey;
                    int packResId;
                    String packageStatus;
                    // Ordinals 0, 5 and 6 use plain strings through DigestMixer.groupedString.
                    // Ordinals 1, 2 and 4 format a string with the language inside their own
                    // replace group. Anything past 6 throws after an empty group.
                    switch (ordinal) {
                        case 0:
                            packGroupKey = 381585031;
                            packResId = 2131821651;
                            packageStatus = DigestMixer.groupedString(composer2, packGroupKey, packResId, composer2, false);
                            break;
                        case 1:
                            composer2.startReplaceGroup(381587991);
                            packageStatus = StringResources.formattedString(2131821657, new Object[]{language}, composer2);
                            composer2.endGroup(false);
                            break;
                        case 2:
                            composer2.startReplaceGroup(381592123);
                            packageStatus = StringResources.formattedString(2131821650, new Object[]{language}, composer2);
                            composer2.endGroup(false);
                            break;
                        // Progress case. With progress present, for example 42, the text is
                        // formatted from the language and 42. With progress null, the inner group
                        // yields null and the fallback below formats a string from the language
                        // alone. Each inner path opens and closes exactly one group.
                        case 3: {
                            composer2.startReplaceGroup(-1055420337);
                            Number progress = state.progress;
                            if (progress == null) {
                                composer2.startReplaceGroup(-1055400529);
                                composer2.endGroup(false);
                                packageStatus = null;
                            } else {
                                composer2.startReplaceGroup(-1055400528);
                                // intValue drops any fraction, so a progress of 42.7 is shown as
                                // 42.
                                packageStatus = StringResources.formattedString(2131821656, new Object[]{language, progress.intValue()}, composer2);
                                composer2.endGroup(false);
                            }
                            if (packageStatus == null) {
                                composer2.startReplaceGroup(381599961);
                                packageStatus = StringResources.formattedString(2131821655, new Object[]{language}, composer2);
                                composer2.endGroup(false);
                            } else {
                                composer2.startReplaceGroup(381596179);
                                composer2.endGroup(false);
                            }
                            // Closes the outer group opened for this case.
                            composer2.endGroup(false);
                            break;
                        }
                        case 4:
                            composer2.startReplaceGroup(381603933);
                            packageStatus = StringResources.formattedString(2131821659, new Object[]{language}, composer2);
                            composer2.endGroup(false);
                            break;
                        case 5:
                            packGroupKey = 381608241;
                            packResId = 2131821653;
                            packageStatus = DigestMixer.groupedString(composer2, packGroupKey, packResId, composer2, false);
                            break;
                        case 6:
                            packGroupKey = 381611492;
                            packResId = 2131821654;
                            packageStatus = DigestMixer.groupedString(composer2, packGroupKey, packResId, composer2, false);
                            break;
                        default:
                            composer2.startReplaceGroup(381583873);
                            composer2.endGroup(false);
                            throw new ExhaustiveBranchException(0);
                    }
                    TextStyle textStyle3 = TextFieldHost.typography(composer2).bodyStyle;
                    // Reads the pack state again instead of reusing state; READY draws in primary,
                    // every other status in onSurface at 72% alpha.
                    AndroidLanguagePackStatus packStatus = ((LanguagePackState) languagePack.getValue()).status;
                    AndroidLanguagePackStatus ready = AndroidLanguagePackStatus.READY;
                    long conditionalColor2;
                    if (packStatus == ready) {
                        composer2.startReplaceGroup(-1906620527);
                        conditionalColor2 = TextFieldHost.colors(composer2).primary;
                        composer2.endGroup(false);
                    } else {
                        composer2.startReplaceGroup(-1906541477);
                        conditionalColor2 = ColorUtils.withAlpha(0.72f, TextFieldHost.colors(composer2).onSurface);
                        composer2.endGroup(false);
                    }
                    AppText.text(packageStatus, null, conditionalColor2, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, textStyle3, composer2, 0, 0, 65530);
                    // Second row, with the same 8 spacing and vertical centering as the first.
                    RowMeasurePolicy measurePolicy3 = RowPolicies.rowMeasurePolicy(Arrangement.spacedBy(rowSpacing), centerVertically, composer2, 6);
                    int keyHash3 = composer2.compoundKeyHash;
                    CompositionContext pendingCompositionLocals3 = composer2.currentLocalMap();
                    Modifier materialized3 = ComposedModifier.materialize(composer2, companion);
                    composer2.startReusableNode();
                    if (composer2.inserting) {
                        composer2.createNode(constructor);
                    } else {
                        composer2.useNode();
                    }
                    ComposerUtils.applyUpdate(composer2, setMeasurePolicy, measurePolicy3);
                    ComposerUtils.applyUpdate(composer2, setLocals, pendingCompositionLocals3);
                    if (composer2.inserting || !Intrinsics.areEqual(composer2.rememberedValue(), keyHash3)) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(keyHash3, composer2, keyHash3, setCompositeKeyHash);
                    }
                    ComposerUtils.applyUpdate(composer2, setModifier, materialized3);
                    // Same busy-test negation, computed once for the retry button.
                    boolean packRowEnabled = !(Boolean) canSaveTranscript.getValue() && !ChatLoader.isSet(canDeleteTranscript);
                    Object objM5 = composer2.rememberedValue();
                    // Remembered once around retrySelected, not around transcriptInput like the
                    // first row's buttons.
                    if (objM5 == empty) {
                        objM5 = new FieldSetter2((MutableState) this.fontSet, 4);
                        composer2.updateRememberedValue(objM5);
                    }
                    TextFieldHost.compactButton((Function0) objM5, null, packRowEnabled, null, null, null, TranscriptionLambdas.packRowLabel, composer2, 805306374, 506);
                    // The download button appears only for DOWNLOAD_AVAILABLE or DOWNLOAD_PENDING;
                    // other statuses open and close an empty group in its place.
                    if (((LanguagePackState) languagePack.getValue()).status == AndroidLanguagePackStatus.DOWNLOAD_AVAILABLE || ((LanguagePackState) languagePack.getValue()).status == AndroidLanguagePackStatus.DOWNLOAD_PENDING) {
                        composer2.startReplaceGroup(927552535);
                        boolean zBooleanValue2 = (Boolean) canSaveTranscript.getValue() || ChatLoader.isSet(canDeleteTranscript);
                        CoroutineScope scope = this.scope;
                        boolean changed = composer2.changedInstance(scope);
                        LocalSpeechEngine actions = (LocalSpeechEngine) this.actions;
                        changed = changed | composer2.changedInstance(actions);
                        Object objM6 = composer2.rememberedValue();
                        // The runner is rebuilt on first use or when scope or the speech engine
                        // changes instance. It captures scope, canDeleteTranscript, languagePack,
                        // the engine and transcriptInput.
                        if (changed || objM6 == empty) {
                            UiActionRunner runner = new UiActionRunner(scope, canDeleteTranscript, languagePack, actions, transcriptInput, 21);
                            composer2.updateRememberedValue(runner);
                            objM6 = runner;
                        }
                        TextFieldHost.compactButton((Function0) objM6, null, !zBooleanValue2, null, null, null, TranscriptionLambdas.downloadLabel, composer2, 805306368, 506);
                        composer2.endGroup(false);
                    } else {
                        composer2.startReplaceGroup(918975765);
                        composer2.endGroup(false);
                    }
                    // Closes the second row node.
                    composer2.endGroup(true);
                    // Uses the capability status read at the top of this branch; the permission
                    // button exists only while it is PERMISSION_REQUIRED.
                    if (status == AndroidLocalTranscriptionCapabilityStatus.PERMISSION_REQUIRED) {
                        composer2.startReplaceGroup(-1904392309);
                        boolean zBooleanValue3 = (Boolean) canSaveTranscript.getValue() || ChatLoader.isSet(canDeleteTranscript);
                        DialogHostState launcher = (DialogHostState) this.items;
                        boolean changed2 = composer2.changedInstance(launcher);
                        Object objM7 = composer2.rememberedValue();
                        // Rebuilt when the launcher instance changes; this action is built with 6
                        // and the main action with 7, each over its own DialogHostState.
                        if (changed2 || objM7 == empty) {
                            objM7 = new PermissionRequestAction(launcher, 6);
                            composer2.updateRememberedValue(objM7);
                        }
                        TextFieldHost.actionButton((Function0) objM7, null, !zBooleanValue3, null, null, null, null, null, TranscriptionLambdas.permissionLabel, composer2, 805306368, 506);
                        composer2.endGroup(false);
                    } else {
                        composer2.startReplaceGroup(-1914445702);
                        composer2.endGroup(false);
                    }
                    boolean busyValue = (Boolean) canSaveTranscript.getValue();
                    Object objL8 = this.selection;
                    // Main action enabled only when all hold: canSaveTranscript false,
                    // canDeleteTranscript not set, saveTranscript not a Failure, and pack status
                    // READY. Example: a READY pack with a Failure in saveTranscript leaves the
                    // button disabled.
                    boolean zBooleanValue4 = !busyValue && !ChatLoader.isSet(canDeleteTranscript) && !(objL8 instanceof Failure) && ((LanguagePackState) languagePack.getValue()).status == ready;
                    DialogHostState dialog = (DialogHostState) this.ids;
                    boolean changed3 = composer2.changedInstance(dialog);
                    Object objM8 = composer2.rememberedValue();
                    if (changed3 || objM8 == empty) {
                        objM8 = new PermissionRequestAction(dialog, 7);
                        composer2.updateRememberedValue(objM8);
                    }
                    // The label is a composable lambda with key 1122424152 built from
                    // ButtonLabelContent3 over canSaveTranscript.
                    TextFieldHost.actionButton((Function0) objM8, null, zBooleanValue4, null, null, null, null, null, ComposeLambdaFactory.composableLambda(1122424152, new ButtonLabelContent3(canSaveTranscript, 8), composer2), composer2, 805306368, 506);
                    ReadableState message = (MutableState) this.colorSet;
                    // Whitespace-only or empty messages show nothing; both branches start a group
                    // closed by the shared endGroup below.
                    if (!StringUtils.isBlank((String) message.getValue())) {
                        composer2.startReplaceGroup(1046966304);
                        AppText.text((String) message.getValue(), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, TextFieldHost.typography(composer2).bodyStyle, composer2, 0, 0, 65534);
                    } else {
                        composer2.startReplaceGroup(-1914445702);
                    }
                    composer2.endGroup(false);
                    ItemList transcripts = (ItemList) this.languages;
                    // Heading formats transcripts.size() into its string, so an empty list still
                    // shows a count of 0.
                    AppText.text(StringResources.formattedString(2131821663, new Object[]{transcripts.size()}, composer2), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, TextFieldHost.typography(composer2).headingStyle, composer2, 0, 0, 65534);
                    // An empty list shows a placeholder at 60% onSurface alpha instead of the lazy
                    // column.
                    if (transcripts.isEmpty()) {
                        composer2.startReplaceGroup(-1903510483);
                        AppText.text(StringResources.stringResource(2131821628, composer2), null, ColorUtils.withAlpha(0.6f, TextFieldHost.colors(composer2).onSurface), 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer2, 0, 0, 131066);
                        composer2.endGroup(false);
                    } else {
                        composer2.startReplaceGroup(-1903294196);
                        SpacingSpec verticalArrangement3 = Arrangement.spacedBy(rowSpacing);
                        // The list builder is rebuilt on first use or when the saveTranscript
                        // instance changes; it captures transcripts together with that object.
                        boolean zI = composer2.changedInstance(objL8);
                        Object objM9 = composer2.rememberedValue();
                        if (zI || objM9 == empty) {
                            objM9 = new SessionFactoryHolder(8, transcripts, objL8);
                            composer2.updateRememberedValue(objM9);
                        }
                        LazyListHost.lazyColumn(24576, 495, composer2, (Function1) objM9, null, null, null, null, verticalArrangement3, null, null, false);
                        composer2.endGroup(false);
                    }
                    // Closes the outer column node opened at the start of this branch.
                    composer2.endGroup(true);
                } else {
                    composer2.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
