/*
 * Draws one transfer card for a ChatCard, which must be a DmCard or a ChannelCard. It scans
 * `items` in order for the first TranscriptDocument whose file id and SHA-256 equal the card's
 * hex-encoded transfer fields; with no match the document passed on is null. It looks up a label
 * by the card's key and builds a CardActionHandler from the stored collaborators and the card.
 * That handler is kept in the composer's remembered slot and is rebuilt only when a checked input
 * changes. It then hands the card, document, label, `compact` flag and handler to
 * `AccountScreenKt.TransferCard`.
 */
package app.renbero.ui;

import dialogs.DialogHostState;
import media.TranscriptDocument;
import errors.NoBranchMatchedException;
import filetransfer.FileId;
import functions.ContentFunction3;
import functions.Function0;
import functions.Function1;
import app.renbero.internal.ResultUtils;
import intrinsics.Intrinsics;
import app.renbero.trust.Composer;
import app.renbero.trust.ComposerCompanion;
import app.renbero.trust.MutableState;
import snapshots.ItemList;
import snapshots.LabelMap;
import snapshots.ListCursor;
import app.renbero.speech.LocalSpeechEngine;
import stdlib.Failure;
import stdlib.Unit;
import app.renbero.transfer.FileTransferService;

import android.content.Context;

import app.renbero.protocol.HexKt;

import java.util.Arrays;
import java.util.ListIterator;

/**
 * Binds file-transfer cards to their matching transfer records.
 */
public final class TrustCardRenderer implements ContentFunction3 {

    /**
     * Searched front to back, and the first matching record wins.
     */
    public final ItemList items;
    /**
     * Looked up by `card.getKey()`. A missing key gives a null label.
     */
    public final LabelMap labelMap;
    public final boolean compact;
    public final Function0 onAuthorize;
    public final Function0 onSync;
    public final Function1 onStatePersist;
    public final Context context;
    public final FileTransferService peers;
    public final DialogHostState keyStore;
    public final LocalSpeechEngine trustStore;
    public final DialogHostState contactStore;
    public final Function1 onTrustChange;
    /**
     * These four states are passed into the handler but are not part of the change check, so
     * replacing one of them alone does not rebuild a remembered handler.
     */
    public final MutableState labelState;
    public final MutableState draftState;
    public final MutableState editState;
    public final MutableState sortState;

    public TrustCardRenderer(
            ItemList items,
            LabelMap labelMap,
            boolean compact,
            Function0 onAuthorize,
            Function0 onSync,
            Function1 onStatePersist,
            Context context,
            FileTransferService peers,
            DialogHostState keyStore,
            LocalSpeechEngine trustStore,
            DialogHostState contactStore,
            Function1 onTrustChange,
            MutableState labelState,
            MutableState draftState,
            MutableState editState,
            MutableState sortState
    ) {
        this.items = items;
        this.labelMap = labelMap;
        this.compact = compact;
        this.onAuthorize = onAuthorize;
        this.onSync = onSync;
        this.onStatePersist = onStatePersist;
        this.context = context;
        this.peers = peers;
        this.keyStore = keyStore;
        this.trustStore = trustStore;
        this.contactStore = contactStore;
        this.onTrustChange = onTrustChange;
        this.labelState = labelState;
        this.draftState = draftState;
        this.editState = editState;
        this.sortState = sortState;
    }

