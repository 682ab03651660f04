/*
 * Bundles twenty-one small two-argument callbacks behind one Function2 type; an integer id fixed
 * at construction picks which one runs, and each acts on a single captured target object. Two
 * branches find the next delimiter in a character sequence, from either a char set or a list of
 * strings, and return its start and length. Sixteen branches are composable content blocks that
 * either skip or emit text, columns or a QR image, or hand off to a screen function. The rest
 * check that a flow emission comes from the collecting coroutine, forward a received file message,
 * and ask a LAN peer filter.
 */
package app.renbero.regex;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.compose.foundation.layout.HorizontalAlignElement;

import app.renbero.ui.AccountScreenKt;
import app.renbero.ui.IncomingKey;
import app.renbero.ui.KeyedTimestamped;
import app.renbero.ui.PairingUi;
import app.renbero.ui.SecureMediaBuffer;

import app.renbero.shared.identity.IdentityTransferFailure;
import app.renbero.shared.routing.RouteRungState;
import app.renbero.ui.MainSection;
import app.renbero.ui.screens.DmFileAction;
import app.renbero.ui.screens.PeerScreenKt;
import app.renbero.ui.screens.TransferScreenKt;

import app.renbero.chat.AppScreensKt;

import app.circle.envelope.CircleInvite;

import collections.ListUtils;

import context.ContextKey;
import context.ReducerInput;

import coroutines.Job;
import coroutines.JobKeyHolder;
import coroutines.ProbeInfo;
import coroutines.ProbeRegistry;

import app.renbero.delivery2.PersonInfo;

import errors.ExhaustiveBranchException;

import flow.ContextHolder;

import app.circle.ValueFormatter;

import functions.Function2;

import app.renbero.help.HelpLabels;

import jvm.Intrinsics;

import app.renbero.lan2.LanPeerManager;

import lang.Pair;
import lang.Unit;

import layout.Arrangement;
import layout.ColumnMeasurePolicy;
import layout.ColumnPolicies;
import layout.SpacingSpec;

import material.AppText;
import material.AppTypography;
import material.ColorScheme;

import node.ColumnLayout;
import node.ComposeNodeRoot;
import node.LayoutNode;
import node.LayoutSetter;

import painter.BitmapPainter;

import ranges.IntProgression;
import ranges.IntRange;

import app.renbero.internal.DigestMixer;
import app.renbero.internal.ImageComposables;
import resources.StringResources;

import app.renbero.trust.Composer;
import app.renbero.trust.ComposerCompanion;
import app.renbero.trust.ComposerUtils;
import app.renbero.trust.CompositionContext;
import app.renbero.trust.ThemeKey;

import scope.ChildCoroutine;

import strings.StringConcat;

import style.CreateOfferContinuation;

import app.renbero.sync.AndroidAccountPairing;
import app.renbero.sync.AttachmentSyncVolume;
import app.renbero.sync.TimelineSyncVolume;

import media.TranscriptDocument;

import app.renbero.transfer.FileTransferService;
import app.renbero.transfer.OutgoingTransferSummary;

import ui.Alignment;
import ui.ComposedModifier;
import ui.Horizontal;
import ui.Modifier;
import ui.ModifierChain;

import java.util.Iterator;
import java.util.List;

public final class ScreenLambda implements Function2 {
    /**
     * Selects the branch of invoke; ids 0 to 19 have their own case and every other value,
     * negative ones included, falls to the peer-filter branch.
     */
    public final int lambdaId;
    /**
     * Captured object each branch casts to its own expected type, so a mismatch between lambdaId
     * and target type fails with ClassCastException only when invoke runs.
     */
    public final Object target;

    public ScreenLambda(Object target, int lambdaId) {
        this.lambdaId = lambdaId;
        this.target = target;
    }

    /**
     * The middle int is not stored, so this constructor gives the same result as the two-argument
     * one.
     */
    public ScreenLambda(Object target, int ignored, int lambdaId) {
        this.lambdaId = lambdaId;
        this.target = target;
    }

