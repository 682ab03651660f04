/*
 * Draws one transfer card as a column node. The column holds a header row, an optional caption,
 * view-once and batch lines, a progress bar, a status row, and the chunk, reason, throughput,
 * title, note and attachment lines. The card must be a DirectCard, whose summary is an
 * IncomingTransferSummary, or a GroupCard with an OutgoingTransferSummary; anything else throws
 * ExhaustiveBranchException at the first type dispatch. The live lines map the TransferLiveMetrics
 * channel and reason ordinals to string resources. Every optional block opens a group on both
 * branches, and the three nodes close with endGroup(true) in reverse order, keeping the group
 * structure identical across passes.
 */
package app.renbero.ui;

import android.content.Context;
import android.text.format.Formatter;

import androidx.compose.foundation.layout.LayoutWeightElement;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import app.renbero.chat.ComposeSlotLambda;
import app.renbero.chat.TransferChannels;
import app.renbero.checks.Checks;
import app.renbero.core.Pair;
import app.renbero.core.Unit;
import app.renbero.errors.ExhaustiveBranchException;
import app.renbero.file.FileTransferChannel;
import app.renbero.flow.FlowRowHost;
import app.renbero.functions.ContentFunction3;
import app.renbero.functions.Function0;
import app.renbero.functions.Function1;
import app.renbero.internal.DigestMixer;
import app.renbero.internal.StringResources;
import app.renbero.lambdas.ComposableLambdas;
import app.renbero.lang.Intrinsics;
import app.renbero.layout.Arrangements;
import app.renbero.layout.ColumnMeasurePolicy;
import app.renbero.layout.ColumnPolicies;
import app.renbero.layout.ColumnScope;
import app.renbero.layout.HorizontalArrangement;
import app.renbero.layout.RowMeasurePolicy;
import app.renbero.layout.RowPolicies;
import app.renbero.material.AppText;
import app.renbero.material.IconButtonHost;
import app.renbero.material.ProgressBarHost;
import app.renbero.modifier.Alignments;
import app.renbero.modifier.ComposedModifiers;
import app.renbero.modifier.Modifier;
import app.renbero.modifier.ModifierCompanion;
import app.renbero.modifier.VerticalAlignment;
import app.renbero.node.ComposeUiNode;
import app.renbero.node.ComposeUiNodes;
import app.renbero.node.NodeConstructor;
import app.renbero.node.NodeSetter;
import app.renbero.regex.ScreenLambda;
import app.renbero.regex.StringUtils;
import app.renbero.shared.file.TransferLiveActivity;
import app.renbero.style.TextStyle;
import app.renbero.text.StringBuilders;
import media.TranscriptDocument;
import app.renbero.transfer.IncomingTransferSummary;
import app.renbero.transfer.OutgoingTransferSummary;
import app.renbero.transfer.TransferLiveMetrics;
import app.renbero.trust.ComposerCompanion;
import app.renbero.trust.ComposerUtils;
import app.renbero.trust.CompositionLocalMap;
import app.renbero.trust.EmptyMarker;
import app.renbero.trust.UiComposer;

/**
 * Card content for a single file transfer: header row, caption and batch info, progress bar,
 * and the live channel, status and throughput lines.
 */
public final class TransferCard implements ContentFunction3 {
    /**
     * Either a DirectCard or a GroupCard. invoke reads the caption, view-once flag, batch fields
     * and completion state from its summary.
     */
    public final ChatCard info;
    public final float progress;
    /**
     * Supplies the channel, reason, activity, confirmed bytes, last-confirmed age, ETA and
     * adaptive window for the live lines.
     */
    public final TransferLiveMetrics transfer;
    public final String title;
    /**
     * Drawn below the title when non-null. It is also compared with a string resource to set the
     * boolean passed to the header button.
     */
    public final String note;
    public final TranscriptDocument attachment;
    public final DmFileActionState status;
    public final Function1 onAction;
    public final String subtitle;
    /**
     * When true, the transfer action button in the status row is never shown.
     */
    public final boolean isMine;

    public TransferCard(ChatCard info, float progress, TransferLiveMetrics transfer, String title, String note,
            TranscriptDocument attachment, DmFileActionState status, Function1 onAction, String subtitle,
            boolean isMine) {
        this.info = info;
        this.progress = progress;
        this.transfer = transfer;
        this.title = title;
        this.note = note;
        this.attachment = attachment;
        this.status = status;
        this.onAction = onAction;
        this.subtitle = subtitle;
        this.isMine = isMine;
    }