    @Override
    public final Object invoke(Object card, Object composer0, Object changed) {
        ChatCard card2 = (ChatCard) card;
        Composer composer = (Composer) composer0;
        int changedFlags = (Integer) changed;
        Intrinsics.checkNotNullParameter(card2, "card");
        // If bits 1 and 2 of the flags are both clear, the card's state is unknown and the
        // composer is asked. Bit 3 picks `changedInstance` over `changed`, and the answer sets 4
        // for changed or 2 for unchanged. For flags 0 with a changed card, the result is 0 | 4 =
        // 4.
        int changedctor = ((changedFlags & 6) == 0 ? changedFlags | (((changedFlags & 8) == 0 ? composer.changed(card2) : composer.changedInstance(card2)) ? 4 : 2) : changedFlags);
        // Mask 19 covers bits 0, 1 and 4. The body is skipped when the composer declines after
        // those bits equal 18.
        if (composer.shouldExecute(changedctor & 1, (changedctor & 19) != 18)) {
            ListIterator it = items.listIterator();
            Object next;
            // `next` ends as null when the iterator runs out without a match, which is what
            // `transferDoc` becomes.
            Object matches;
            // Finds the first record whose file id and SHA-256 match the card.
            do {
                ListCursor listCursor = (ListCursor) it;
                if (!listCursor.hasNext()) {
                    next = null;
                    break;
                }
                next = listCursor.next();
                TranscriptDocument candidate = (TranscriptDocument) next;
                // DmCard supplies `hashHex` and ChannelCard supplies `sha256Hex`. Any other
                // ChatCard subtype throws NoBranchMatchedException.
                boolean isDmCard = card2 instanceof DmCard;
                String fileIdHex;
                if (isDmCard) {
                    fileIdHex = ((DmCard) card2).transfer.fileIdHex;
                } else {
                    if (!(card2 instanceof ChannelCard)) {
                        throw new NoBranchMatchedException(0);
                    }
                    fileIdHex = ((ChannelCard) card2).transfer.fileIdHex;
                }
                String sha256Hex;
                if (isDmCard) {
                    sha256Hex = ((DmCard) card2).transfer.hashHex;
                } else {
                    if (!(card2 instanceof ChannelCard)) {
                        throw new NoBranchMatchedException(0);
                    }
                    sha256Hex = ((ChannelCard) card2).transfer.sha256Hex;
                }
                // A hex parse or FileId construction error is caught and stored as a Failure,
                // which is then treated as false, so the scan moves on to the next record instead
                // of aborting.
                try {
                    byte[] fileIdBytes = HexKt.hexToBytes(fileIdHex);
                    FileId fileId = new FileId(fileIdBytes);
                    byte[] sha256 = HexKt.hexToBytes(sha256Hex);
                    Intrinsics.checkNotNullParameter(sha256, "sha256");
                    // The decoded hash must be exactly 32 bytes before the file id and hash bytes
                    // are compared. Because `&&` short-circuits, other lengths never reach
                    // `equals`.
                    matches = sha256.length == 32 && candidate.fileId.equals(fileId) && Arrays.equals(candidate.sha256, sha256);
                } catch (Throwable e) {
                    matches = ResultUtils.createFailure(e);
                }
                Boolean fallback = Boolean.FALSE;
                if (matches instanceof Failure) {
                    matches = fallback;
                }
            } while (!(Boolean) matches);
            TranscriptDocument transferDoc = (TranscriptDocument) next;
            String key = card2.getKey();
            LabelMap labelMap = this.labelMap;
            String label = (String) labelMap.get(key);
            Function0 onAuthorize = this.onAuthorize;
            boolean invalid = composer.changed(onAuthorize);
            Function0 onSync = this.onSync;
            invalid |= composer.changed(onSync);
            Function1 onStatePersist = this.onStatePersist;
            invalid |= composer.changed(onStatePersist);
            Context context = this.context;
            invalid |= composer.changedInstance(context);
            // Keeps bits 1 to 3 of the computed flags. A value of 4 means the card changed, and
            // the same bits are forwarded to TransferCard.
            int cardFlags = changedctor & 0xe;
            // The card counts as changed when its bits equal 4, or when bit 3 is set and
            // `changedInstance` reports a new instance, since `&&` binds before `||`.
            invalid |= (cardFlags == 4 || (changedctor & 8) != 0 && composer.changedInstance(card2));
            FileTransferService peers = this.peers;
            invalid |= composer.changedInstance(peers);
            DialogHostState keyStore = this.keyStore;
            invalid |= composer.changedInstance(keyStore);
            LocalSpeechEngine trustStore = this.trustStore;
            invalid |= composer.changedInstance(trustStore);
            DialogHostState contactStore = this.contactStore;
            invalid |= composer.changedInstance(contactStore);
            Function1 onTrustChange = this.onTrustChange;
            invalid |= composer.changed(onTrustChange);
            // The remembered slot is read only after every change check has run, so the checks and
            // the slot stay in the same order on each pass.
            Object handler = composer.rememberedValue();
            // The handler is rebuilt when any checked input changed or nothing is remembered yet.
            // Otherwise the earlier handler instance is reused.
            if (invalid || handler == ComposerCompanion.Empty) {
                handler = new CardActionHandler(onAuthorize, onSync, onStatePersist, context, card2, peers, keyStore, trustStore, contactStore, labelMap, onTrustChange, labelState, draftState, editState, sortState);
                composer.updateRememberedValue(handler);
            }
            Function1 onAction = (Function1) handler;
            // `transferDoc` may be null and `label` may be null here.
            AccountScreenKt.TransferCard(card2, transferDoc, label, compact, onAction, composer, cardFlags);
        } else {
            // Skipping leaves the previously drawn card in place.
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
