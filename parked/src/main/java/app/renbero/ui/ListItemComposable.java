/*
 * Renders one lazy-list row for a given index through composer calls, in one of three forms chosen
 * by mode. Each form first builds dirty flags for the item scope and the index, skips its body
 * when the composer allows it, and otherwise reads the element at that index from items and wraps
 * its output in a replace group. Mode 0 shows a key-rotation candidate with its contact label,
 * fingerprint, last sync, delegation timing and a button. Mode 1 shows a circle member with a
 * pending-delivery flag. The last form shows a transcript row. Each click handler is remembered
 * and rebuilt only when its inputs change.
 */
package app.renbero.ui;

import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.SizeKt;

import app.renbero.RenbeRoApp;
import app.renbero.R;
import app.renbero.delivery2.ChatCore;
import app.renbero.internal.StringResources;
import app.renbero.protocol.HexKt;
import app.renbero.regex.StringUtils;
import app.renbero.trust.Composer;
import app.renbero.trust.ComposerCompanion;
import app.renbero.trust.ComposerUtils;
import app.renbero.trust.CompositionContext;
import app.renbero.trust.EmptyMarker;
import app.renbero.trust.MutableState;
import app.renbero.trust.ThemeKey;
import app.circle.envelope.CircleEnrollmentCandidate;
import app.circle.envelope.CircleMemberRef;
import app.circle.envelope.MessageDeliverySummary;
import collections.ByteArrays;
import collections.ListUtils;
import column.Arrangements;
import column.ColumnMeasurePolicy;
import column.ColumnPolicies;
import com.google.crypto.tink.shaded.protobuf.KeyHashHelper;
import font.FontStyles;
import font.FontWeightStyles;
import format.ByteFormatLambda;
import functions.Clock;
import functions.Function0;
import functions.Function1;
import internal.Intrinsics;
import internal.LambdaBase;
import keys.ContactRegistry;
import keys.Delegation;
import keys.DelegationStore;
import lang.Pair;
import lang.Unit;
import lazy.LazyItemScope;
import material.AppText;
import material.AppTypography;
import material.ButtonHost;
import material.ColorScheme;
import modifier.Alignment;
import modifier.ComposedModifier;
import modifier.EmptyModifier;
import modifier.Modifier;
import node.ColumnLayout;
import node.LayoutNode;
import node.LayoutSetter;
import snapshot.ItemList;
import text.TextStyle;
import media.TranscriptDocument;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ListItemComposable extends LambdaBase implements Clock {
    /**
     * Can be 0, 1 or anything else; the types of chat and onAction change with it.
     */
    public final int mode;
    /**
     * Read at the index passed to invoke. It holds Pairs of ChatCore and candidate in mode 0,
     * CircleMemberRef in mode 1 and TranscriptDocument otherwise.
     */
    public final Object items;
    /**
     * Holds a MutableState in mode 0, the RenbeRoApp in mode 1, and otherwise the owner object
     * handed to ActionRunnable.
     */
    public final Object chat;
    /**
     * Holds a MutableState in mode 0, the select Function1 in mode 1 and an ItemList otherwise.
     */
    public final Object onAction;

    public ListItemComposable(List list, Object obj, Object obj2, int i) {
        // Takes four arguments, in this order: item scope, index, composer and changed flags.
        super(4);
        this.mode = i;
        this.items = list;
        this.chat = obj;
        this.onAction = obj2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        switch (this.mode) {
            case 0:
                LazyItemScope itemScope = (LazyItemScope) obj;
                int index = ((Number) obj2).intValue();
                Composer composer = (Composer) obj3;
                int changedFlags = ((Number) obj4).intValue();
                int dirty = changedFlags;
                // Mask 6 covers the item scope. When the caller left those bits unset, the
                // composer is asked, and 4 is recorded for changed or 2 for unchanged.
                if ((changedFlags & 6) == 0) {
                    dirty = changedFlags | (composer.changed(itemScope) ? 4 : 2);
                }
                // Mask 48 does the same for the index: 32 means changed and 16 means unchanged.
                if ((changedFlags & 48) == 0) {
                    dirty |= composer.changedInt(index) ? 32 : 16;
                }
                // The body can be skipped only when dirty & 147 equals 146, meaning both inputs
                // are unchanged, bit 128 is set and bit 1 is clear. For example, 2|16|128 = 146
                // may skip, while 4|16|128 = 148 runs.
                if (composer.shouldExecute(dirty & 1, (dirty & 147) != 146)) {
                    Pair pair = (Pair) ((List) this.items).get(index);
                    composer.startReplaceGroup(1428902638);
                    ChatCore lifecycle = (ChatCore) pair.first;
                    CircleEnrollmentCandidate candidate = (CircleEnrollmentCandidate) pair.second;
                    // The delegation lookup is cached by the composer and redone only when the
                    // registry key id changes or nothing has been stored yet.
                    boolean keyChanged = composer.changed(lifecycle.registry.keyId);
                    Object remembered = composer.rememberedValue();
                    EmptyMarker emptyMarker = ComposerCompanion.EMPTY;
                    if (keyChanged || remembered == emptyMarker) {
                        ContactRegistry registry = lifecycle.registry;
                        remembered = DelegationStore.lookup(registry.keyId);
                        composer.updateRememberedValue(remembered);
                    }
                    Delegation delegationState = (Delegation) remembered;
                    Modifier modifier = PaddingKt.paddingDefault(SizeKt.fillMaxWidth(EmptyModifier.INSTANCE, 1.0f), 0.0f, 8, 1);
                    ColumnMeasurePolicy measurePolicy = ColumnPolicies.columnMeasurePolicy(Arrangements.TOP, Alignment.START, composer, 0);
                    int keyHash = composer.compoundKeyHash;
                    CompositionContext locals = composer.currentLocals();
                    Modifier materialized = ComposedModifier.materialize(composer, modifier);
                    LayoutNode layoutNode = ColumnLayout.constructor;
                    // Opens the column node, which is created on first insert and reused
                    // afterwards. It is closed by end(true) after the button, and every inner
                    // group must end before it does.
                    composer.startReusableNode();
                    if (composer.inserting) {
                        composer.createNode(layoutNode);
                    } else {
                        composer.useNode();
                    }
                    ComposerUtils.set(composer, ColumnLayout.setMeasurePolicy, measurePolicy);
                    ComposerUtils.set(composer, ColumnLayout.setLocals, locals);
                    LayoutSetter keyHashSetter = ColumnLayout.setKeyHash;
                    // The compound key hash is written to the node only when inserting or when the
                    // stored value differs, not on every recomposition.
                    if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), Integer.valueOf(keyHash))) {
                        KeyHashHelper.applyKeyHash(keyHash, composer, keyHash, keyHashSetter);
                    }
                    ComposerUtils.set(composer, ColumnLayout.setModifier, materialized);
                    composer.startReplaceGroup(1911742448);
                    ContactRegistry contactRegistry = lifecycle.registry;
                    // An empty registry label falls back to a format string filled with the first
                    // 8 characters of the joined circle-key bytes; a non-empty label is used
                    // unchanged.
                    String label = contactRegistry.label.length() == 0 ? StringResources.stringResource(R.string.contact_detail_label_fallback, new Object[]{StringUtils.take(8, ByteArrays.joinToString(candidate.circleKey.toBytes(), new ByteFormatLambda(21)))}, composer) : contactRegistry.label;
                    composer.end(false);
                    ThemeKey themeKey = AppTypography.LOCAL;
                    TextStyle titleStyle = ((ColorScheme) composer.consume(themeKey)).primaryText;
                    Object[] objArr = new Object[1];
                    AppText.text(label, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, titleStyle, composer, 0, 0, 65534);
                    AppText.text(StringResources.stringResource(R.string.key_rotation_candidate_name, new Object[]{candidate.displayName}, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    // The fingerprint is shown as groups of 4 characters, at most 8 groups, so a
                    // 40-character fingerprint shows its first 32 characters as 8 space-separated
                    // groups.
                    List fingerprintGroups = ListUtils.take(StringUtils.chunked(candidate.fingerprint, 4), 8);
                    FontWeightStyles fontWeightStyles = FontStyles.MONOSPACE;
                    AppText.text(ListUtils.joinToString(fingerprintGroups, " ", null, null, null, 62), null, 0L, 0L, null, fontWeightStyles, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131006);
                    // objArr is the single format argument for the last-sync line.
                    objArr[0] = contactRegistry.lastSync;
                    AppText.text(StringResources.stringResource(R.string.contact_detail_last_sync, objArr, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    // The two branches use different group keys, so gaining or losing a delegation
                    // replaces the group; the empty group keeps starts and ends balanced.
                    if (delegationState == null) {
                        composer.startReplaceGroup(-864792423);
                        composer.end(false);
                    } else {
                        composer.startReplaceGroup(-864792422);
                        AppText.text(StringResources.stringResource(R.string.key_rotation_issued, new Object[]{AccountScreenKt.formatDateTime(delegationState.grant.issuedAt)}, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((ColorScheme) composer.consume(themeKey)).secondaryText, composer, 0, 0, 65534);
                        composer.end(false);
                    }
                    long now = System.currentTimeMillis();
                    // Without a delegation issuedAt is 0, so the elapsed figure becomes the number
                    // of seconds since the epoch.
                    long issuedAt = delegationState != null ? delegationState.grant.issuedAt : 0L;
                    // Both figures are clamped at 0. A delegation issued 90,000 ms ago and
                    // expiring in 30,000 ms gives 90 elapsed and 30 remaining seconds.
                    Long elapsedSeconds = (now - issuedAt) / 1000;
                    if (elapsedSeconds.longValue() < 0) {
                        elapsedSeconds = 0L;
                    }
                    // With no delegation, or with an expiry already past, the difference is
                    // negative and so shows 0 remaining.
                    long remainingSeconds = ((delegationState != null ? delegationState.grant.expiresAt : 0L) - System.currentTimeMillis()) / 1000;
                    if (remainingSeconds < 0) {
                        remainingSeconds = 0;
                    }
                    String timing = StringResources.stringResource(R.string.key_rotation_timing, new Object[]{elapsedSeconds.longValue(), Long.valueOf(remainingSeconds)}, composer);
                    ColorScheme colorScheme = (ColorScheme) composer.consume(themeKey);
                    TextStyle timingStyle = colorScheme.secondaryText;
                    AppText.text(timing, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, timingStyle, composer, 0, 0, 65534);
                    // The handler is rebuilt when either the ChatCore or the candidate changes,
                    // and is otherwise reused so the button keeps the same action object.
                    boolean itemsChanged = composer.changedInstance(lifecycle) | composer.changedInstance(candidate);
                    Object remembered2 = composer.rememberedValue();
                    if (itemsChanged || remembered2 == emptyMarker) {
                        remembered2 = new ScreenActionHandler(lifecycle, candidate, (MutableState) this.chat, (MutableState) this.onAction, 0);
                        composer.updateRememberedValue(remembered2);
                    }
                    ButtonHost.button((Function0) remembered2, null, false, null, null, null, null, null, ComposableSingletons.lambda107, composer, 805306368, 510);
                    composer.end(true);
                    composer.end(false);
                } else {
                    // When the body is skipped, the composer keeps this item's previous output.
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 1:
                LazyItemScope itemScope2 = (LazyItemScope) obj;
                int index2 = ((Number) obj2).intValue();
                Composer composer2 = (Composer) obj3;
                int changedFlags2 = ((Number) obj4).intValue();
                int dirty2 = changedFlags2;
                // The dirty-flag checks here are the same as in mode 0, using the same masks and
                // values.
                if ((changedFlags2 & 6) == 0) {
                    dirty2 = changedFlags2 | (composer2.changed(itemScope2) ? 4 : 2);
                }
                if ((changedFlags2 & 48) == 0) {
                    dirty2 |= composer2.changedInt(index2) ? 32 : 16;
                }
                if (composer2.shouldExecute(dirty2 & 1, (dirty2 & 147) != 146)) {
                    CircleMemberRef memberRef = (CircleMemberRef) ((List) this.items).get(index2);
                    composer2.startReplaceGroup(2017378244);
                    // The member key in hex feeds both the short id and the click action.
                    String hex = HexKt.toHex(memberRef.key.toBytes());
                    RenbeRoApp app2 = (RenbeRoApp) this.chat;
                    // The short id is the first 4 hex characters in upper case, so a key starting
                    // 0a1b gives 0A1B.
                    String shortId = StringUtils.take(4, hex).toUpperCase(Locale.ROOT);
                    String title = StringResources.stringResource(R.string.circle_fingerprint_value, new Object[]{shortId}, composer2);
                    // The second format argument is the number of devices that the app's circles
                    // report for this member.
                    String subtitle = StringResources.stringResource(R.string.circle_member_meta, new Object[]{memberRef.name, app2.circles().devicesOf(memberRef.key).size()}, composer2);
                    ArrayList<MessageDeliverySummary> messageStatuses = app2.circles().deliveriesFor(memberRef.key);
                    // pending while any delivery has not reached its expected count
                    boolean pending = false;
                    for (MessageDeliverySummary next : messageStatuses) {
                        if (next.delivered < next.expected) {
                            pending = true;
                            break;
                        }
                    }
                    Function1 select = (Function1) this.onAction;
                    boolean selectChanged = composer2.changed(select) | composer2.changed(hex);
                    Object remembered3 = composer2.rememberedValue();
                    if (selectChanged || remembered3 == ComposerCompanion.EMPTY) {
                        // The click action is rebuilt only when the select function or the hex key
                        // changes.
                        remembered3 = new InvokeWithStringAction(select, hex, 1);
                        composer2.updateRememberedValue(remembered3);
                    }
                    // The row receives the title, subtitle, pending flag and remembered click
                    // action.
                    AccountScreenKt.circleMemberRow(title, subtitle, pending, (Function0) remembered3, composer2, 0);
                    composer2.end(false);
                } else {
                    composer2.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            default:
                LazyItemScope itemScope3 = (LazyItemScope) obj;
                int index3 = ((Number) obj2).intValue();
                Composer composer3 = (Composer) obj3;
                int changedFlags3 = ((Number) obj4).intValue();
                int dirty3 = changedFlags3;
                if ((changedFlags3 & 6) == 0) {
                    dirty3 = changedFlags3 | (composer3.changed(itemScope3) ? 4 : 2);
                }
                if ((changedFlags3 & 48) == 0) {
                    dirty3 |= composer3.changedInt(index3) ? 32 : 16;
                }
                if (composer3.shouldExecute(dirty3 & 1, (dirty3 & 147) != 146)) {
                    // In the final mode each element is a TranscriptDocument, and its action wraps
                    // the owner, the document and the ItemList taken from onAction.
                    TranscriptDocument document = (TranscriptDocument) ((List) this.items).get(index3);
                    composer3.startReplaceGroup(1844265828);
                    Object owner = this.chat;
                    boolean documentChanged = composer3.changedInstance(owner) | composer3.changedInstance(document);
                    Object remembered4 = composer3.rememberedValue();
                    // The action is rebuilt when the owner or the document changes. The ItemList
                    // is not compared, so a new ItemList on its own keeps the earlier action.
                    if (documentChanged || remembered4 == ComposerCompanion.EMPTY) {
                        remembered4 = new ActionRunnable(owner, document, (ItemList) this.onAction, 3);
                        composer3.updateRememberedValue(remembered4);
                    }
                    // The row gets the document and the remembered action, with no changed flags
                    // passed down.
                    AccountScreenKt.transcriptRow(document, (Function0) remembered4, composer3, 0);
                    composer3.end(false);
                } else {
                    composer3.skipToGroupEnd();
                }
                return Unit.INSTANCE;
        }
    }
}