    /**
     * Dispatches on lambdaId; the meaning and type of both arguments and of the return value
     * change per branch, so callers must pass what the chosen case casts to.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.lambdaId) {
            case 0: {
                CharSequence charSequence = (CharSequence) obj;
                int intValue = (Integer) obj2;
                // Throws at once if the sequence is null, before any search starts.
                Intrinsics.checkNotNullParameter(charSequence, "$this$DelimitedRangesSequence");
                // Searches for the first occurrence of any char of the captured array at or after
                // the start index, case-sensitively; e.g. chars [',', ';'] in "a;b,c" from 0 give
                // index 1.
                int indexOfAny = StringsJVM.indexOfAny(charSequence, (char[]) this.target, intValue, false);
                if (indexOfAny < 0) {
                    return null;
                }
                // Every delimiter here is a single char, so the match length is always 1; a miss
                // yields null instead of a pair.
                return new Pair(Integer.valueOf(indexOfAny), 1);
            }
            case 1: {
                CharSequence charSequence = (CharSequence) obj;
                int startIndex = (Integer) obj2;
                Intrinsics.checkNotNullParameter(charSequence, "$this$DelimitedRangesSequence");
                // The captured target is a list of delimiter strings; its order decides priority
                // when several match at one position.
                List list = (List) this.target;
                Pair pair;
                // With exactly one delimiter a plain indexOf is enough, so the per-position scan
                // below is skipped.
                if (list.size() == 1) {
                    String str = (String) ListUtils.single(list);
                    int index = StringsJVM.indexOf(charSequence, str, startIndex, false, 4);
                    pair = index >= 0 ? new Pair(Integer.valueOf(index), str) : null;
                } else {
                    // A negative start is clamped to 0 so the range below starts inside the text.
                    if (startIndex < 0) {
                        startIndex = 0;
                    }
                    // The range runs up to and including length, so an empty delimiter can still
                    // match at the very end of the text.
                    IntProgression intProgression = new IntRange(startIndex, charSequence.length(), 1);
                    boolean isString = charSequence instanceof String;
                    int last = intProgression.last;
                    int step = intProgression.step;
                    pair = null;
                    // Finds the first delimiter that occurs at or after the start index
                    if (step > 0 && startIndex <= last || step < 0 && last <= startIndex) {
                        while (true) {
                            String match = null;
                            Iterator it = list.iterator();
                            while (it.hasNext()) {
                                String candidate = (String) it.next();
                                // Strings use a region compare on the string itself, other
                                // CharSequence types a generic one; both compare the whole
                                // candidate at the current position case-sensitively.
                                boolean matches = isString
                                        ? StringRegions.regionMatches(0, startIndex, candidate.length(), candidate,
                                                (String) charSequence, false)
                                        : StringsJVM.regionMatchesAt(candidate, 0, charSequence, startIndex,
                                                candidate.length(), false);
                                // The first matching candidate in list order wins, not the
                                // longest; with ["a", "ab"] on "xab" the result is (1, "a"), so
                                // the length returned is 1.
                                if (matches) {
                                    match = candidate;
                                    break;
                                }
                            }
                            if (match != null) {
                                pair = new Pair(Integer.valueOf(startIndex), match);
                                break;
                            }
                            // Stops after testing the last position so the loop cannot step past
                            // the range end.
                            if (startIndex == last) {
                                break;
                            }
                            startIndex += step;
                        }
                    }
                }
                // Turns (index, matched string) into (index, length); e.g. ["--", ";"] on "a--b"
                // from 0 yields (1, 2).
                if (pair != null) {
                    return new Pair(pair.first, Integer.valueOf(((String) pair.second).length()));
                }
                return null;
            }
            case 2: {
                Composer composer = (Composer) obj;
                int changed = (Integer) obj2;
                // Bit 0 and whether the low two bits differ from 2 decide whether the body runs;
                // when it does not, skipToGroupEnd keeps the composition in step without emitting
                // anything.
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // Shows only the help label of the captured labels; the trailing 131070 and
                    // zeros leave all other text parameters at their defaults.
                    AppText.Text(((HelpLabels) this.target).help, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0,
                            null, composer, 0, 0, 131070);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            case 3: {
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                // The incoming changed int is only unboxed, never used; the delegate always
                // receives flags derived from 1 instead.
                int changed = ComposerUtils.updateChangedFlags(1);
                AppScreensKt.SectionIcon((MainSection) this.target, composer, changed);
                return Unit.INSTANCE;
            }
            case 4: {
                Composer composer = (Composer) obj;
                int changed = (Integer) obj2;
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // Builds a column with 8 units between children by hand: measure policy,
                    // context, modifier, then node creation or reuse.
                    SpacingSpec spacing = Arrangement.spacedBy(8);
                    Modifier modifier = Modifier.Companion;
                    ColumnMeasurePolicy measurePolicy = ColumnPolicies.measurePolicy(spacing, Alignment.Start, composer, 6);
                    // Read before the node is started so the key hash written below matches this
                    // position in the composition.
                    int compoundKeyHash = composer.compoundKeyHash;
                    CompositionContext compositionContext = composer.compositionContext();
                    ModifierChain materialize = ComposedModifier.materialize(composer, modifier);
                    ComposeNodeRoot.Companion.getClass();
                    LayoutNode layoutNode = ColumnLayout.Constructor;
                    composer.startReusableNode();
                    // A new node is created only on first insertion; on recomposition the existing
                    // one is reused.
                    if (composer.inserting) {
                        composer.createNode(layoutNode);
                    } else {
                        composer.useNode();
                    }
                    ComposerUtils.set(composer, ColumnLayout.setMeasurePolicy, measurePolicy);
                    ComposerUtils.set(composer, ColumnLayout.setDensity, compositionContext);
                    LayoutSetter layoutSetter = ColumnLayout.setCompositeKeyHash;
                    // The composite key hash is rewritten only when inserting or when the
                    // remembered value differs, which avoids redundant writes on recomposition.
                    if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), Integer.valueOf(compoundKeyHash))) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(compoundKeyHash, composer, compoundKeyHash, layoutSetter);
                    }
                    ComposerUtils.set(composer, ColumnLayout.setModifier, materialize);
                    AttachmentSyncVolume attachmentSyncVolume = (AttachmentSyncVolume) this.target;
                    // Converts the byte count to a megabyte string through the account screen
                    // formatter.
                    String megabytes = AccountScreenKt.formatMegabytes(attachmentSyncVolume.bytes);
                    // First line shows the file count and megabytes against a fixed 1 GB figure
                    // written into the text.
                    AppText.Text("Файлы: " + attachmentSyncVolume.files + ", " + megabytes + " МБ из 1 ГБ", null, 0L, 0L,
                            null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    // The explanatory line uses the onSurface color from the current color scheme;
                    // 65534 leaves the color parameter in effect instead of defaulted.
                    AppText.Text("Файлы уже зашифрованы на этом устройстве и уедут в аккаунт как есть: сервер не видит ни содержимого, ни названий. Загрузка идёт только по Wi-Fi, пока вы не разрешите мобильный интернет.",
                            null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0,
                            ((ColorScheme) composer.consume(AppTypography.colorSchemeLocal)).onSurface, composer, 0, 0,
                            65534);
                    // Closes the column node opened by startReusableNode; skipping it would leave
                    // the composition unbalanced.
                    composer.endGroup(true);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            case 5: {
                Composer composer = (Composer) obj;
                int changed = (Integer) obj2;
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // The pairing code is split into groups of three chars joined by spaces, e.g.
                    // "123456789" becomes "123 456 789", then set inside the confirmation
                    // sentence.
                    AppText.Text(StringConcat.concat("На новом устройстве должен быть код ",
                            ListUtils.joinToString(StringsJVM.chunked(((AndroidAccountPairing) this.target).sas, 3), " ",
                                    null, null, null, 62),
                            ". Подтверждайте только при точном совпадении."), null, 0L, 0L, null, null, 0L, null, 0L, 0,
                            false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            case 6: {
                Composer composer = (Composer) obj;
                int changed = (Integer) obj2;
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // Same column construction as the attachment branch, with the timeline volume
                    // as content.
                    SpacingSpec spacing = Arrangement.spacedBy(8);
                    Modifier modifier = Modifier.Companion;
                    ColumnMeasurePolicy measurePolicy = ColumnPolicies.measurePolicy(spacing, Alignment.Start, composer, 6);
                    int compoundKeyHash = composer.compoundKeyHash;
                    CompositionContext compositionContext = composer.compositionContext();
                    ModifierChain materialize = ComposedModifier.materialize(composer, modifier);
                    ComposeNodeRoot.Companion.getClass();
                    LayoutNode layoutNode = ColumnLayout.Constructor;
                    composer.startReusableNode();
                    if (composer.inserting) {
                        composer.createNode(layoutNode);
                    } else {
                        composer.useNode();
                    }
                    ComposerUtils.set(composer, ColumnLayout.setMeasurePolicy, measurePolicy);
                    ComposerUtils.set(composer, ColumnLayout.setDensity, compositionContext);
                    LayoutSetter layoutSetter = ColumnLayout.setCompositeKeyHash;
                    if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), Integer.valueOf(compoundKeyHash))) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(compoundKeyHash, composer, compoundKeyHash, layoutSetter);
                    }
                    ComposerUtils.set(composer, ColumnLayout.setModifier, materialize);
                    TimelineSyncVolume timelineSyncVolume = (TimelineSyncVolume) this.target;
                    String megabytes = AccountScreenKt.formatMegabytes(timelineSyncVolume.bytes);
                    // Shows the message count and an approximate megabyte size; unlike the
                    // attachment line, no quota figure appears.
                    AppText.Text("История: " + timelineSyncVolume.messages + " сообщений, ~" + megabytes + " МБ", null,
                            0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    AppText.Text("Переписка будет зашифрована на этом устройстве и станет доступна вашим другим устройствам. Сервер видит только зашифрованные данные.",
                            null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0,
                            ((ColorScheme) composer.consume(AppTypography.colorSchemeLocal)).onSurface, composer, 0, 0,
                            65534);
                    composer.endGroup(true);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            case 7: {
                Composer composer = (Composer) obj;
                int changed = (Integer) obj2;
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // The captured object is passed in the argument slot other branches fill with
                    // a scheme color, and 65534 keeps that slot from being defaulted.
                    AppText.Text(StringResources.stringResource(2131820741, composer), null, 0L, 0L, null, null, 0L, null,
                            0L, 0, false, 0, 0, (CreateOfferContinuation) this.target, composer, 0, 0, 65534);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            case 8: {
                Composer composer = (Composer) obj;
                int changed = (Integer) obj2;
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // Column with 10 units of spacing holding the heading, the invite QR code and
                    // three lines of invite details.
                    SpacingSpec spacing = Arrangement.spacedBy(10);
                    Modifier modifier = Modifier.Companion;
                    ColumnMeasurePolicy measurePolicy = ColumnPolicies.measurePolicy(spacing, Alignment.Start, composer, 6);
                    int compoundKeyHash = composer.compoundKeyHash;
                    CompositionContext compositionContext = composer.compositionContext();
                    ModifierChain materialize = ComposedModifier.materialize(composer, modifier);
                    ComposeNodeRoot.Companion.getClass();
                    LayoutNode layoutNode = ColumnLayout.Constructor;
                    composer.startReusableNode();
                    if (composer.inserting) {
                        composer.createNode(layoutNode);
                    } else {
                        composer.useNode();
                    }
                    ComposerUtils.set(composer, ColumnLayout.setMeasurePolicy, measurePolicy);
                    ComposerUtils.set(composer, ColumnLayout.setDensity, compositionContext);
                    LayoutSetter layoutSetter = ColumnLayout.setCompositeKeyHash;
                    if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), Integer.valueOf(compoundKeyHash))) {
                        com.google.crypto.tink.shaded.protobuf.a_2.s(compoundKeyHash, composer, compoundKeyHash, layoutSetter);
                    }
                    ComposerUtils.set(composer, ColumnLayout.setModifier, materialize);
                    AppText.Text(StringResources.stringResource(2131820920, composer), null, 0L, 0L, null, null, 0L, null,
                            0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    CircleInvite circleInvite = (CircleInvite) this.target;
                    String payload = circleInvite.payload;
                    // Compares the payload against the value recorded for this call site so a new
                    // payload forces a fresh bitmap.
                    boolean changedInstance = composer.changedInstance(payload);
                    Object rememberedValue = composer.rememberedValue();
                    // The QR bitmap is only re-encoded when the payload changes
                    if (changedInstance || rememberedValue == ComposerCompanion.empty) {
                        // Encoding runs only on a change or first composition; the bitmap is
                        // stored so later recompositions reuse it.
                        rememberedValue = PairingUi.encodeQrBitmap(payload);
                        composer.updateRememberedValue(rememberedValue);
                    }
                    // The remembered slot holds the bitmap from the last encoding, so the cast
                    // holds as long as only this branch writes it.
                    Bitmap bitmap = (Bitmap) rememberedValue;
                    BitmapPainter bitmapPainter = new BitmapPainter(bitmap);
                    String stringResource = StringResources.stringResource(2131820921, composer);
                    // The image fills the full width and is centered horizontally; the content
                    // description comes from a string resource.
                    ModifierChain fullWidth = androidx.compose.foundation.layout.c_2.d(modifier, 1.0F);
                    Horizontal horizontal = Alignment.CenterHorizontally;
                    ImageComposables.Image(bitmapPainter, stringResource, fullWidth.then(new HorizontalAlignElement(horizontal)),
                            composer, 0, 248);
                    // The invite name is inserted into a formatted resource string as its single
                    // argument.
                    String nameLine = StringResources.formattedStringResource(2131820949, new Object[]{circleInvite.name},
                            composer);
                    Object[] createdArgs = new Object[1];
                    AppText.Text(nameLine, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0,
                            131070);
                    long createdAt = circleInvite.createdAt;
                    // Creation time is formatted with the account screen date formatter before
                    // being inserted into its line.
                    createdArgs[0] = AccountScreenKt.formatDateTime(createdAt);
                    String createdLine = StringResources.formattedStringResource(2131820915, createdArgs, composer);
                    ThemeKey colorSchemeLocal = AppTypography.colorSchemeLocal;
                    AppText.Text(createdLine, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0,
                            ((ColorScheme) composer.consume(colorSchemeLocal)).onSurface, composer, 0, 0, 65534);
                    // Age is measured in whole seconds by integer division, e.g. 12,999 ms elapsed
                    // gives 12.
                    long elapsedMillis = System.currentTimeMillis() - createdAt;
                    long millisPerSecond = 1000;
                    long elapsedSeconds = elapsedMillis / millisPerSecond;
                    // A creation time in the future would give a negative age, so it is clamped to
                    // 0.
                    Long ageSeconds = elapsedSeconds < 0L ? 0L : elapsedSeconds;
                    long currentTimeMillis = System.currentTimeMillis();
                    // Remaining lifetime uses a second clock read; an already expired invite, e.g.
                    // expiresAt 2,500 ms in the past, gives -2 and is shown as 0.
                    long remainingSeconds = (circleInvite.expiresAt - currentTimeMillis) / millisPerSecond;
                    // Age and remaining seconds fill the two arguments of one formatted line in
                    // the onSurface color.
                    AppText.Text(StringResources.formattedStringResource(2131820922,
                            new Object[]{ageSeconds, remainingSeconds >= 0L ? remainingSeconds : 0L}, composer), null, 0L,
                            0L, null, null, 0L, null, 0L, 0, false, 0, 0,
                            ((ColorScheme) composer.consume(colorSchemeLocal)).onSurface, composer, 0, 0, 65534);
                    composer.endGroup(true);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            case 9: {
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                int changed = ComposerUtils.updateChangedFlags(1);
                PeerScreenKt.MediaPreview((Uri) this.target, composer, changed);
                return Unit.INSTANCE;
            }
            case 10: {
                Composer composer = (Composer) obj;
                int changed = (Integer) obj2;
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // Each transcript segment goes through this formatter before joining, so the
                    // formatter decides how a segment reads.
                    ValueFormatter valueFormatter = new ValueFormatter(6);
                    // Segments are joined with newlines into one text drawn in the scheme's
                    // background color; the extra flags change several defaults compared with the
                    // plain text calls.
                    AppText.Text(ListUtils.joinToString(((TranscriptDocument) this.target).segments, "\n", null, null,
                            valueFormatter, 30), null, 0L, 0L, null, null, 0L, null, 0L, 2, false, 12, 0,
                            ((ColorScheme) composer.consume(AppTypography.colorSchemeLocal)).background, composer, 0, 3120,
                            55294);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            case 11: {
                Composer composer = (Composer) obj;
                int changed = (Integer) obj2;
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    int stringId;
                    // Maps each file action by ordinal to its label resource; order of the enum
                    // constants must stay aligned with these cases.
                    switch (((DmFileAction) this.target).ordinal()) {
                        case 0:
                            stringId = 2131821731;
                            break;
                        case 1:
                            stringId = 2131821752;
                            break;
                        case 2:
                            stringId = 2131821667;
                            break;
                        case 3:
                            stringId = 2131821749;
                            break;
                        case 4:
                            stringId = 2131821710;
                            break;
                        case 5:
                            stringId = 2131821747;
                            break;
                        case 6:
                            stringId = 2131821641;
                            break;
                        case 7:
                            stringId = 2131821687;
                            break;
                        case 8:
                            stringId = 2131821680;
                            break;
                        case 9:
                            stringId = 2131821688;
                            break;
                        // Any ordinal beyond 9, such as a newly added constant without a case,
                        // throws instead of showing a wrong label.
                        default:
                            throw new ExhaustiveBranchException(0);
                    }
                    AppText.Text(StringResources.stringResource(stringId, composer), null, 0L, 0L, null, null, 0L, null,
                            0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            case 12: {
                Composer composer = (Composer) obj;
                int changed = (Integer) obj2;
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // Incoming keys get one label and every other keyed item the other one.
                    AppText.Text(StringResources.stringResource(
                            ((KeyedTimestamped) this.target) instanceof IncomingKey ? 2131821689 : 2131821690, composer),
                            null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            case 13: {
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                int changed = ComposerUtils.updateChangedFlags(1);
                TransferScreenKt.showTransferFailure((IdentityTransferFailure) this.target, composer, changed);
                return Unit.INSTANCE;
            }
            case 14: {
                Composer composer = (Composer) obj;
                int changed = (Integer) obj2;
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    PersonInfo personInfo = (PersonInfo) this.target;
                    // A null person counts the same as a missing display name and falls back to a
                    // resource string.
                    String displayName = personInfo != null ? personInfo.displayName() : null;
                    // The fallback reads its resource inside a group keyed 876770261, while the
                    // other path opens and closes an empty group keyed 876769548, so each branch
                    // leaves its own distinct group in the composition.
                    if (displayName == null) {
                        displayName = DigestMixer.stringResourceInGroup(composer, 876770261, 2131821431, composer, false);
                    } else {
                        composer.startReplaceableGroup(876769548);
                        composer.endGroup(false);
                    }
                    AppText.Text(displayName, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0,
                            131070);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            case 15: {
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                int changed = ComposerUtils.updateChangedFlags(1);
                AccountScreenKt.privateMediaView((SecureMediaBuffer) this.target, composer, changed);
                return Unit.INSTANCE;
            }
            case 16: {
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                int changed = ComposerUtils.updateChangedFlags(1);
                AccountScreenKt.showRouteRungState((RouteRungState) this.target, composer, changed);
                return Unit.INSTANCE;
            }
            case 17: {
                Composer composer = (Composer) obj;
                int changed = (Integer) obj2;
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    // An in-progress lifecycle picks the first label and any other state the
                    // second; both ids are the same ones used for file actions with ordinals 8 and
                    // 9.
                    AppText.Text(StringResources.stringResource(
                            AccountScreenKt.isTransferInProgress(((OutgoingTransferSummary) this.target).lifecycle)
                                    ? 2131821680 : 2131821688, composer),
                            null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            case 18: {
                // Fold step over the emitting context: the accumulator counts elements that agree
                // with the collector's context.
                int count = (Integer) obj;
                ReducerInput reducerInput = (ReducerInput) obj2;
                ContextKey key = reducerInput.getKey();
                // Looks up the collector's element under the same key, which is null when the
                // collector has none.
                ReducerInput collectInput = ((ContextHolder) this.target).context.get(key);
                // The job element needs special handling because an emission from a scoped child
                // coroutine of the collector must still count as its own.
                if (key == JobKeyHolder.key) {
                    Job collectJob = (Job) collectInput;
                    Job emissionJob = (Job) reducerInput;
                    // Walks up through scoped coroutines until the collecting job or a non-scoped job is reached
                    while (true) {
                        // Running out of parents ends the walk with null, which then fails the
                        // check below unless the collector has no job either.
                        if (emissionJob == null) {
                            emissionJob = null;
                            break;
                        }
                        // Stops at the collector's job itself, or at any job that is not a scoped
                        // child, since only scoped children are walked upward.
                        if (emissionJob == collectJob || !(emissionJob instanceof ChildCoroutine)) {
                            break;
                        }
                        // A scoped child with no registered parent info also ends the walk with
                        // null.
                        ProbeInfo probeInfo = (ProbeInfo) ProbeRegistry.parents.get((ChildCoroutine) emissionJob);
                        if (probeInfo != null) {
                            emissionJob = probeInfo.getParent();
                            continue;
                        }
                        emissionJob = null;
                    }
                    // Any other ancestor means the value was emitted from a different coroutine,
                    // so emission is refused with an explanatory exception.
                    if (emissionJob != collectJob) {
                        throw new IllegalStateException(("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of " + emissionJob + ", expected child of " + collectJob + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'").toString());
                    }
                    // When both jobs are null the check passes but nothing is counted.
                    if (collectJob != null) {
                        count++;
                    }
                } else if (reducerInput == collectInput) {
                    // Non-job elements count only when the collector holds the identical instance,
                    // not just an equal one.
                    count++;
                } else {
                    // A mismatch sets the minimum int, so with fewer than 2^31 later elements the
                    // running total stays negative and any mismatch shows in the result.
                    count = Integer.MIN_VALUE;
                }
                return Integer.valueOf(count);
            }
            case 19: {
                String peerHex = (String) obj;
                byte[] encodedMessage = (byte[]) obj2;
                Intrinsics.checkNotNullParameter(peerHex, "peerHex");
                Intrinsics.checkNotNullParameter(encodedMessage, "encodedMessage");
                // Forwards the peer id and encoded bytes with a null third argument and returns
                // whatever the transfer service returns, unchanged.
                return ((FileTransferService) this.target).receiveFileMessage(peerHex, encodedMessage, null);
            }
            default: {
                // Reached for every lambdaId other than 0 to 19, so any unexpected id ends up
                // calling the peer filter.
                LanPeerManager lanPeerManager = (LanPeerManager) this.target;
                String candidatePeer = (String) obj;
                String otherPeer = (String) obj2;
                Intrinsics.checkNotNullParameter(candidatePeer, "candidatePeer");
                // Only the candidate peer is null-checked; the other peer is passed to the filter
                // as given, possibly null.
                Boolean accepted = (Boolean) lanPeerManager.peerFilter.invoke(candidatePeer, otherPeer);
                // Unboxing makes a null result from the filter throw NullPointerException here
                // instead of returning null to the caller.
                accepted.booleanValue();
                return accepted;
            }
        }
    }
}
