/*
 * Persists per-account sync state as pipe-delimited text inside one encrypted blob, with the
 * backing store chosen by kind. Three reader/writer pairs cover counters, attachment sync state
 * and timeline state. Each writer emits a header line that carries the account id, and its reader
 * parses that header plus typed body lines. The readers are all-or-nothing: blank input, another
 * account's header, a wrong field count, an unparsable number, an out-of-range value or a failed
 * decode anywhere makes them return null rather than partial state. The headers have four, five
 * and seven fields, so a reader given another writer's blob also returns null.
 */
package app.renbero.sync;

import java.util.Arrays;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import app.renbero.store.EncryptedBlobStore;
import kotlin.text.StringsKt;
import app.renbero.regex.StringUtils;
import app.vault.wire.AttachmentManifest;
import app.vault.wire.VaultCodec;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AccountSyncStore {
    /**
     * Holds the whole serialized text. Every reader parses the full string returned by read, and
     * every writer passes one complete serialization to write.
     */
    public final EncryptedBlobStore store;
    /**
     * Written as the second header field by every writer and required to match on every read, so a
     * blob written for another account reads back as null.
     */
    public final String accountId;

    // kind picks which secure store backs this instance
    public AccountSyncStore(int kind, Context context, String accountId) {
        // Kinds 1, 2 and 3 and the default branch each open a differently named store under the
        // same blob key, so instances of different kinds never see each other's text. Any kind
        // outside 1 to 3, including 0 and negative values, falls to the default branch. The
        // application context is used so the store is not tied to the lifetime of a shorter-lived
        // context.
        switch (kind) {
            case 1:
                // The null check runs before the store is created in every branch, so a null
                // accountId fails before any storage is opened.
                Intrinsics.checkNotNullParameter(accountId, "accountId");
                this.store = new EncryptedBlobStore(context.getApplicationContext(), "renbero_account_attachment_sync_state_secure", "blob");
                this.accountId = accountId;
                return;
            case 2:
                Intrinsics.checkNotNullParameter(accountId, "accountId");
                this.store = new EncryptedBlobStore(context.getApplicationContext(), "renbero_account_sync_state_secure", "blob");
                this.accountId = accountId;
                return;
            case 3:
                Intrinsics.checkNotNullParameter(accountId, "accountId");
                this.store = new EncryptedBlobStore(context.getApplicationContext(), "renbero_account_timeline_sync_state_secure", "blob");
                this.accountId = accountId;
                return;
            default:
                Intrinsics.checkNotNullParameter(accountId, "accountId");
                this.store = new EncryptedBlobStore(context.getApplicationContext(), "renbero_account_sync_counters_secure", "blob");
                this.accountId = accountId;
                return;
        }
    }

    /**
     * Returns null unless the blob holds exactly one valid counters header. For example, account
     * "a1" with sequence 7 and time 1200 gives (7, 1200), while a sequence of 0 or a non-numeric
     * time gives null.
     */
    public AccountSyncCounters readCounters() {
        String raw = this.store.read();
        String accountId = this.accountId;
        Intrinsics.checkNotNullParameter(accountId, "accountId");
        Intrinsics.checkNotNullParameter(raw, "raw");
        if (!StringUtils.isBlank(raw)) {
            List<String> parts = StringUtils.split(StringUtils.trim(raw).toString(), new char[]{'|'}, 0, 6);
            // Needs exactly four fields: the first must match the leading field that writeCounters
            // emits, and the second must match this account.
            if (parts.size() == 4 && Intrinsics.areEqual(parts.get(0), "") && Intrinsics.areEqual(parts.get(1), accountId)) {
                Long nextAuthor = StringsKt.toLongOrNull((String) parts.get(2));
                if (nextAuthor != null) {
                    long nextAuthorSequence = nextAuthor.longValue();
                    Long hybridTime = StringsKt.toLongOrNull((String) parts.get(3));
                    if (hybridTime != null) {
                        long lastHybridTime = hybridTime.longValue();
                        // nextAuthorSequence must be at least 1 and lastHybridTime at least 0.
                        // Values outside these ranges are treated as no stored counters.
                        if (nextAuthorSequence >= 1 && lastHybridTime >= 0) {
                            return new AccountSyncCounters(nextAuthorSequence, lastHybridTime);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Merges with the stored counters by taking the larger of each value, so neither counter ever
     * moves backwards through this method. For example, stored (7, 1200) and new (5, 1500) are
     * written as (7, 1500). If nothing valid is stored, the new counters are written as given.
     */
    public void writeCounters(AccountSyncCounters counters) {
        AccountSyncCounters current = readCounters();
        if (current != null) {
            counters = new AccountSyncCounters(Math.max(current.nextAuthorSequence, counters.nextAuthorSequence), Math.max(current.lastHybridTime, counters.lastHybridTime));
        }
        // Field order matches the indices readCounters reads. joinToString with limit -1 never
        // truncates, so the "..." marker is never emitted.
        this.store.write(CollectionsKt.joinToString(Arrays.asList((Object[]) new Serializable[]{"", this.accountId, counters.nextAuthorSequence, counters.lastHybridTime}), "|", "", "", -1, "...", null));
    }

    /**
     * Parses a header plus body lines into an AttachmentSyncEngineState. Any malformed line makes
     * the whole result null.
     */
    public AttachmentSyncEngineState readState() {
        String raw = this.store.read();
        String accountId = this.accountId;
        Intrinsics.checkNotNullParameter(accountId, "accountId");
        Intrinsics.checkNotNullParameter(raw, "raw");
        if (!StringUtils.isBlank(raw)) {
            List<String> lines = StringUtils.lines(raw);
            List<String> header = StringUtils.split((CharSequence) CollectionsKt.first((List) lines), new char[]{'|'}, 0, 6);
            // The header has five fields: marker, account id, epoch, nextAuthorSequence and
            // lastHybridTime.
            if (header.size() == 5 && Intrinsics.areEqual(header.get(0), "") && Intrinsics.areEqual(header.get(1), accountId)) {
                Long epoch = StringsKt.toLongOrNull((String) header.get(2));
                if (epoch != null) {
                    long epoch2 = epoch.longValue();
                    Long nextAuthor = StringsKt.toLongOrNull((String) header.get(3));
                    if (nextAuthor != null) {
                        long nextAuthorSequence = nextAuthor.longValue();
                        Long hybridTime = StringsKt.toLongOrNull((String) header.get(4));
                        if (hybridTime != null) {
                            long lastHybridTime = hybridTime.longValue();
                            // epoch and nextAuthorSequence must be at least 1, and lastHybridTime
                            // at least 0.
                            if (epoch2 >= 1 && nextAuthorSequence >= 1 && lastHybridTime >= 0) {
                                // LinkedHashMaps keep file order. When a key appears twice, the
                                // later line's value replaces the earlier one but keeps the
                                // earlier position.
                                Map<String, AttachmentUploadState> uploads = new LinkedHashMap<>();
                                Map<String, String> published = new LinkedHashMap<>();
                                List<AttachmentSyncPendingEvent> pending = new ArrayList<>();
                                Map<String, AttachmentManifest> remote = new LinkedHashMap<>();
                                // Blank lines are skipped. Each other line is classified by field
                                // count: 9 is an upload, 3 a published entry, 10 a pending event
                                // and 2 a remote manifest. Any other count makes the whole read
                                // return null.
                                for (String line : (List<String>) CollectionsKt.drop(lines, 1)) {
                                    if (line.length() != 0) {
                                        List<String> fields = StringUtils.split(line, new char[]{'|'}, 0, 6);
                                        // Upload fields are: 1 fileIdHex, 2 blobId, 3 uploadId, 4
                                        // expectedBytes, 5 chunkCount, 6 chunkSize, 7 cipherHash
                                        // and 8 uploadedChunks.
                                        if (fields.size() == 9 && Intrinsics.areEqual(fields.get(0), "")) {
                                            Long expectedBytes = StringsKt.toLongOrNull((String) fields.get(4));
                                            if (expectedBytes == null) {
                                                return null;
                                            }
                                            long expectedBytes2 = expectedBytes.longValue();
                                            Integer chunkCount = StringsKt.toIntOrNull((String) fields.get(5));
                                            if (chunkCount == null) {
                                                return null;
                                            }
                                            int chunkCount2 = chunkCount.intValue();
                                            Integer chunkSize = StringsKt.toIntOrNull((String) fields.get(6));
                                            if (chunkSize == null) {
                                                return null;
                                            }
                                            int chunkSize2 = chunkSize.intValue();
                                            Integer uploadedChunks = StringsKt.toIntOrNull((String) fields.get(8));
                                            if (uploadedChunks == null) {
                                                return null;
                                            }
                                            int uploadedChunks2 = uploadedChunks.intValue();
                                            // uploadedChunks may equal chunkCount but not exceed
                                            // it, so with 4 chunks the values 0 to 4 pass and 5
                                            // fails. fileIdHex must be 32 characters that
                                            // hexDecode accepts, blobId exactly 22 characters and
                                            // uploadId non-empty.
                                            boolean valid = expectedBytes2 >= 1 && chunkCount2 >= 1 && chunkSize2 >= 1 && uploadedChunks2 >= 0 && uploadedChunks2 <= chunkCount2 && fields.get(1).length() == 32 && VaultSyncCodec.hexDecode(fields.get(1)) != null && fields.get(2).length() == 22 && fields.get(3).length() != 0;
                                            if (!valid) {
                                                return null;
                                            }
                                            // cipherHash must decode to exactly 32 bytes, but the
                                            // encoded string, not the bytes, is what gets stored.
                                            byte[] cipherHash = VaultSyncCodec.decodeBase64Url(fields.get(7));
                                            if (cipherHash == null || cipherHash.length != 32) {
                                                return null;
                                            }
                                            // The epoch comes from the header rather than the
                                            // line, and entries are keyed by fileIdHex.
                                            uploads.put(fields.get(1), new AttachmentUploadState(fields.get(1), fields.get(2), fields.get(3), epoch2, expectedBytes2, chunkCount2, chunkSize2, fields.get(7), uploadedChunks2));
                                        } else if (fields.size() == 3 && Intrinsics.areEqual(fields.get(0), "")) {
                                            // A published line maps fileIdHex to blobId under the
                                            // same length and hex rules used for upload lines.
                                            boolean validPublished = fields.get(1).length() == 32 && VaultSyncCodec.hexDecode(fields.get(1)) != null && fields.get(2).length() == 22;
                                            if (!validPublished) {
                                                return null;
                                            }
                                            published.put(fields.get(1), fields.get(2));
                                        } else if (fields.size() != 10 || !Intrinsics.areEqual(fields.get(0), "")) {
                                            if (fields.size() != 2 || !Intrinsics.areEqual(fields.get(0), "")) {
                                                return null;
                                            }
                                            byte[] encodedManifest = VaultSyncCodec.decodeBase64Url(fields.get(1));
                                            if (encodedManifest == null) {
                                                return null;
                                            }
                                            AttachmentManifest manifest = VaultCodec.parseManifest(encodedManifest);
                                            // A manifest whose epoch differs from the header epoch
                                            // rejects the whole state, as does one that fails to
                                            // decode or parse.
                                            if (manifest == null || manifest.epoch != epoch2) {
                                                return null;
                                            }
                                            // The key is rebuilt from the manifest's own blobId,
                                            // since writeState stores only the manifest. Two lines
                                            // for the same blob keep the later manifest.
                                            remote.put(VaultSyncCodec.encodeBase64Url(manifest.blobId), manifest);
                                        } else {
                                            // Pending event fields are: 1 eventId, 2 epoch, 3
                                            // authorSequence, 4 cipherHash, 5 ciphertext, 6
                                            // signature, 7 createdAt, 8 blobId and 9 payload.
                                            Long eventEpoch = StringsKt.toLongOrNull((String) fields.get(2));
                                            if (eventEpoch == null) {
                                                return null;
                                            }
                                            long eventEpoch2 = eventEpoch.longValue();
                                            Long authorSequence = StringsKt.toLongOrNull((String) fields.get(3));
                                            if (authorSequence == null) {
                                                return null;
                                            }
                                            long authorSequence2 = authorSequence.longValue();
                                            Long createdAt = StringsKt.toLongOrNull((String) fields.get(7));
                                            if (createdAt == null) {
                                                return null;
                                            }
                                            long createdAt2 = createdAt.longValue();
                                            // The event must belong to the header epoch, have
                                            // authorSequence at least 1 and have createdAt at
                                            // least 0.
                                            if (eventEpoch2 != epoch2 || authorSequence2 < 1 || createdAt2 < 0) {
                                                return null;
                                            }
                                            // These five values are only checked for base64url
                                            // decodability. The decoded bytes are discarded, and
                                            // the original strings are stored.
                                            for (String value : (List<String>) Arrays.asList(new String[]{fields.get(1), fields.get(4), fields.get(5), fields.get(6), fields.get(9)})) {
                                                if (VaultSyncCodec.decodeBase64Url(value) == null) {
                                                    return null;
                                                }
                                            }
                                            // blobId must be 22 characters, the same length
                                            // required in upload and published lines.
                                            if (fields.get(8).length() != 22) {
                                                return null;
                                            }
                                            pending.add(new AttachmentSyncPendingEvent(fields.get(1), eventEpoch2, authorSequence2, fields.get(4), fields.get(5), fields.get(6), createdAt2, fields.get(8), fields.get(9)));
                                        }
                                    }
                                }
                                // Only published and remote are capped: 4096 entries pass and 4097
                                // make the whole state null. Uploads and pending have no limit
                                // here.
                                if (published.size() <= 4096 && remote.size() <= 4096) {
                                    return new AttachmentSyncEngineState(epoch2, nextAuthorSequence, lastHybridTime, uploads, published, pending, remote);
                                }
                                return null;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Writes the header, then uploads, published entries, pending events and remote manifests.
     * readState classifies lines by field count, so the section order does not affect parsing. No
     * value may contain '|' or a line break, or its line reads back with a different count and the
     * whole state is rejected. readState returns null when published or remote holds more than
     * 4096 entries, and nothing here enforces that limit.
     */
    public void writeState(AttachmentSyncEngineState state) {
        Intrinsics.checkNotNullParameter(state, "state");
        // These five header fields mirror the indices readState reads.
        StringBuilder stringBuilder = new StringBuilder().append(CollectionsKt.joinToString(Arrays.asList((Object[]) new Serializable[]{"", this.accountId, Long.valueOf(state.epoch), Long.valueOf(state.nextAuthorSequence), Long.valueOf(state.lastHybridTime)}), "|", "", "", -1, "...", null));
        for (AttachmentUploadState upload : ((Map<String, AttachmentUploadState>) state.uploads).values()) {
            // Field order matches the indices of readState's 9-field branch.
            stringBuilder.append('\n').append(CollectionsKt.joinToString(Arrays.asList((Object[]) new Serializable[]{"", upload.fileIdHex, upload.blobId, upload.uploadId, Long.valueOf(upload.expectedBytes), Integer.valueOf(upload.chunkCount), Integer.valueOf(upload.chunkSize), upload.cipherHash, Integer.valueOf(upload.uploadedChunks)}), "|", "", "", -1, "...", null));
        }
        for (Map.Entry<String, String> entry : ((Map<String, String>) state.published).entrySet()) {
            stringBuilder.append('\n').append(CollectionsKt.joinToString(Arrays.asList((Object[]) new String[]{"", entry.getKey(), entry.getValue()}), "|", "", "", -1, "...", null));
        }
        for (AttachmentSyncPendingEvent pending : (List<AttachmentSyncPendingEvent>) state.pending) {
            // These ten fields match readState's pending branch, with blobId at index 8 and
            // payload at index 9.
            stringBuilder.append('\n').append(CollectionsKt.joinToString(Arrays.asList((Object[]) new Serializable[]{"", pending.eventId, Long.valueOf(pending.epoch), Long.valueOf(pending.authorSequence), pending.cipherHash, pending.ciphertext, pending.signature, Long.valueOf(pending.createdAt), pending.blobId, pending.payload}), "|", "", "", -1, "...", null));
        }
        for (AttachmentManifest manifest : ((Map<String, AttachmentManifest>) state.remote).values()) {
            // The manifest goes through encodeManifest and then base64url, which is the reverse of
            // readState's decode-and-parse path. The map key is not written and is rebuilt from
            // blobId on read.
            stringBuilder.append('\n').append(CollectionsKt.joinToString(Arrays.asList((Object[]) new String[]{"", VaultSyncCodec.encodeBase64Url(VaultCodec.encodeManifest(manifest))}), "|", "", "", -1, "...", null));
        }
        this.store.write(stringBuilder.toString());
    }

    /**
     * Parses a timeline header plus body lines into a ContactsSyncEngineState, returning null on
     * any malformed part.
     */
    public ContactsSyncEngineState readTimelineState() {
        String raw = this.store.read();
        String accountId = this.accountId;
        Intrinsics.checkNotNullParameter(accountId, "accountId");
        Intrinsics.checkNotNullParameter(raw, "raw");
        if (!StringUtils.isBlank(raw)) {
            List<String> lines = StringUtils.lines(raw);
            List<String> fields = StringUtils.split((CharSequence) CollectionsKt.first((List) lines), new char[]{'|'}, 0, 6);
            // The header has seven fields: marker, account id, epoch, nextAuthorSequence,
            // lastHybridTime, appliedCursor and committedCursor.
            if (fields.size() == 7 && Intrinsics.areEqual(fields.get(0), "") && Intrinsics.areEqual(fields.get(1), accountId)) {
                Long epoch = StringsKt.toLongOrNull((String) fields.get(2));
                if (epoch != null) {
                    long epoch2 = epoch.longValue();
                    Long nextAuthor = StringsKt.toLongOrNull((String) fields.get(3));
                    if (nextAuthor != null) {
                        long nextAuthorSequence = nextAuthor.longValue();
                        Long hybridTime = StringsKt.toLongOrNull((String) fields.get(4));
                        if (hybridTime != null) {
                            long lastHybridTime = hybridTime.longValue();
                            Long applied = StringsKt.toLongOrNull((String) fields.get(5));
                            if (applied != null) {
                                long appliedCursor = applied.longValue();
                                Long committed = StringsKt.toLongOrNull((String) fields.get(6));
                                if (committed != null) {
                                    long committedCursor = committed.longValue();
                                    // epoch and nextAuthorSequence must be at least 1, and
                                    // lastHybridTime and both cursors at least 0. The two cursors
                                    // are not compared with each other.
                                    if (epoch2 >= 1 && nextAuthorSequence >= 1 && lastHybridTime >= 0 && appliedCursor >= 0 && committedCursor >= 0) {
                                        // knownEvents is a list, so a repeated event id is kept
                                        // twice and counts twice toward the 512 limit.
                                        List<String> knownEvents = new ArrayList<>();
                                        List<ContactsSyncPendingEvent> pending = new ArrayList<>();
                                        for (String line : (List<String>) CollectionsKt.drop(lines, 1)) {
                                            if (line.length() == 0) {
                                                continue;
                                            } else {
                                                List<String> fields2 = StringUtils.split(line, new char[]{'|'}, 0, 6);
                                                // 2-field lines are known event ids and 9-field
                                                // lines are pending events. Every other non-blank
                                                // line fails the read.
                                                if (fields2.size() != 2 || !Intrinsics.areEqual(fields2.get(0), "")) {
                                                    if (fields2.size() != 9 || !Intrinsics.areEqual(fields2.get(0), "")) {
                                                        return null;
                                                    }
                                                    // Pending event fields are: 1 eventId, 2 epoch, 3
                                                    // authorSequence, 4 cipherHash, 5 ciphertext, 6
                                                    // signature, 7 createdAt and 8 encodedEvent. Unlike
                                                    // attachment events, there is no blobId.
                                                    Long eventEpoch = StringsKt.toLongOrNull((String) fields2.get(2));
                                                    if (eventEpoch == null) {
                                                        return null;
                                                    }
                                                    long eventEpoch2 = eventEpoch.longValue();
                                                    Long authorSequence = StringsKt.toLongOrNull((String) fields2.get(3));
                                                    if (authorSequence == null) {
                                                        return null;
                                                    }
                                                    long authorSequence2 = authorSequence.longValue();
                                                    Long createdAt = StringsKt.toLongOrNull((String) fields2.get(7));
                                                    if (createdAt == null) {
                                                        return null;
                                                    }
                                                    long createdAt2 = createdAt.longValue();
                                                    // As in readState, the event must match the header
                                                    // epoch, with authorSequence at least 1 and
                                                    // createdAt at least 0.
                                                    if (eventEpoch2 != epoch2 || authorSequence2 < 1 || createdAt2 < 0) {
                                                        return null;
                                                    }
                                                    // Only decodability is checked, and the strings are
                                                    // kept as read.
                                                    for (String value : (List<String>) Arrays.asList(new String[]{fields2.get(1), fields2.get(4), fields2.get(5), fields2.get(6), fields2.get(8)})) {
                                                        if (VaultSyncCodec.decodeBase64Url(value) == null) {
                                                            return null;
                                                        }
                                                    }
                                                    pending.add(new ContactsSyncPendingEvent(fields2.get(1), eventEpoch2, authorSequence2, fields2.get(4), fields2.get(5), fields2.get(6), createdAt2, fields2.get(8)));
                                                } else if (VaultSyncCodec.decodeBase64Url(fields2.get(1)) == null) {
                                                    return null;
                                                } else {
                                                    knownEvents.add(fields2.get(1));
                                                }
                                            }
                                        }
                                        // 512 ids are accepted and 513 are rejected. The pending
                                        // list has no limit.
                                        if (knownEvents.size() > 512) {
                                            return null;
                                        }
                                        return new ContactsSyncEngineState(epoch2, nextAuthorSequence, lastHybridTime, appliedCursor, committedCursor, knownEvents, pending);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Serializes in the layout readTimelineState expects: the header, then known event ids, then
     * pending events. The same rule about '|' and line breaks in values applies, and more than 512
     * known ids will not read back.
     */
    public void writeTimelineState(ContactsSyncEngineState state) {
        Intrinsics.checkNotNullParameter(state, "state");
        // These seven header fields mirror readTimelineState's indices, including both cursors.
        StringBuilder stringBuilder = new StringBuilder().append(CollectionsKt.joinToString(Arrays.asList((Object[]) new Serializable[]{"", this.accountId, Long.valueOf(state.epoch), Long.valueOf(state.nextAuthorSequence), Long.valueOf(state.lastHybridTime), Long.valueOf(state.appliedCursor), Long.valueOf(state.committedCursor)}), "|", "", "", -1, "...", null));
        for (String eventId : (List<String>) state.knownEvents) {
            // Prefixing "\n|" gives each id the same two-field shape that joinToString would
            // produce for a marker and the id, which is what the reader's 2-field branch expects.
            stringBuilder.append("\n|").append(eventId);
        }
        for (ContactsSyncPendingEvent event : (List<ContactsSyncPendingEvent>) state.pending) {
            // The nine fields follow readTimelineState's pending indices, with encodedEvent last.
            stringBuilder.append('\n').append(CollectionsKt.joinToString(Arrays.asList((Object[]) new Serializable[]{"", event.eventId, Long.valueOf(event.epoch), Long.valueOf(event.authorSequence), event.cipherHash, event.ciphertext, event.signature, Long.valueOf(event.createdAt), event.encodedEvent}), "|", "", "", -1, "...", null));
        }
        // The complete text, header first, is handed to the store in a single write.
        this.store.write(stringBuilder.toString());
    }
}