    @Override
    public final Object invoke(Object $this$Card, Object composerObj, Object dirtyObj) {
        ColumnScope scope = (ColumnScope) $this$Card;
        UiComposer $composer = (UiComposer) composerObj;
        int $dirty = (Integer) dirtyObj;
        Intrinsics.checkNotNullParameter(scope, "$this$Card");
        // Composes only when shouldExecute agrees. A dirty value whose 0x11 bits equal exactly 16
        // passes false as the second argument, and a false result takes the skip branch at the
        // end.
        if ($composer.shouldExecute($dirty & 1, ($dirty & 0x11) != 16)) {
            ModifierCompanion companion = ModifierCompanion.INSTANCE;
            Modifier paddedModifier = androidx.compose.foundation.layout.a_2.h(companion, 12);
            ColumnMeasurePolicy columnPolicy = ColumnPolicies.columnMeasurePolicy(Arrangements.spacedBy(6),
                    Alignments.start, $composer, 6);
            int columnKeyHash = $composer.compoundKeyHash;
            CompositionLocalMap columnLocals = $composer.currentCompositionLocalMap();
            Modifier columnModifier = ComposedModifiers.materialize($composer, paddedModifier);
            ComposeUiNode.Companion.getClass();
            NodeConstructor constructor = ComposeUiNodes.constructor;
            // Opens the outer column node. A new node is created while inserting; otherwise the
            // existing node is reused. Its measure policy, locals, key hash and modifier are then
            // set, and the last endGroup(true) closes it.
            $composer.startReusableNode();
            if ($composer.inserting) {
                $composer.createNode(constructor);
            } else {
                $composer.useNode();
            }
            NodeSetter setMeasurePolicy = ComposeUiNodes.setMeasurePolicy;
            ComposerUtils.set($composer, setMeasurePolicy, columnPolicy);
            NodeSetter setCompositionLocalMap = ComposeUiNodes.setCompositionLocalMap;
            ComposerUtils.set($composer, setCompositionLocalMap, columnLocals);
            NodeSetter setCompositeKeyHash = ComposeUiNodes.setCompositeKeyHash;
            // The key hash is written only on insert, or when the remembered value no longer
            // equals the current compoundKeyHash.
            if ($composer.inserting || !Intrinsics.areEqual($composer.rememberedValue(), columnKeyHash)) {
                com.google.crypto.tink.shaded.protobuf.a_2.s(columnKeyHash, $composer, columnKeyHash, setCompositeKeyHash);
            }
            NodeSetter setModifier = ComposeUiNodes.setModifier;
            ComposerUtils.set($composer, setModifier, columnModifier);
            VerticalAlignment centerVertically = Alignments.centerVertically;
            HorizontalArrangement start = Arrangements.start;
            RowMeasurePolicy headerPolicy = RowPolicies.rowMeasurePolicy(start, centerVertically, $composer, 48);
            int headerKeyHash = $composer.compoundKeyHash;
            CompositionLocalMap headerLocals = $composer.currentCompositionLocalMap();
            Modifier headerModifier = ComposedModifiers.materialize($composer, companion);
            // Opens the header row node, which the endGroup(true) after the action-button block
            // closes.
            $composer.startReusableNode();
            if ($composer.inserting) {
                $composer.createNode(constructor);
            } else {
                $composer.useNode();
            }
            ComposerUtils.set($composer, setMeasurePolicy, headerPolicy);
            ComposerUtils.set($composer, setCompositionLocalMap, headerLocals);
            if ($composer.inserting || !Intrinsics.areEqual($composer.rememberedValue(), headerKeyHash)) {
                com.google.crypto.tink.shaded.protobuf.a_2.s(headerKeyHash, $composer, headerKeyHash, setCompositeKeyHash);
            }
            ComposerUtils.set($composer, setModifier, headerModifier);
            ChatCard card = info;
            String label = card.getLabel();
            // A weight must be greater than zero. With the constant 1.0 the check passes, and the
            // label gets weight 1 with fill set to true.
            if (!(1.0F > 0.0)) {
                Checks.throwIllegalArgument("invalid weight; must be greater than zero");
            }
            AppText.render(label, new LayoutWeightElement(1.0F, true), 0L, 0L, null, null, 0L, null, 0L, 2, false, 1, 0,
                    IconButtonHost.typography($composer).titleStyle, $composer, 0, 3120, 55292);
            DmFileActionState actionState = status;
            EmptyMarker empty = ComposerCompanion.Empty;
            boolean showAction = actionState.showActionButton;
            String note = this.note;
            TranscriptDocument attachment = this.attachment;
            Function1 onAction = this.onAction;
            // Both branches open a group with its own key and share the endGroup below. Toggling
            // showActionButton therefore swaps groups instead of shifting later slots.
            if (showAction) {
                $composer.startGroup(-750971282);
                boolean actionChanged = $composer.changed(onAction);
                Object actionHandler = $composer.rememberedValue();
                // PickMediaAction with 3 is rebuilt only when onAction changed or the slot is
                // still empty.
                if (actionChanged || actionHandler == empty) {
                    actionHandler = new PickMediaAction(onAction, 3);
                    $composer.updateRememberedValue(actionHandler);
                }
                // The boolean argument is false exactly when note equals the text of that string
                // resource. It is true otherwise, including when note is null.
                IconButtonHost.iconButton((Function0) actionHandler, null,
                        !Intrinsics.areEqual(note, StringResources.stringResource(2131821665, $composer)), null, null, null,
                        ComposableLambdas.composableLambda(-1586373183, new ComposeSlotLambda(attachment, 11), $composer),
                        $composer, 805306368, 506);
            } else {
                $composer.startGroup(-775545447);
            }
            // Closes whichever action group was opened. The endGroup(true) after it closes the
            // header row node.
            $composer.endGroup(false);
            $composer.endGroup(true);
            // Computed once and reused by every later dispatch on the card type.
            boolean isDirect = card instanceof DirectCard;
            String caption;
            if (isDirect) {
                caption = ((DirectCard) card).summary.caption;
            } else {
                // Only a GroupCard may get past this check. Any other ChatCard subtype stops
                // composition with ExhaustiveBranchException.
                if (!(card instanceof GroupCard)) {
                    throw new ExhaustiveBranchException(0);
                }
                caption = ((GroupCard) card).summary.caption;
            }
            // A blank caption draws nothing but still opens and closes an empty group. Key
            // 1232428989 is the empty-group key shared by several optional blocks.
            if (!StringUtils.isBlank(caption)) {
                $composer.startGroup(1257817307);
                AppText.render(caption, null, 0L, 0L, null, null, 0L, null, 0L, 2, false, 4, 0,
                        IconButtonHost.typography($composer).bodyStyle, $composer, 0, 3120, 55294);
                $composer.endGroup(false);
            } else {
                $composer.startGroup(1232428989);
                $composer.endGroup(false);
            }
            boolean viewOnce;
            if (isDirect) {
                viewOnce = ((DirectCard) card).summary.viewOnce;
            } else {
                if (!(card instanceof GroupCard)) {
                    throw new ExhaustiveBranchException(0);
                }
                viewOnce = ((GroupCard) card).summary.viewOnce;
            }
            // Prefixes the string resource with a fixed symbol and a space, and draws the result
            // in the accent colour.
            if (viewOnce) {
                $composer.startGroup(1258216091);
                String viewOnceText = StringBuilders.concat("\u2460 ", StringResources.stringResource(2131820602, $composer));
                TextStyle captionStyle = IconButtonHost.typography($composer).captionStyle;
                AppText.render(viewOnceText, null, IconButtonHost.colors($composer).accent, 0L, null, null, 0L, null, 0L, 0,
                        false, 0, 0, captionStyle, $composer, 0, 0, 65530);
                $composer.endGroup(false);
            } else {
                $composer.startGroup(1232428989);
                $composer.endGroup(false);
            }
            Pair batchPosition;
            if (isDirect) {
                IncomingTransferSummary summary = ((DirectCard) card).summary;
                if (summary.batchIdHex != null) {
                    // batchIndex is zero-based and shown one-based. For example, index 0 in a
                    // batch of 3 becomes the pair (1, 3). With a null batchIdHex, no batch line is
                    // drawn.
                    Integer index = summary.batchIndex + 1;
                    Integer count = summary.batchCount;
                    batchPosition = new Pair(index, count);
                } else {
                    batchPosition = null;
                }
            } else {
                if (!(card instanceof GroupCard)) {
                    throw new ExhaustiveBranchException(0);
                }
                OutgoingTransferSummary summary = ((GroupCard) card).summary;
                if (summary.batchIdHex != null) {
                    Integer index = summary.batchIndex + 1;
                    Integer count = summary.batchCount;
                    batchPosition = new Pair(index, count);
                } else {
                    batchPosition = null;
                }
            }
            // The two keys differ by one, and the single endGroup after the if/else closes
            // whichever one was opened.
            if (batchPosition == null) {
                $composer.startGroup(1258882962);
            } else {
                $composer.startGroup(1258882963);
                Object[] batchArgs = new Object[2];
                int index = ((Number) batchPosition.first).intValue();
                int count = ((Number) batchPosition.second).intValue();
                batchArgs[0] = index;
                batchArgs[1] = count;
                // Formats the one-based index and then the count into the batch string resource.
                String batchText = StringResources.formatString(2131820576, batchArgs, $composer);
                TextStyle captionStyle = IconButtonHost.typography($composer).captionStyle;
                AppText.render(batchText, null, IconButtonHost.colors($composer).muted, 0L, null, null, 0L, null, 0L, 0,
                        false, 0, 0, captionStyle, $composer, 0, 0, 65530);
            }
            $composer.endGroup(false);
            float progress = this.progress;
            // The provider is a remembered lambda that returns the captured progress. A changed
            // float builds a new one: a lambda returning 0.4 stays until progress becomes 0.5, and
            // then a lambda returning 0.5 replaces it.
            boolean progressChanged = $composer.changedFloat(progress);
            Object progressProvider = $composer.rememberedValue();
            if (progressChanged || progressProvider == empty) {
                progressProvider = (Function0) () -> Float.valueOf(progress);
                $composer.updateRememberedValue(progressProvider);
            }
            ProgressBarHost.render((Function0) progressProvider, androidx.compose.foundation.layout.c_2.d(companion, 1.0F),
                    0L, 0L, 0, 0.0F, null, $composer, 48);
            // Opens the status row node, which the endGroup(true) after the transfer-action block
            // closes.
            RowMeasurePolicy statusPolicy = RowPolicies.rowMeasurePolicy(start, centerVertically, $composer, 48);
            int statusKeyHash = $composer.compoundKeyHash;
            CompositionLocalMap statusLocals = $composer.currentCompositionLocalMap();
            Modifier statusModifier = ComposedModifiers.materialize($composer, companion);
            $composer.startReusableNode();
            if ($composer.inserting) {
                $composer.createNode(constructor);
            } else {
                $composer.useNode();
            }
            ComposerUtils.set($composer, setMeasurePolicy, statusPolicy);
            ComposerUtils.set($composer, setCompositionLocalMap, statusLocals);
            if ($composer.inserting || !Intrinsics.areEqual($composer.rememberedValue(), statusKeyHash)) {
                com.google.crypto.tink.shaded.protobuf.a_2.s(statusKeyHash, $composer, statusKeyHash, setCompositeKeyHash);
            }
            ComposerUtils.set($composer, setModifier, statusModifier);
            if (!(1.0F > 0.0)) {
                Checks.throwIllegalArgument("invalid weight; must be greater than zero");
            }
            LayoutWeightElement element = new LayoutWeightElement(1.0F, true);
            TextStyle labelStyle = IconButtonHost.typography($composer).labelStyle;
            long mutedColor = IconButtonHost.colors($composer).muted;
            // The subtitle takes the row's remaining width through weight 1.0, leaving room for
            // the optional button after it.
            AppText.render(subtitle, element, mutedColor, 0L, null, null, 0L, null, 0L, 2, false, 1, 0, labelStyle, $composer,
                    0, 3120, 55288);
            boolean completed;
            if (isDirect) {
                completed = ((DirectCard) card).summary.isCompleted();
            } else {
                if (!(card instanceof GroupCard)) {
                    throw new ExhaustiveBranchException(0);
                }
                completed = ((GroupCard) card).summary.isCompleted();
            }
            TransferLiveMetrics metrics = this.transfer;
            FileTransferChannel channel = metrics.channel;
            // The transfer action appears only when all of these hold: the summary is not
            // completed, isMine is false, and the channel is in TransferChannels.bulkFileChannels.
            if (!completed && !isMine && TransferChannels.bulkFileChannels.contains(channel)) {
                $composer.startGroup(-495829351);
                boolean actionChanged = $composer.changed(onAction);
                Object transferHandler = $composer.rememberedValue();
                if (actionChanged || transferHandler == empty) {
                    // Follows the same rebuild rule as the header button, but uses PickMediaAction
                    // with 4.
                    transferHandler = new PickMediaAction(onAction, 4);
                    $composer.updateRememberedValue(transferHandler);
                }
                IconButtonHost.iconButton((Function0) transferHandler, null, false, null, null, null,
                        ComposableSingletons.transferActionIcon, $composer, 805306368, 510);
            } else {
                $composer.startGroup(-523851646);
            }
            $composer.endGroup(false);
            $composer.endGroup(true);
            IncomingTransferSummary incoming;
            // The assignment inside the condition runs only for a DirectCard, so group cards never
            // show the chunk line. The line formats chunkCount first, then storedChunks.
            if (isDirect && !(incoming = ((DirectCard) card).summary).isCompleted()) {
                $composer.startGroup(1260927010);
                String chunksText = StringResources.formatString(2131821102,
                        new Object[]{incoming.chunkCount, incoming.storedChunks}, $composer);
                TextStyle captionStyle = IconButtonHost.typography($composer).captionStyle;
                AppText.render(chunksText, null, IconButtonHost.colors($composer).muted, 0L, null, null, 0L, null, 0L, 0,
                        false, 0, 0, captionStyle, $composer, 0, 0, 65530);
            } else {
                $composer.startGroup(1232428989);
            }
            $composer.endGroup(false);
            int channelLabelId;
            // The labels follow the declaration order of the FileTransferChannel constants,
            // ordinals 0 to 5. Reordering or inserting a constant changes which label is shown,
            // and any ordinal above 5 throws.
            switch (metrics.channel.ordinal()) {
                case 0:
                    channelLabelId = 2131821683;
                    break;
                case 1:
                    channelLabelId = 2131821684;
                    break;
                case 2:
                    channelLabelId = 2131821686;
                    break;
                case 3:
                    channelLabelId = 2131821682;
                    break;
                case 4:
                    channelLabelId = 2131821681;
                    break;
                case 5:
                    channelLabelId = 2131821685;
                    break;
                default:
                    throw new ExhaustiveBranchException(0);
            }
            String channelLabel = StringResources.stringResource(channelLabelId, $composer);
            // Integer division truncates: a last confirmation 2999 ms ago gives 2 seconds. Only
            // reasons 4 and 5 use this value.
            long ageSeconds = metrics.lastConfirmedAgeMs / 1000;
            String reasonText;
            // Reasons 4 and 5 format ageSeconds inside their own groups. The other reasons get
            // their text from DigestMixer.mix with a group key and a resource id. An ordinal above
            // 8 opens and closes an empty group before throwing.
            switch (metrics.reason.ordinal()) {
                case 0:
                    reasonText = DigestMixer.mix($composer, -790570794, 2131821671, $composer, false);
                    break;
                case 1:
                    reasonText = DigestMixer.mix($composer, -790567527, 2131821674, $composer, false);
                    break;
                case 2:
                    reasonText = DigestMixer.mix($composer, -790563838, 2131821678, $composer, false);
                    break;
                case 3:
                    reasonText = DigestMixer.mix($composer, -790560067, 2131821679, $composer, false);
                    break;
                case 4:
                    $composer.startGroup(-790556199);
                    reasonText = StringResources.formatString(2131821675, new Object[]{ageSeconds}, $composer);
                    $composer.endGroup(false);
                    break;
                case 5:
                    $composer.startGroup(-790549386);
                    reasonText = StringResources.formatString(2131821676, new Object[]{ageSeconds}, $composer);
                    $composer.endGroup(false);
                    break;
                case 6:
                    reasonText = DigestMixer.mix($composer, -790543077, 2131821673, $composer, false);
                    break;
                case 7:
                    reasonText = DigestMixer.mix($composer, -790539655, 2131821672, $composer, false);
                    break;
                case 8:
                    reasonText = DigestMixer.mix($composer, -790536328, 2131821677, $composer, false);
                    break;
                default:
                    $composer.startGroup(-790571805);
                    $composer.endGroup(false);
                    throw new ExhaustiveBranchException(0);
            }
            TextStyle statusStyle = IconButtonHost.typography($composer).statusStyle;
            TransferLiveActivity stalled = TransferLiveActivity.STALLED;
            long reasonColor;
            // A STALLED activity draws the reason in the warning colour and any other activity in
            // the accent colour; each colour is read inside its own group.
            if (metrics.activity == stalled) {
                $composer.startGroup(1263447310);
                reasonColor = IconButtonHost.colors($composer).warning;
                $composer.endGroup(false);
            } else {
                $composer.startGroup(1263531692);
                reasonColor = IconButtonHost.colors($composer).accent;
                $composer.endGroup(false);
            }
            AppText.render(reasonText, null, reasonColor, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, statusStyle,
                    $composer, 0, 0, 65530);
            // The consumed composition local is cast to Context because
            // Formatter.formatShortFileSize needs one to turn confirmedBytes into a short size
            // string.
            Context context = (Context) $composer.consume(AndroidCompositionLocals_androidKt.b);
            long confirmedBytes = metrics.confirmedBytes;
            String sizeText = Formatter.formatShortFileSize(context, confirmedBytes);
            int adaptiveWindow = metrics.adaptiveWindow;
            Long etaSeconds;
            String throughputText;
            // The ETA form needs both confirmed bytes and a non-null etaSeconds. With
            // confirmedBytes 0, the shorter form with only the channel label and window is used,
            // and etaSeconds is not even read.
            if (confirmedBytes > 0L && (etaSeconds = metrics.etaSeconds) != null) {
                $composer.startGroup(1263913860);
                Intrinsics.checkNotNull(sizeText);
                throughputText = StringResources.formatString(2131821729,
                        new Object[]{channelLabel, sizeText, etaSeconds, adaptiveWindow}, $composer);
                $composer.endGroup(false);
            } else {
                $composer.startGroup(1264224449);
                throughputText = StringResources.formatString(2131821730, new Object[]{channelLabel, adaptiveWindow}, $composer);
                $composer.endGroup(false);
            }
            TextStyle captionStyle = IconButtonHost.typography($composer).captionStyle;
            AppText.render(throughputText, null, IconButtonHost.colors($composer).muted, 0L, null, null, 0L, null, 0L, 0,
                    false, 0, 0, captionStyle, $composer, 0, 0, 65530);
            // The title is always drawn, in the default colour with the caption style.
            AppText.render(title, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0,
                    IconButtonHost.typography($composer).captionStyle, $composer, 0, 0, 65534);
            if (note == null) {
                $composer.startGroup(1264673545);
                $composer.endGroup(false);
            } else {
                $composer.startGroup(1264673546);
                TextStyle noteStyle = IconButtonHost.typography($composer).labelStyle;
                AppText.render(note, null, IconButtonHost.colors($composer).muted, 0L, null, null, 0L, null, 0L, 0, false,
                        0, 0, noteStyle, $composer, 0, 0, 65530);
                $composer.endGroup(false);
            }
            // With an attachment, a heading follows, then a flow row built from ScreenLambda over
            // the attachment. The endGroup after the if/else closes either branch, and the final
            // endGroup(true) closes the outer column node.
            if (attachment == null) {
                $composer.startGroup(1264955831);
            } else {
                $composer.startGroup(1264955832);
                String attachmentTitle = StringResources.stringResource(2131821646, $composer);
                TextStyle attachmentStyle = IconButtonHost.typography($composer).statusStyle;
                AppText.render(attachmentTitle, null, IconButtonHost.colors($composer).accent, 0L, null, null, 0L, null, 0L,
                        0, false, 0, 0, attachmentStyle, $composer, 0, 0, 65530);
                FlowRowHost.render(null,
                        ComposableLambdas.composableLambda(1891668316, new ScreenLambda(attachment, 10), $composer),
                        $composer, 48);
            }
            $composer.endGroup(false);
            $composer.endGroup(true);
        } else {
            // Skipping emits nothing on this pass and leaves the card composed earlier in place.
            $composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
