/*
 * Persists file-transfer records as pipe-joined strings in a SecureStringMap opened through
 * ArchiveStore, under two key spaces: plainKey entries written by saveIncoming and circleKey
 * entries written by saveOutgoing. Every read goes through parseEntry, which accepts several field
 * layouts and yields a GetRouteContinuation or an AwaitSdpTimeoutContinuation wrapping the stored
 * transfer. The update methods read a record, pass its DurableTransferState through
 * TransferStateMachine.transition and write it back through the matching save method. Removing a
 * CANCELLED record leaves a cancelled-v1 marker, and both save methods consult isCancelled so a
 * non-cancelled state cannot be written for a cancelled file ID of the same peer.
 */
package app.renbero.transfer;

import filetransfer.FileId;
import filetransfer.FileOffer;
import filetransfer.FileRef;
import filetransfer.DurableTransferState;
import filetransfer.TransferStateMachine;

import app.galrabex.FileMessageCodec;
import app.galrabex.MediaBlobCodec;

import app.renbero.internal.Encoding;

import app.renbero.dedup.SecureStringMap;

import media.MediaAttachmentDescriptor;
import storage.ArchiveStore;
import textutil.StringBuilders;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.util.Base64;

import app.renbero.RenbeRoApp;
import app.renbero.shared.file.TransferFailure;
import app.renbero.shared.file.TransferLifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class TransferStateStore {
    /**
     * Both patterns gate hex identifiers: peerIdPattern.b must accept every peer ID saved or
     * parsed, and circleIdPattern.b every circle ID and logical file ID; a rejection makes the
     * save methods throw and parseEntry return null.
     */
    public static final Q6.k_2 peerIdPattern =
            new Q6.k_2("");
    public static final Q6.k_2 circleIdPattern =
            new Q6.k_2("");

    /**
     * One backing map holds both key spaces and the cancellation markers; the constructor, the
     * list methods and isCancelled read all of it.
     */
    public final SecureStringMap store;

    public TransferStateStore(RenbeRoApp app, String name) {
        ArchiveStore archives = SecureStringMap.archives;
        Context context = app.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(context, "getApplicationContext(...)");
        this.store = archives.open(context, name);
        // Values are collected into a list before any rewrite, so the loop below never iterates
        // the store while it writes to it.
        Iterable values = this.store.snapshotValues();
        ArrayList entries = new ArrayList();
        for (Object value : values) {
            // Values that Q6.s_2.q flags against the given literal are left out of the rewrite and
            // stay untouched.
            if (!Q6.s_2.q((String) value, "", false)) {
                entries.add(value);
            }
        }
        // Rewrites every stored transfer entry; entries that fail to re-save are skipped.
        int size = entries.size();
        for (int index = 0; index < size; index++) {
            // Re-saving writes each record back in the twelve-field durable form, because both
            // save methods always append lifecycle, failure and timestamp; values parseEntry
            // rejects come back null and are left as they are.
            AcceptAnswerContinuation continuation = parseEntry((String) entries.get(index));
            if (continuation instanceof GetRouteContinuation) {
                try {
                    StoredOutgoingTransfer transfer = ((GetRouteContinuation) continuation).transfer;
                    // The record goes back through saveIncoming with its Circle metadata, so every
                    // saveIncoming check runs again; a non-CANCELLED record whose file ID
                    // isCancelled now reports as cancelled throws here.
                    saveIncoming(
                            transfer.peerHex,
                            transfer.offer,
                            transfer.contentKey,
                            transfer.mediaDescriptor,
                            transfer.circleIdHex,
                            transfer.logicalFileIdHex,
                            transfer.circleTargetCount,
                            transfer.state);
                } catch (Throwable e) {
                    // The failure goes to P5.E7_2.a and the loop moves on, so one bad record
                    // cannot stop construction.
                    P5.E7_2.a(e);
                }
            } else if (continuation instanceof AwaitSdpTimeoutContinuation) {
                try {
                    StoredIncomingTransfer transfer = ((AwaitSdpTimeoutContinuation) continuation).transfer;
                    // This kind is re-saved through saveOutgoing, which writes empty Circle fields
                    // and a zero count.
                    saveOutgoing(
                            transfer.peerHex,
                            transfer.offer,
                            transfer.contentKey,
                            transfer.mediaDescriptor,
                            transfer.state);
                } catch (Throwable e) {
                    P5.E7_2.a(e);
                }
            }
        }
    }

    /**
     * Key mapping for records written by saveIncoming and read by getIncomingTransfer; isCancelled
     * and removeIncoming use the same mapping.
     */
    public static String plainKey(String str) {
        return StringBuilders.prefixed("", str);
    }

    /**
     * Key mapping for records written by saveOutgoing and read by getOutgoingTransfer; isCancelled
     * checks this space as well.
     */
    public static String circleKey(String str) {
        return StringBuilders.prefixed("", str);
    }

    public final StoredOutgoingTransfer getIncomingTransfer(String fileIdStorageKey) {
        Intrinsics.checkNotNullParameter(fileIdStorageKey, "fileIdStorageKey");
        String entry = this.store.get(plainKey(fileIdStorageKey));
        if (entry != null) {
            AcceptAnswerContinuation continuation = parseEntry(entry);
            if (continuation != null) {
                // Only a GetRouteContinuation yields a result; an absent key, an unparseable entry
                // or one of the other kind gives null rather than an error.
                GetRouteContinuation getRouteContinuation = continuation instanceof GetRouteContinuation
                        ? (GetRouteContinuation) continuation
                        : null;
                if (getRouteContinuation != null) {
                    return getRouteContinuation.transfer;
                }
            }
        }
        return null;
    }

    public final StoredIncomingTransfer getOutgoingTransfer(String fileIdStorageKey) {
        Intrinsics.checkNotNullParameter(fileIdStorageKey, "fileIdStorageKey");
        String entry = this.store.get(circleKey(fileIdStorageKey));
        if (entry != null) {
            AcceptAnswerContinuation continuation = parseEntry(entry);
            if (continuation != null) {
                // Mirror of getIncomingTransfer for the circleKey space: only an
                // AwaitSdpTimeoutContinuation is returned, and its content key may be null.
                AwaitSdpTimeoutContinuation awaitContinuation = continuation instanceof AwaitSdpTimeoutContinuation
                        ? (AwaitSdpTimeoutContinuation) continuation
                        : null;
                if (awaitContinuation != null) {
                    return awaitContinuation.transfer;
                }
            }
        }
        return null;
    }

    public final void saveIncoming(
            String peerIdHex,
            FileOffer offer,
            byte[] contentKey,
            MediaAttachmentDescriptor mediaDescriptor,
            String circleIdHex,
            String logicalFileIdHex,
            Integer targetCount,
            DurableTransferState state) {
        // Every check runs before the single put at the end, so any IllegalArgumentException
        // leaves the stored entry unchanged.
        Intrinsics.checkNotNullParameter(peerIdHex, "peerHex");
        Intrinsics.checkNotNullParameter(contentKey, "contentKey");
        Intrinsics.checkNotNullParameter(state, "state");
        if (!peerIdPattern.b(peerIdHex)) {
            throw new IllegalArgumentException("invalid peer id");
        }
        FileId fileId = offer.fileId;
        TransferLifecycle lifecycle = state.lifecycle;
        // A CANCELLED state is always let through so the cancellation itself can be recorded; any
        // other state is refused while isCancelled finds a live marker or a cancelled record for
        // this peer and file ID, and isCancelled can itself throw on a malformed marker.
        if (lifecycle != TransferLifecycle.CANCELLED && isCancelled(this, peerIdHex, Encoding.toHex(fileId))) {
            throw new IllegalArgumentException("cancelled file ID cannot resume");
        }
        // The content key is required here and must be exactly 32 bytes; a 16- or 33-byte key is
        // rejected.
        if (contentKey.length != 32) {
            throw new IllegalArgumentException("invalid content key");
        }
        // Circle metadata is all-or-none: circle ID, logical file ID and target count must all be
        // null or all be present, so, for example, a circle ID with a null count fails.
        if ((circleIdHex == null) != (logicalFileIdHex == null) || (circleIdHex == null) != (targetCount == null)) {
            throw new IllegalArgumentException("incomplete Circle file metadata");
        }
        Q6.k_2 circlePattern = circleIdPattern;
        if (circleIdHex != null && !circlePattern.b(circleIdHex)) {
            throw new IllegalArgumentException("invalid circle id");
        }
        if (logicalFileIdHex != null && !circlePattern.b(logicalFileIdHex)) {
            throw new IllegalArgumentException("invalid logical file id");
        }
        if (targetCount != null) {
            int count = targetCount.intValue();
            // Accepts counts from 1 to 100 inclusive: 1 and 100 pass, 0 and 101 throw; parseEntry
            // applies the same range on read.
            if (1 > count || count >= 101) {
                throw new IllegalArgumentException("invalid Circle target count");
            }
        }
        // Flag 2 is Base64.NO_WRAP, so no line breaks are inserted, and since the Base64 alphabet
        // has no pipe, encoded fields never contain the separator.
        String encodedOffer = Base64.encodeToString(FileMessageCodec.encode(offer), 2);
        String encodedKey = Base64.encodeToString(contentKey, 2);
        // The descriptor must name the same FileId as the offer; on read, parseEntry also requires
        // matching MIME types.
        if (mediaDescriptor != null && !mediaDescriptor.fileId.equals(fileId)) {
            throw new IllegalArgumentException("media file id mismatch");
        }
        String str = mediaDescriptor != null ? Base64.encodeToString(MediaBlobCodec.encode(mediaDescriptor), 2) : null;
        // Absent values become empty fields so the layout stays fixed; parseEntry reads an empty
        // media, circle or logical field back as null.
        String encodedMedia = str == null ? "" : str;
        String stateKey = plainKey(Encoding.toHex(fileId));
        String safeCircleId = circleIdHex == null ? "" : circleIdHex;
        String safeLogicalFileId = logicalFileIdHex == null ? "" : logicalFileIdHex;
        // A missing target count is written as 0, which parseEntry turns back into null because it
        // lies outside 1..100.
        int safeTargetCount = targetCount != null ? targetCount.intValue() : 0;
        String safeLifecycle = lifecycle.name();
        // After the peer, the fields are offer, key, media, circle ID, logical file ID, target
        // count, lifecycle name, failure name and timestamp, which parseEntry reads back at
        // indexes 3 through 11.
        StringBuilder sbAppend =
            StringBuilders.joinToBuilder(
                    "",
                    peerIdHex,
                    "|",
                    encodedOffer,
                    "|")
                .append(encodedKey)
                .append("|")
                .append(encodedMedia)
                .append("|")
                .append(safeCircleId)
                .append("|")
                .append(safeLogicalFileId)
                .append("|")
                .append(safeTargetCount)
                .append("|")
                .append(safeLifecycle)
                .append("|")
                .append(state.failure.name())
                .append("|");
        sbAppend.append(state.updatedAtMs);
        String payload = sbAppend.toString();
        // The put replaces whatever was under this key, including a cancelled-v1 marker when the
        // new state is CANCELLED, since the cancelled check is skipped then.
        this.store.put(stateKey, payload);
    }

    public final boolean updateOutgoingState(
            String fileIdStorageKey, TransferLifecycle lifecycle, TransferFailure failure, long updatedAtMs) {
        Intrinsics.checkNotNullParameter(fileIdStorageKey, "fileIdStorageKey");
        Intrinsics.checkNotNullParameter(failure, "failure");
        try {
            // Looks the record up in the circleKey space; a missing or unparseable entry returns
            // false without writing.
            StoredIncomingTransfer transfer = getOutgoingTransfer(fileIdStorageKey);
            if (transfer == null) {
                return false;
            }
            DurableTransferState currentState = transfer.state;
            // Math.max keeps the timestamp from moving backwards: with a stored 5000 and an update
            // at 4000, the transition is stamped 5000.
            StoredIncomingTransfer updatedTransfer =
                StoredIncomingTransfer.copy(
                        transfer,
                        null,
                        TransferStateMachine.transition(
                                currentState,
                                lifecycle,
                                Math.max(updatedAtMs, currentState.updatedAtMs),
                                failure),
                        15);
            saveOutgoing(
                    updatedTransfer.peerHex,
                    updatedTransfer.offer,
                    updatedTransfer.contentKey,
                    updatedTransfer.mediaDescriptor,
                    updatedTransfer.state);
            return true;
        } catch (Exception unused) {
            return false;
        }
    }

    public final boolean updateIncomingState(
            String fileIdStorageKey, TransferLifecycle lifecycle, TransferFailure failure, long updatedAtMs) {
        Intrinsics.checkNotNullParameter(fileIdStorageKey, "fileIdStorageKey");
        Intrinsics.checkNotNullParameter(failure, "failure");
        try {
            StoredOutgoingTransfer transfer = getIncomingTransfer(fileIdStorageKey);
            if (transfer == null) {
                return false;
            }
            DurableTransferState currentState = transfer.state;
            // Same flow as updateOutgoingState for the plainKey space; the stored circle ID,
            // logical ID and target count are passed back unchanged, so a Circle record keeps its
            // metadata.
            DurableTransferState newState =
                TransferStateMachine.transition(
                        currentState,
                        lifecycle,
                        Math.max(updatedAtMs, currentState.updatedAtMs),
                        failure);
            saveIncoming(
                    transfer.peerHex,
                    transfer.offer,
                    transfer.contentKey,
                    transfer.mediaDescriptor,
                    transfer.circleIdHex,
                    transfer.logicalFileIdHex,
                    transfer.circleTargetCount,
                    newState);
            return true;
        } catch (Exception unused) {
            return false;
        }
    }

    public final void saveOutgoing(
            String peerIdHex,
            FileOffer offer,
            byte[] contentKey,
            MediaAttachmentDescriptor mediaDescriptor,
            DurableTransferState state) {
        Intrinsics.checkNotNullParameter(peerIdHex, "peerHex");
        Intrinsics.checkNotNullParameter(offer, "offer");
        Intrinsics.checkNotNullParameter(state, "state");
        if (!peerIdPattern.b(peerIdHex)) {
            throw new IllegalArgumentException("invalid peer id");
        }
        FileId fileId = offer.fileId;
        TransferLifecycle lifecycle = state.lifecycle;
        if (lifecycle != TransferLifecycle.CANCELLED && isCancelled(this, peerIdHex, Encoding.toHex(fileId))) {
            throw new IllegalArgumentException("cancelled file ID cannot resume");
        }
        // Unlike saveIncoming, the key may be null and is then written as an empty field that
        // parseEntry reads back as null; a non-null key must still be 32 bytes.
        if (contentKey != null && contentKey.length != 32) {
            throw new IllegalArgumentException("invalid content key");
        }
        String encodedOffer = Base64.encodeToString(FileMessageCodec.encode(offer), 2);
        String encodedKey = contentKey != null ? Base64.encodeToString(contentKey, 2) : null;
        if (encodedKey == null) {
            encodedKey = "";
        }
        if (mediaDescriptor != null && !mediaDescriptor.fileId.equals(fileId)) {
            throw new IllegalArgumentException("media file id mismatch");
        }
        String encodedMediaDescriptor =
                mediaDescriptor != null ? Base64.encodeToString(
                        MediaBlobCodec.encode(mediaDescriptor), 2)
                        : null;
        String encodedMediaDescriptor2 = encodedMediaDescriptor != null ? encodedMediaDescriptor : "";
        // The fixed |||0| segment writes empty circle and logical IDs and a zero count, giving the
        // same layout as saveIncoming's entries, and parseEntry reads all three Circle values back
        // as null.
        this.store.put(
            circleKey(Encoding.toHex(fileId)),
            StringBuilders.joinToBuilder(
                    "",
                    peerIdHex,
                    "|",
                    encodedOffer,
                    "|")
                .append(encodedKey)
                .append("|")
                .append(encodedMediaDescriptor2)
                .append("|||0|")
                .append(state.lifecycle.name())
                .append("|")
                .append(state.failure.name())
                .append("|")
                .append(state.updatedAtMs)
                .toString());
    }

    public final void removeIncoming(String fileIdStorageKey) {
        Intrinsics.checkNotNullParameter(fileIdStorageKey, "fileIdStorageKey");
        StoredOutgoingTransfer transfer = getIncomingTransfer(fileIdStorageKey);
        TransferLifecycle transferLifecycle = transfer == null ? null : transfer.state.lifecycle;
        // A CANCELLED record is not deleted but replaced by a marker carrying its peer and the
        // offer's expiry, so isCancelled keeps blocking the file ID after the record is gone.
        if (transferLifecycle == TransferLifecycle.CANCELLED) {
            writeCancelledMarker(plainKey(fileIdStorageKey), transfer.peerHex, transfer.offer);
        } else {
            String storageKey = plainKey(fileIdStorageKey);
            String existing = this.store.get(storageKey);
            // Otherwise the entry is removed unless Q6.s_2.q flags it against the cancelled-v1|
            // tag, so a marker already in place survives removal.
            if (existing == null || !Q6.s_2.q(existing, "cancelled-v1|", false)) {
                this.store.remove(plainKey(fileIdStorageKey));
            }
        }
    }

    public final void removeOutgoing(String fileIdStorageKey) {
        Intrinsics.checkNotNullParameter(fileIdStorageKey, "fileIdStorageKey");
        StoredIncomingTransfer transfer = getOutgoingTransfer(fileIdStorageKey);
        TransferLifecycle lifecycle = transfer == null ? null : transfer.state.lifecycle;
        if (lifecycle == TransferLifecycle.CANCELLED) {
            // Same rules as removeIncoming, applied to the circleKey space.
            writeCancelledMarker(circleKey(fileIdStorageKey), transfer.peerHex, transfer.offer);
        } else {
            String storageKey = circleKey(fileIdStorageKey);
            String existing = this.store.get(storageKey);
            if (existing == null || !Q6.s_2.q(existing, "cancelled-v1|", false)) {
                this.store.remove(circleKey(fileIdStorageKey));
            }
        }
    }

    // Replaces the entry with a marker that blocks the file ID for this peer until the offer expires.
    public final void writeCancelledMarker(String storageKey, String peerIdHex, FileOffer offer) {
        // The peer is stored lower-cased, and the value is tag, peer and expiry joined by pipes;
        // isCancelled expects exactly three parts from it and throws otherwise.
        String normalizedPeer = peerIdHex.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(normalizedPeer, "toLowerCase(...)");
        this.store.put(
            storageKey,
            "cancelled-v1|" + normalizedPeer + "|" + offer.expiresAtMs
        );
    }

    public final List listIncomingTransfers() {
        Iterable values = this.store.snapshotValues();
        ArrayList transfers = new ArrayList();
        for (Object value : values) {
            // Values from both key spaces are parsed; markers, unparseable entries and the other
            // kind drop out, so the collected list may be empty but holds no nulls.
            AcceptAnswerContinuation continuation = parseEntry((String) value);
            GetRouteContinuation routeContinuation = continuation instanceof GetRouteContinuation
                    ? (GetRouteContinuation) continuation
                    : null;
            StoredOutgoingTransfer transfer = routeContinuation != null ? routeContinuation.transfer : null;
            if (transfer != null) {
                transfers.add(transfer);
            }
        }
        return t6.m_2.T(transfers, new ConnectAnswerContinuation(1));
    }

    public final List listOutgoingTransfers() {
        Iterable values = this.store.snapshotValues();
        ArrayList transfers = new ArrayList();
        for (Object value : values) {
            // Counterpart of listIncomingTransfers that keeps only AwaitSdpTimeoutContinuation
            // records.
            AcceptAnswerContinuation continuation = parseEntry((String) value);
            AwaitSdpTimeoutContinuation awaitContinuation = continuation instanceof AwaitSdpTimeoutContinuation
                    ? (AwaitSdpTimeoutContinuation) continuation
                    : null;
            StoredIncomingTransfer transfer = awaitContinuation != null ? awaitContinuation.transfer : null;
            if (transfer != null) {
                transfers.add(transfer);
            }
        }
        return t6.m_2.T(transfers, new ConnectAnswerContinuation(2));
    }

    // Entries have 5, 6, 10 or 12 fields; longer formats add media, Circle metadata and durable state.
    public static AcceptAnswerContinuation parseEntry(String raw) {
        // Works in three guarded stages that each return null on any exception, so a malformed
        // entry never throws out of here and callers see null as no usable record.
        List parts;
        boolean basicFormat;
        boolean circleFormat;
        boolean durableStateFormat;
        byte[] contentKey;
        FileOffer offer;
        try {
            // The layout is chosen by field count together with the check on field 0; any other
            // count, such as 7 or 11, is rejected.
            parts = Q6.l_2.T(raw, new char[]{}, 0, 6);
            basicFormat = parts.size() == 5 && Intrinsics.areEqual(parts.get(0), "");
            boolean mediaFormat = parts.size() == 6 && Intrinsics.areEqual(parts.get(0), "");
            circleFormat = parts.size() == 10 && Intrinsics.areEqual(parts.get(0), "");
            durableStateFormat = parts.size() == 12 && Intrinsics.areEqual(parts.get(0), "");
            if (!basicFormat && !mediaFormat && !circleFormat && !durableStateFormat) {
                return null;
            }
            // Field 2 is the peer ID and field 3 the Base64 offer, which must decode to a
            // FileOffer rather than some other FileRef.
            if (!peerIdPattern.b((CharSequence) parts.get(2))) {
                return null;
            }
            byte[] offerBytes = Base64.decode((String) parts.get(3), 2);
            Intrinsics.checkNotNullExpressionValue(offerBytes, "decode(...)");
            FileRef fileRef = FileMessageCodec.parse(offerBytes);
            offer = fileRef instanceof FileOffer ? (FileOffer) fileRef : null;
            if (offer == null) {
                return null;
            }
            // An empty key field means no key; a present one must decode to exactly 32 bytes.
            if (((CharSequence) parts.get(4)).length() == 0) {
                contentKey = null;
            } else {
                contentKey = Base64.decode((String) parts.get(4), 2);
            }
            if (contentKey != null && contentKey.length != 32) {
                return null;
            }
        } catch (Exception unused) {
            return null;
        }
        MediaAttachmentDescriptor mediaDescriptor;
        String circleIdHex;
        String logicalFileIdHex;
        Integer targetCount;
        try {
            mediaDescriptor = null;
            // The five-field form has no field 5, so media is read only from longer forms, and an
            // empty media field means none.
            if (!basicFormat && ((CharSequence) parts.get(5)).length() != 0) {
                byte[] mediaBytes = Base64.decode((String) parts.get(5), 2);
                Intrinsics.checkNotNullExpressionValue(mediaBytes, "decode(...)");
                mediaDescriptor = MediaBlobCodec.decode(mediaBytes);
                if (mediaDescriptor == null) {
                    return null;
                }
            }
            // A descriptor must agree with the offer on both file ID and detected MIME type, or
            // the whole entry is dropped.
            if (mediaDescriptor != null && (!mediaDescriptor.fileId.equals(offer.fileId) || !mediaDescriptor.detectedMime.equals(offer.detectedMime))) {
                return null;
            }
            // Only the ten- and twelve-field forms carry Circle fields at indexes 6 to 8; the IDs
            // are lower-cased before the pattern checks.
            boolean hasCircleFields = circleFormat || durableStateFormat;
            if (hasCircleFields && ((CharSequence) parts.get(6)).length() > 0) {
                circleIdHex = ((String) parts.get(6)).toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(circleIdHex, "toLowerCase(...)");
            } else {
                circleIdHex = null;
            }
            if (hasCircleFields && ((CharSequence) parts.get(7)).length() > 0) {
                logicalFileIdHex = ((String) parts.get(7)).toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(logicalFileIdHex, "toLowerCase(...)");
            } else {
                logicalFileIdHex = null;
            }
            if (hasCircleFields) {
                // A count that fails to parse, or lies outside 1..100, becomes null.
                targetCount = Q6.s_2.s((String) parts.get(8));
                if (targetCount != null) {
                    int count = targetCount.intValue();
                    if (1 > count || count >= 101) {
                        targetCount = null;
                    }
                }
            } else {
                targetCount = null;
            }
            // Same all-or-none rule as saveIncoming: for example, a circle ID stored with a count
            // of 0 leaves targetCount null and rejects the entry.
            if ((circleIdHex == null) != (logicalFileIdHex == null) || (circleIdHex == null) != (targetCount == null)) {
                return null;
            }
        } catch (Exception unused) {
            return null;
        }
        try {
            // IDs read from storage must still pass circleIdPattern; failing either check falls
            // through to the final null.
            if ((circleIdHex == null || circleIdPattern.b(circleIdHex))
                    && (logicalFileIdHex == null || circleIdPattern.b(logicalFileIdHex))) {
                boolean completed = false;
                // In the ten-field form, field 9 is a completion flag that must be exactly 0 or 1;
                // the hash test (48 for "0", 49 for "1") only pre-filters before equals, and
                // anything else returns null.
                if (circleFormat) {
                    String completedFlag = (String) parts.get(9);
                    int flagHash = completedFlag.hashCode();
                    if (flagHash == 48) {
                        if (!completedFlag.equals("0")) {
                            return null;
                        }
                    } else if (flagHash != 49 || !completedFlag.equals("1")) {
                        return null;
                    } else {
                        completed = true;
                    }
                }
                DurableTransferState state;
                // The twelve-field form stores lifecycle and failure by exact, case-sensitive enum
                // name; an unknown name, an unparseable timestamp or a negative timestamp returns
                // null, while 0 is accepted.
                if (durableStateFormat) {
                    TransferLifecycle lifecycle = null;
                    for (TransferLifecycle candidate : TransferLifecycle.getEntries()) {
                        if (Intrinsics.areEqual(candidate.name(), parts.get(9))) {
                            lifecycle = candidate;
                            break;
                        }
                    }
                    if (lifecycle == null) {
                        return null;
                    }
                    TransferFailure failure = null;
                    for (TransferFailure candidate : TransferFailure.getEntries()) {
                        if (Intrinsics.areEqual(candidate.name(), parts.get(10))) {
                            failure = candidate;
                            break;
                        }
                    }
                    if (failure == null) {
                        return null;
                    }
                    Long updatedAtMs = Q6.s_2.t((String) parts.get(11));
                    if (updatedAtMs == null) {
                        return null;
                    }
                    if (updatedAtMs.longValue() < 0L) {
                        updatedAtMs = null;
                    }
                    if (updatedAtMs == null) {
                        return null;
                    }
                    state = new DurableTransferState(
                            lifecycle,
                            failure,
                            updatedAtMs.longValue());
                } else if (Intrinsics.areEqual(parts.get(1), "") && completed) {
                    state = new DurableTransferState(
                        TransferLifecycle.COMPLETED,
                        offer.createdAtMs);
                } else if (Intrinsics.areEqual(parts.get(1), "")) {
                    state = new DurableTransferState(
                        TransferLifecycle.WAITING_ACCEPT,
                        offer.createdAtMs);
                } else if (contentKey == null) {
                    state = new DurableTransferState(
                        TransferLifecycle.WAITING_ACCEPT,
                        offer.createdAtMs);
                } else {
                    state = new DurableTransferState(
                        TransferLifecycle.TRANSFERRING,
                        offer.createdAtMs);
                }
                // The kind's hash picks a branch and equals confirms it; one branch builds an
                // AwaitSdpTimeoutContinuation whose key may be null, the other a
                // GetRouteContinuation only when a key is present, and every other case returns
                // null.
                String kind = (String) parts.get(1);
                switch (kind.hashCode()) {
                    case 73:
                        if (kind.equals("")) {
                            String peerIdHex = (String) parts.get(2);
                            StoredIncomingTransfer transfer = new StoredIncomingTransfer(
                                    peerIdHex,
                                    offer,
                                    contentKey,
                                    mediaDescriptor,
                                    state);
                            return new AwaitSdpTimeoutContinuation(transfer);
                        }
                        break;
                    case 79:
                        if (kind.equals("")) {
                            String peerIdHex = (String) parts.get(2);
                            if (contentKey != null) {
                                StoredOutgoingTransfer transfer = new StoredOutgoingTransfer(
                                        peerIdHex,
                                        offer,
                                        contentKey,
                                        mediaDescriptor,
                                        circleIdHex,
                                        logicalFileIdHex,
                                        targetCount,
                                        state);
                                return new GetRouteContinuation(transfer);
                            }
                        }
                        break;
                }
            }
        } catch (Exception unused) {
        }
        return null;
    }

    public static boolean updateIncomingState$default(
            TransferStateStore transferStateStore,
            String str,
            TransferLifecycle transferLifecycle,
            TransferFailure transferFailure,
            long j,
            int i) {
        // Bit 4 of the mask defaults the failure to TransferFailure.NONE and bit 8 the timestamp
        // to the current time, so a mask of 12 applies both.
        if ((i & 4) != 0) {
            transferFailure = TransferFailure.NONE;
        }
        if ((i & 8) != 0) {
            j = System.currentTimeMillis();
        }
        return transferStateStore.updateIncomingState(str, transferLifecycle, transferFailure, j);
    }

    public static boolean updateOutgoingState$default(
            TransferStateStore transferStateStore,
            String str,
            TransferLifecycle transferLifecycle,
            TransferFailure transferFailure,
            long j,
            int i) {
        // Same default handling as updateIncomingState$default, applied to the outgoing update.
        if ((i & 4) != 0) {
            transferFailure = TransferFailure.NONE;
        }
        if ((i & 8) != 0) {
            j = System.currentTimeMillis();
        }
        return transferStateStore.updateOutgoingState(str, transferLifecycle, transferFailure, j);
    }

    public static void saveIncoming$default(
            TransferStateStore transferStateStore,
            String peerIdHex,
            FileOffer offer,
            byte[] contentKey,
            MediaAttachmentDescriptor mediaDescriptor,
            DurableTransferState durableTransferState,
            int i) {
        // Bit 0x80 substitutes a WAITING_ACCEPT state stamped with the offer's creation time; the
        // Circle fields are always passed as null, so this path only writes non-Circle records.
        if ((i & 0x80) != 0) {
            durableTransferState =
                new DurableTransferState(
                    TransferLifecycle.WAITING_ACCEPT,
                    offer.createdAtMs);
        }
        transferStateStore.saveIncoming(peerIdHex, offer, contentKey, mediaDescriptor, null, null, null, durableTransferState);
    }

    public static boolean isCancelled(TransferStateStore transferStateStore, String peerIdHex, String fileIdStorageKey) {
        // The current time is read once, so both key spaces are judged against the same clock; the
        // first match in either space returns true.
        long now = System.currentTimeMillis();
        Intrinsics.checkNotNullParameter(peerIdHex, "peerHex");
        Intrinsics.checkNotNullParameter(fileIdStorageKey, "fileIdStorageKey");
        List storageKeys = P5.V7_2.h(new String[]{plainKey(fileIdStorageKey), circleKey(fileIdStorageKey)});
        for (String storageKey : (List<String>) storageKeys) {
            String entry = transferStateStore.store.get(storageKey);
            if (entry == null) {
                continue;
            }
            if (Q6.s_2.q(entry, "cancelled-v1|", false)) {
                List parts = Q6.l_2.T(entry, new char[]{}, 0, 6);
                // A marker that does not split into three parts, whose peer fails peerIdPattern,
                // or whose expiry does not parse throws rather than being ignored, and the save
                // methods let that exception through.
                if (parts.size() != 3 || !peerIdPattern.b((CharSequence) parts.get(1))) {
                    throw new IllegalArgumentException(
                            "invalid cancellation marker");
                }
                Long expiry = Q6.s_2.t((String) parts.get(2));
                if (expiry == null) {
                    throw new IllegalArgumentException("invalid cancellation expiry");
                }
                long expiresAtMs = expiry.longValue();
                // A marker blocks only while its expiry lies strictly after now: with now at 1000,
                // an expiry of 1000 no longer blocks, while 1001 does.
                if (Q6.s_2.j((String) parts.get(1), peerIdHex) && expiresAtMs > now) {
                    return true;
                }
            } else {
                // A non-marker entry counts only when it parses, belongs to the same peer
                // (compared ignoring case) and is in the CANCELLED lifecycle.
                AcceptAnswerContinuation continuation = parseEntry(entry);
                if (continuation instanceof GetRouteContinuation) {
                    if (((GetRouteContinuation) continuation).transfer.peerHex.equalsIgnoreCase(peerIdHex) && ((GetRouteContinuation) continuation).transfer.state.lifecycle == TransferLifecycle.CANCELLED) {
                        return true;
                    }
                } else if (continuation instanceof AwaitSdpTimeoutContinuation) {
                    if (((AwaitSdpTimeoutContinuation) continuation).transfer.peerHex.equalsIgnoreCase(peerIdHex) && ((AwaitSdpTimeoutContinuation) continuation).transfer.state.lifecycle == TransferLifecycle.CANCELLED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
