/*
 * Encodes and decodes three length-checked big-endian binary formats: attachment manifests,
 * key/value metadata mutations and vault-sync events, each opening with a four-byte magic and a
 * version. Parsers walk the input with a shared Ref.IntRef cursor through take/read helpers that
 * return null when bytes run out, so any short, oversized or inconsistent input makes the parser
 * return null instead of throwing. Encoders validate their input and throw
 * IllegalArgumentException, then fill an array sized in advance and check that the cursor ended
 * exactly at its end. batchEvents re-encodes HISTORY events to detect conflicting duplicates,
 * sorts them with EVENT_ORDER, and splits their payloads into chat message records (merged by
 * mergeDeliveries) and chat actions.
 */
package app.vault.wire;


import app.chat.action.ChatAction;
import app.chat.action.ChatActionCodec;
import app.chat.action.ChatMessageRecord;
import app.chat.action.ChatWireCodec;

import app.renbero.internal.NumberFormatter;

import app.renbero.shared.sync.VaultSyncScope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.collections.EmptyList;
import kotlin.internal.ProgressionUtilKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import t6.l_2;

/** Binary codecs for attachment manifests, metadata mutations and vault-sync events. */
public abstract class VaultCodec {
    /** ASCII "COAM": attachment manifest header. */
    public static final byte[] MANIFEST_MAGIC = { 67, 79, 65, 77 };
    /** ASCII "COCT". */
    public static final byte[] CONTENT_MAGIC = { 67, 79, 67, 84 };
    /** ASCII "COMD": metadata mutation header. */
    public static final byte[] METADATA_MAGIC = { 67, 79, 77, 68 };
    /** ASCII "COEV": vault-sync event header. */
    public static final byte[] EVENT_MAGIC = { 67, 79, 69, 86 };

    /**
     * Builds the timeline from a batch that must share one vault ID, epoch and HISTORY scope, or
     * an IllegalArgumentException is thrown. An empty list yields a state with two empty lists and
     * is not checked further.
     */
    public static TimelineSyncState batchEvents(List<VaultSyncEvent> list) {
        if (list.isEmpty()) {
            EmptyList empty = EmptyList.INSTANCE;
            return new TimelineSyncState(empty, empty);
        }
        // The first event sets the vault and epoch every other event is compared against.
        byte[] vaultId = ((VaultSyncEvent) list.get(0)).vaultId;
        long epoch = ((VaultSyncEvent) list.get(0)).epoch;
        // Both maps hold the canonical encoding so duplicates can be compared byte for byte;
        // encodeEvent also throws on events whose fields break the wire limits.
        LinkedHashMap encodedByEventId = new LinkedHashMap();
        LinkedHashMap encodedByAuthorSequence = new LinkedHashMap();
        ArrayList uniqueEvents = new ArrayList();
        for (VaultSyncEvent vaultSyncEvent : list) {
            if (!Arrays.equals(vaultSyncEvent.vaultId, vaultId) || vaultSyncEvent.epoch != epoch) {
                throw new IllegalArgumentException("mixed vault or epoch");
            }
            if (vaultSyncEvent.scope != VaultSyncScope.HISTORY) {
                throw new IllegalArgumentException("unsupported scope");
            }
            byte[] encoded = encodeEvent(vaultSyncEvent);
            String eventKey = toKey(vaultSyncEvent.eventId);
            byte[] existing = (byte[]) encodedByEventId.get(eventKey);
            if (existing != null) {
                // The same event delivered twice is skipped; a different body under the same ID is rejected.
                if (!Arrays.equals(existing, encoded)) {
                    throw new IllegalArgumentException("conflicting event ID");
                }
                continue;
            }
            // The author key is the device ID in hex plus the unsigned sequence, e.g. device bytes
            // {0x0a, 0xff} with sequence 7 give "0aff:7". Two different events claiming the same
            // slot are rejected.
            String authorKey = toKey(vaultSyncEvent.authorDeviceId) + ":" + Long.toUnsignedString(vaultSyncEvent.authorSequence);
            if (encodedByAuthorSequence.get(authorKey) != null) {
                throw new IllegalArgumentException("conflicting author sequence");
            }
            encodedByEventId.put(eventKey, encoded);
            encodedByAuthorSequence.put(authorKey, encoded);
            uniqueEvents.add(vaultSyncEvent);
        }

        // Sorting happens after deduplication, so the order below never depends on the order the
        // batch arrived in.
        CollectionsKt.sortWith(uniqueEvents, EVENT_ORDER);

        ArrayList messages = new ArrayList();
        ArrayList actions = new ArrayList();
        Set seenActions = new LinkedHashSet();
        for (Object obj : uniqueEvents) {
            VaultSyncEvent event = (VaultSyncEvent) obj;
            int operation = event.operation;
            byte[] payload = event.payload;
            // Operation 1 carries a chat message as UTF-8 text and operation 2 a chat action; any
            // other operation aborts the whole batch even after earlier events were accepted.
            if (operation != 1) {
                if (operation != 2) {
                    throw new IllegalArgumentException("unsupported operation");
                }
                ChatAction action = ChatActionCodec.decode(payload);
                // Actions whose decoding returns null are dropped, and an action payload seen
                // before (same bytes, compared by hex key) is kept only once.
                if (action != null && seenActions.add(toKey(payload))) {
                    actions.add(action);
                }
            } else {
                String text;
                try {
                    // Decoding with throwOnInvalid set makes malformed UTF-8 raise, so such a
                    // message is skipped rather than stored with replacement characters.
                    text = StringsKt.decodeToString(payload, 0, payload.length, true);
                } catch (Exception unused) {
                    continue;
                }
                ChatMessageRecord record = ChatWireCodec.parseMessageRecord(text);
                if (record != null) {
                    messages.add(record);
                }
            }
        }
        // Messages are merged per message before being returned; actions keep timeline order.
        return new TimelineSyncState(mergeDeliveries(messages), actions);
    }

    /** Events in timeline order: hybrid time, then author, then author sequence. */
    static final java.util.Comparator<Object> EVENT_ORDER = (a, b) -> {
        // Hybrid time is compared unsigned, so a value with the top bit set sorts after all
        // smaller unsigned times rather than before them; ties fall back to device ID bytes and
        // then the author sequence.
        VaultSyncEvent left = (VaultSyncEvent) a;
        VaultSyncEvent right = (VaultSyncEvent) b;
        int order = Long.compareUnsigned(left.hybridTime, right.hybridTime);
        if (order == 0) order = compareIds(left.authorDeviceId, right.authorDeviceId);
        return order != 0 ? order : Long.compareUnsigned(left.authorSequence, right.authorSequence);
    };

    /**
     * Collapses records of one message (conversation and message id): the newer record wins, the
     * delivery state moves only as DeliveryTransitions allows, and a deletion sticks. Sorted by time.
     */
    static List mergeDeliveries(List<ChatMessageRecord> records) {
        // Insertion order of the map is the order in which each dedup key was first seen; a later
        // record for the same key replaces the value without moving it.
        LinkedHashMap<String, ChatMessageRecord> merged = new LinkedHashMap<>();
        for (ChatMessageRecord record : records) {
            ChatMessageRecord existing = merged.get(record.dedupKey());
            if (existing != null) {
                // On equal timestamps the incoming record counts as newer, so the later one in the
                // list wins.
                ChatMessageRecord newer = record.timestampMs >= existing.timestampMs ? record : existing;
                ChatMessageRecord older = newer == record ? existing : record;
                // Once either side is deleted for everyone the result stays deleted and its text
                // is emptied.
                boolean deleted = existing.deletedForEveryone || record.deletedForEveryone;
                // The delivery state comes from DeliveryTransitions given the stored state first
                // and the incoming one second, independent of which record is newer; an UNKNOWN
                // route, a null reply target or a null expiry on the newer record falls back to
                // the older record's value.
                record = ChatMessageRecord.copyWith(newer, deleted ? "" : newer.text, newer.messageId, newer.nickname,
                        newer.fingerprintSnippet, newer.verified,
                        app.renbero.delivery.DeliveryTransitions.nextState(existing.deliveryState, record.deliveryState),
                        newer.routeClass == app.renbero.shared.delivery.DeliveryRouteClass.UNKNOWN ? older.routeClass : newer.routeClass,
                        newer.replyToMessageId != null ? newer.replyToMessageId : older.replyToMessageId, deleted,
                        newer.expiresAtMs != null ? newer.expiresAtMs : older.expiresAtMs, newer.senderId, 0);
            }
            merged.put(record.dedupKey(), record);
        }
        ArrayList<ChatMessageRecord> out = new ArrayList<>(merged.values());
        // List.sort is stable, so records with equal timestamps keep their first-seen order.
        out.sort((a, b) -> Long.compare(a.timestampMs, b.timestampMs));
        return out;
    }

    public static String toKey(byte[] bytes) {
        // Renders each byte as two lowercase hex digits with no separator, e.g. {0x00, 0xab}
        // becomes "00ab"; an empty array gives an empty string.
        return ArraysKt.joinToString(bytes, "", "", "", -1, "", b -> String.format("%02x", b & 0xff));
    }

    /** True when every ID sorts strictly before the next one, i.e. the list is sorted and free of duplicates. */
    public static final boolean isStrictlyAscending(List<byte[]> list) {
        // Pairs each element with its successor; an empty or one-element list has no pairs and
        // counts as ascending.
        List pairs = CollectionsKt.zipWithNext(list);
        if (!pairs.isEmpty()) {
            for (Pair pair : (List<Pair>) pairs) {
                // A pair that is equal (compare 0) fails too, which is what rejects duplicates.
                if (compareIds((byte[]) pair.getFirst(), (byte[]) pair.getSecond()) >= 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns null for every malformed input instead of throwing, so a caller can only tell valid
     * from invalid.
     */
    public static AttachmentManifest parseManifest(byte[] bytes) {
        // Inputs under 143 bytes are rejected before any field is read; the cursor checks below
        // catch anything else that is too short.
        if (bytes.length < 143) return null;

        // The cursor starts at 0 and each take/read advances it, so the field reads must stay in
        // this order to match encodeManifest.
        Ref.IntRef cursor = new Ref.IntRef();
        byte[] magic = takeManifestBytes(cursor, bytes, 4);
        if (magic == null || !Arrays.equals(magic, MANIFEST_MAGIC)) {
            return null;
        }
        Integer version = readManifestByte(bytes, cursor);
        if (version == null || version.intValue() != 1) {
            return null;
        }
        byte[] blobId = takeManifestBytes(cursor, bytes, 16);
        if (blobId == null) return null;
        byte[] fileId = takeManifestBytes(cursor, bytes, 16);
        if (fileId == null) return null;

        Long epochValue = readManifestLong(bytes, cursor);
        if (epochValue == null) return null;
        long epoch = epochValue;
        Long byteCountValue = readManifestLong(bytes, cursor);
        if (byteCountValue == null) return null;
        long byteCount = byteCountValue;
        Long plaintextBytesValue = readManifestLong(bytes, cursor);
        if (plaintextBytesValue == null) return null;
        long plaintextBytes = plaintextBytesValue;

        Integer chunkCountValue = readManifestInt(bytes, cursor);
        if (chunkCountValue == null) return null;
        int chunkCount = chunkCountValue;
        Integer vaultChunkBytesValue = readManifestInt(bytes, cursor);
        if (vaultChunkBytesValue == null) return null;
        int vaultChunkBytes = vaultChunkBytesValue;
        Integer vaultChunkCountValue = readManifestInt(bytes, cursor);
        if (vaultChunkCountValue == null) return null;
        int vaultChunkCount = vaultChunkCountValue;
        byte[] cipherHash = takeManifestBytes(cursor, bytes, 32);
        if (cipherHash == null) return null;
        byte[] plaintextHash = takeManifestBytes(cursor, bytes, 32);
        if (plaintextHash == null) return null;

        // The wrapped key length is a big-endian u16.
        Integer keyHigh = readManifestByte(bytes, cursor);
        Integer keyLengthValue;
        if (keyHigh != null) {
            int high = keyHigh;
            Integer keyLow = readManifestByte(bytes, cursor);
            // Combines the two bytes as high << 8 | low, e.g. 0x01 0x00 gives a 256-byte key.
            keyLengthValue = keyLow != null ? high << 8 | keyLow.intValue() : null;
        } else {
            keyLengthValue = null;
        }
        if (keyLengthValue == null) return null;
        int keyLength = keyLengthValue;
        // The wrapped key must be 1 to 512 bytes, the same bound encodeManifest enforces.
        if (!(1 <= keyLength && keyLength < 513)) {
            return null;
        }
        byte[] wrappedKey = takeManifestBytes(cursor, bytes, keyLength);
        if (wrappedKey == null) {
            return null;
        }

        Integer nameLengthValue = readManifestByte(bytes, cursor);
        if (nameLengthValue == null) return null;
        int nameLength = nameLengthValue;
        // A single length byte can express up to 255, so the upper bound only excludes zero here;
        // the MIME length is further limited to 127.
        if (!(1 <= nameLength && nameLength < 256)) {
            return null;
        }
        byte[] nameBytes = takeManifestBytes(cursor, bytes, nameLength);
        if (nameBytes == null) return null;
        Integer mimeLengthValue = readManifestByte(bytes, cursor);
        if (mimeLengthValue == null) return null;
        int mimeLength = mimeLengthValue;
        if (!(1 <= mimeLength && mimeLength < 128)) {
            return null;
        }
        byte[] mimeBytes = takeManifestBytes(cursor, bytes, mimeLength);
        if (mimeBytes == null) return null;
        // Trailing bytes after the MIME type make the manifest invalid; the layout must consume
        // the input exactly.
        if (cursor.element != bytes.length) {
            return null;
        }
        // plaintextBytes may be 0 here, but isManifestGeometryValid below requires at least 1, so
        // an empty plaintext never yields a manifest.
        if (epoch < 1 || byteCount < 1 || plaintextBytes < 0 || chunkCount < 1 || vaultChunkBytes < 1
                || vaultChunkCount < 1) {
            return null;
        }
        String name = StringsKt.decodeToString(nameBytes);
        String mime = StringsKt.decodeToString(mimeBytes);
        // Rejects text that does not round-trip to the same byte length.
        if (StringsKt.encodeToByteArray(name).length != nameLength || StringsKt.encodeToByteArray(mime).length != mimeLength) {
            return null;
        }
        // Any character below space (U+0000 to U+001F) in the name or MIME type makes the manifest
        // invalid.
        for (int i = 0; i < name.length(); i++) {
            if (name.charAt(i) < ' ') {
                return null;
            }
        }
        for (int i = 0; i < mime.length(); i++) {
            if (mime.charAt(i) < ' ') {
                return null;
            }
        }
        AttachmentManifest attachmentManifest = new AttachmentManifest(blobId, fileId, epoch, byteCount,
                plaintextBytes, chunkCount, vaultChunkBytes, vaultChunkCount, cipherHash, plaintextHash, wrappedKey,
                name, mime);
        // The sizes read from the wire must agree with each other, otherwise null is returned.
        if (isManifestGeometryValid(attachmentManifest)) {
            return attachmentManifest;
        }
        return null;
    }

    /**
     * Layout is magic, version 1, a key length byte, the key, a big-endian u16 value length and
     * the value. With keyOnly set the value length must be 0 and the result carries a null value.
     */
    public static VaultMetadataMutation parseMetadata(byte[] bytes, boolean keyOnly) {
        // Eight bytes is the size with no key bytes at all, so the key length and value length
        // bytes can be read without overrunning.
        if (bytes.length < 8 || !Arrays.equals(Arrays.copyOfRange(bytes, 0, 4), METADATA_MAGIC) || bytes[4] != 1) {
            return null;
        }
        int keyLength = bytes[5] & 255;
        if (1 <= keyLength && keyLength < 65) {
            // Checks that the key and both value length bytes fit before they are indexed.
            if (bytes.length < keyLength + 8) return null;
            String key = StringsKt.decodeToString(Arrays.copyOfRange(bytes, 6, keyLength + 6));
            // The key must start with a lowercase letter followed by up to 63 of lowercase
            // letters, digits, underscore, dot or dash; encodeMetadata uses the same pattern.
            Pattern compile = Pattern.compile("[a-z][a-z0-9_.-]{0,63}");
            if (!compile.matcher(key).matches()) {
                return null;
            }
            int high = bytes[keyLength + 6] & 255;
            int low = bytes[keyLength + 7] & 255;
            int valueLength = (high << 8) | low;
            // The value length must account for the rest of the input exactly, e.g. a 3-byte key
            // with a 10-byte value needs 3 + 8 + 10 = 21 bytes in total.
            if (valueLength > 4096 || bytes.length != keyLength + 8 + valueLength || (keyOnly && valueLength != 0)) {
                return null;
            }
            return new VaultMetadataMutation(key, !keyOnly ? Arrays.copyOfRange(bytes, keyLength + 8, bytes.length) : null);
        }
        return null;
    }

    /**
     * 118 bytes is the fixed part with no parents and an empty payload; 1048950 adds 16 parents of
     * 16 bytes and a 1 MiB payload.
     */
    public static VaultSyncEvent parseEvent(byte[] bytes) {
        if (bytes.length < 118 || bytes.length > 1048950) return null;
        Ref.IntRef cursor = new Ref.IntRef();
        byte[] magic = takeEventBytes(cursor, bytes, 4);
        if (magic == null || !Arrays.equals(magic, EVENT_MAGIC)) {
            return null;
        }
        Integer version = readEventU16(bytes, cursor);
        if (version == null || version.intValue() != 1) {
            return null;
        }
        byte[] vaultId = takeEventBytes(cursor, bytes, 16);
        if (vaultId == null) return null;

        byte[] scopeBytes = takeEventBytes(cursor, bytes, 1);
        Integer scopeCode = scopeBytes != null ? Integer.valueOf(ArraysKt.single(scopeBytes) & 255) : null;
        if (scopeCode == null) return null;
        int code = scopeCode;
        // Scope codes are matched by a linear search over the enum entries; an unknown code
        // returns null.
        Iterator it = VaultSyncScope.getEntries().iterator();
        VaultSyncScope scope = null;
        while (true) {
            if (!it.hasNext()) break;
            Object next = it.next();
            if (((VaultSyncScope) next).code == code) {
                scope = (VaultSyncScope) next;
                break;
            }
        }
        if (scope == null) return null;
        // The u64 fields are read with all 64 bits, so values of 2^63 and above arrive as negative
        // longs.
        Long epoch = readEventU64(bytes, cursor);
        if (epoch == null) return null;
        byte[] eventId = takeEventBytes(cursor, bytes, 16);
        if (eventId == null) return null;
        byte[] authorDeviceId = takeEventBytes(cursor, bytes, 32);
        if (authorDeviceId == null) return null;
        Long authorSequence = readEventU64(bytes, cursor);
        if (authorSequence == null) return null;
        Long createdAt = readEventU64(bytes, cursor);
        if (createdAt == null) return null;
        Integer operationValue = readEventU16(bytes, cursor);
        if (operationValue == null) return null;
        int operation = operationValue.intValue();
        byte[] objectId = takeEventBytes(cursor, bytes, 16);
        if (objectId == null) return null;

        byte[] countBytes = takeEventBytes(cursor, bytes, 1);
        Integer parentCountValue = countBytes != null ? Integer.valueOf(ArraysKt.single(countBytes) & 255) : null;
        if (parentCountValue == null) return null;
        int parentCount = parentCountValue;
        // At most 16 parent IDs, each 16 bytes, the same limit encodeEvent enforces.
        if (parentCount > 16) return null;
        ArrayList parentIds = new ArrayList(parentCount);
        for (int i = 0; i < parentCount; i++) {
            byte[] parentId = takeEventBytes(cursor, bytes, 16);
            if (parentId == null) return null;
            parentIds.add(parentId);
        }
        // Parents must be sorted and unique, matching encodeEvent, so each set of parents has one
        // encoding.
        if (!isStrictlyAscending(parentIds)) {
            return null;
        }

        // The payload length is a big-endian u32 that must fit a signed int.
        byte[] lengthBytes = takeEventBytes(cursor, bytes, 4);
        Integer payloadLengthValue;
        long length;
        // Each byte is widened with & 0xffL before shifting so the top byte cannot sign-extend;
        // lengths above Integer.MAX_VALUE become null.
        if (lengthBytes != null && (length = (lengthBytes[0] & 0xffL) << 24 | (lengthBytes[1] & 0xffL) << 16
                | (lengthBytes[2] & 0xffL) << 8 | lengthBytes[3] & 0xffL) <= 2147483647L) {
            payloadLengthValue = (int) length;
        } else {
            payloadLengthValue = null;
        }
        if (payloadLengthValue == null) return null;
        int payloadLength = payloadLengthValue;
        if (payloadLength > 1048576) {
            return null;
        }
        // The payload must run exactly to the end of the input, so a declared length that
        // disagrees with the actual remainder is rejected before copying.
        if (cursor.element != bytes.length - payloadLength) {
            return null;
        }
        byte[] payload = takeEventBytes(cursor, bytes, payloadLength);
        if (payload == null || cursor.element != bytes.length) {
            return null;
        }
        return new VaultSyncEvent(vaultId, scope, epoch, eventId, authorDeviceId, authorSequence, createdAt,
                operation, objectId, parentIds, payload);
    }

    /**
     * Returns a copy of the next count bytes and advances the cursor, or null without moving it
     * when count is negative or fewer than count bytes remain; comparing against bytes.length -
     * count avoids overflowing offset + count.
     */
    public static final byte[] takeManifestBytes(Ref.IntRef cursor, byte[] bytes, int count) {
        if (count >= 0) {
            int offset = cursor.element;
            if (offset <= bytes.length - count) {
                byte[] slice = Arrays.copyOfRange(bytes, offset, offset + count);
                cursor.element += count;
                return slice;
            }
        }
        return null;
    }

    /**
     * Returns the next count bytes and advances the cursor, or null without moving it when fewer
     * than count bytes remain.
     */
    public static final byte[] takeBytes(Ref.IntRef cursor, byte[] bytes, int count) {
        int offset = cursor.element;
        if (offset > bytes.length - count) {
            return null;
        }
        byte[] slice = Arrays.copyOfRange(bytes, offset, offset + count);
        cursor.element += count;
        return slice;
    }

    /**
     * Behaves exactly like takeManifestBytes: null for a negative count or too few remaining
     * bytes, otherwise a copy and an advanced cursor.
     */
    public static final byte[] takeEventBytes(Ref.IntRef cursor, byte[] bytes, int count) {
        if (count >= 0) {
            int offset = cursor.element;
            if (offset <= bytes.length - count) {
                byte[] slice = Arrays.copyOfRange(bytes, offset, offset + count);
                cursor.element += count;
                return slice;
            }
        }
        return null;
    }

    /** Reads a length-prefixed UTF-8 string when the version is 2 and the flag bit is set. */
    public static final String readFlaggedString(int version, int flags, Ref.IntRef cursor, byte[] bytes, int flag) {
        // Any other version or a clear flag bit reads nothing and leaves the cursor where it was.
        if (version == 2 && (flags & flag) != 0) {
            byte[] lengthBytes = takeBytes(cursor, bytes, 1);
            if (lengthBytes != null) {
                int length = ArraysKt.single(lengthBytes) & 0xff;
                // Lengths of 1 to 64 are accepted; a zero or longer length returns null after the
                // length byte has already been consumed.
                if (1 <= length && length < 65) {
                    byte[] textBytes = takeBytes(cursor, bytes, length);
                    if (textBytes != null) {
                        String text = StringsKt.decodeToString(textBytes);
                        // Re-encoding must give back the same byte count, which rejects input
                        // where decoding substituted replacement characters and changed the size.
                        if (StringsKt.encodeToByteArray(text).length == length) {
                            return text;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Big-endian: bytes 0x01 0x02 give 258.
     */
    public static final Integer readEventU16(byte[] bytes, Ref.IntRef cursor) {
        byte[] pair = takeEventBytes(cursor, bytes, 2);
        if (pair == null) {
            return null;
        }
        int high = (pair[0] & 0xff) << 8;
        return pair[1] & 0xff | high;
    }

    /**
     * Builds the value in a long so four bytes can be checked against Integer.MAX_VALUE; e.g. 0x80
     * 0x00 0x00 0x00 (2147483648) returns null.
     */
    public static final Integer readManifestInt(byte[] bytes, Ref.IntRef cursor) {
        long value = 0L;
        for (int i = 0; i < 4; i++) {
            Integer next = readManifestByte(bytes, cursor);
            if (next == null) {
                return null;
            }
            value = value << 8 | next.intValue();
        }
        // The cursor has already moved four bytes even when the value is rejected.
        if (value <= 2147483647L) {
            return (int) value;
        }
        return null;
    }

    /**
     * Accepts only values from 0 to Long.MAX_VALUE, so a first byte of 0x80 or above leads to
     * null.
     */
    public static final Long readManifestLong(byte[] bytes, Ref.IntRef cursor) {
        long value = 0L;
        for (int i = 0; i < 8; i++) {
            Integer next = readManifestByte(bytes, cursor);
            if (next == null) {
                return null;
            }
            int nextByte = next;
            // Another shift would overflow a signed long.
            if (value > 36028797018963967L) {
                return null;
            }
            value = value << 8 | nextByte;
        }
        // Catches a negative result from the last shift, so the top bit of the first byte is
        // rejected.
        if (value >= 0L) {
            return value;
        }
        return null;
    }

    /**
     * Unlike readManifestLong this keeps all 64 bits without a range check, so callers must treat
     * the result as unsigned.
     */
    public static final Long readEventU64(byte[] bytes, Ref.IntRef cursor) {
        byte[] eight = takeEventBytes(cursor, bytes, 8);
        if (eight == null) {
            return null;
        }
        int length = eight.length;
        long value = 0L;
        for (int i = 0; i < length; i++) {
            value = value << 8 | eight[i] & 0xffL;
        }
        return value;
    }

    /**
     * Returns the next byte as 0 to 255 and advances the cursor by one, or null at the end of
     * input.
     */
    public static final Integer readManifestByte(byte[] bytes, Ref.IntRef cursor) {
        byte[] one = takeManifestBytes(cursor, bytes, 1);
        if (one != null) {
            return ArraysKt.single(one) & 0xff;
        }
        return null;
    }

    /**
     * Writes the layout parseManifest reads; every check here throws IllegalArgumentException
     * instead of producing bytes the parser would reject.
     */
    public static byte[] encodeManifest(AttachmentManifest manifest) {
        byte[] blobId = manifest.blobId;
        if (blobId.length != 16) {
            throw new IllegalArgumentException("blobId must be 16 bytes");
        }
        byte[] fileId = manifest.fileId;
        if (fileId.length != 16) {
            throw new IllegalArgumentException("fileId must be 16 bytes");
        }
        byte[] cipherHash = manifest.cipherHash;
        if (cipherHash.length != 32) {
            throw new IllegalArgumentException("cipherHash must be 32 bytes");
        }
        byte[] plaintextHash = manifest.plaintextHash;
        if (plaintextHash.length != 32) {
            throw new IllegalArgumentException("plaintextHash must be 32 bytes");
        }
        // Counters must stay below 2^53.
        long epoch = manifest.epoch;
        // 9007199254740992 is 2^53; epoch and byteCount must be at least 1, plaintextBytes at
        // least 0.
        if (1L > epoch || epoch >= 9007199254740992L) {
            throw new IllegalArgumentException("epoch is out of range");
        }
        long byteCount = manifest.byteCount;
        if (1L > byteCount || byteCount >= 9007199254740992L) {
            throw new IllegalArgumentException("byteCount is out of range");
        }
        long plaintextBytes = manifest.plaintextBytes;
        if (0L > plaintextBytes || plaintextBytes >= 9007199254740992L) {
            throw new IllegalArgumentException("plaintextBytes is out of range");
        }
        int chunkCount = manifest.chunkCount;
        if (chunkCount < 1) {
            throw new IllegalArgumentException("chunkCount must be positive");
        }
        int vaultChunkBytes = manifest.vaultChunkBytes;
        if (vaultChunkBytes < 1) {
            throw new IllegalArgumentException("vaultChunkBytes must be positive");
        }
        int vaultChunkCount = manifest.vaultChunkCount;
        if (vaultChunkCount < 1) {
            throw new IllegalArgumentException("vaultChunkCount must be positive");
        }
        byte[] wrappedKey = manifest.wrappedKey;
        int wrappedKeyLength = wrappedKey.length;
        if (1 > wrappedKeyLength || wrappedKeyLength >= 513) {
            throw new IllegalArgumentException("invalid wrapped key");
        }
        // Geometry is checked before the text fields; e.g. 100000 plaintext bytes in 65536-byte
        // chunks need 2 chunks and a byteCount of 100032.
        if (!isManifestGeometryValid(manifest)) {
            throw new IllegalArgumentException("manifest geometry disagrees with itself");
        }
        String name = manifest.name;
        byte[] nameBytes = StringsKt.encodeToByteArray(name);
        String mime = manifest.mime;
        byte[] mimeBytes = StringsKt.encodeToByteArray(mime);
        int nameLength = nameBytes.length;
        // The limits are on UTF-8 bytes, not characters, because the wire stores byte lengths in
        // one byte each.
        if (1 > nameLength || nameLength >= 256) {
            throw new IllegalArgumentException("invalid name length");
        }
        int mimeLength = mimeBytes.length;
        if (1 > mimeLength || mimeLength >= 128) {
            throw new IllegalArgumentException("invalid mime length");
        }
        for (int i = 0; i < name.length(); i++) {
            if (name.charAt(i) < ' ') {
                throw new IllegalArgumentException("name contains control characters");
            }
        }
        for (int i = 0; i < mime.length(); i++) {
            if (mime.charAt(i) < ' ') {
                throw new IllegalArgumentException("mime contains control characters");
            }
        }
        // 140 is the 139 fixed bytes (magic, version, IDs, counters, hashes and the 2-byte key
        // length) plus the name length byte; the extra 1 is the MIME length byte.
        int size = wrappedKey.length + 140 + nameBytes.length + 1 + mimeBytes.length;
        byte[] out = new byte[size];
        Ref.IntRef cursor = new Ref.IntRef();
        writeManifestBytes(out, cursor, MANIFEST_MAGIC);
        writeManifestByte(cursor, out, 1);
        writeManifestBytes(out, cursor, blobId);
        writeManifestBytes(out, cursor, fileId);
        writeManifestLong(out, cursor, epoch);
        writeManifestLong(out, cursor, byteCount);
        writeManifestLong(out, cursor, plaintextBytes);
        writeManifestInt(cursor, out, chunkCount);
        writeManifestInt(cursor, out, vaultChunkBytes);
        writeManifestInt(cursor, out, vaultChunkCount);
        writeManifestBytes(out, cursor, cipherHash);
        writeManifestBytes(out, cursor, plaintextHash);
        int keyLength = wrappedKey.length;
        // The key length is at most 512, so it fits the big-endian u16 written here.
        writeManifestByte(cursor, out, keyLength >>> 8);
        writeManifestByte(cursor, out, keyLength & 0xff);
        writeManifestBytes(out, cursor, wrappedKey);
        writeManifestByte(cursor, out, nameBytes.length);
        writeManifestBytes(out, cursor, nameBytes);
        writeManifestByte(cursor, out, mimeBytes.length);
        writeManifestBytes(out, cursor, mimeBytes);
        // A mismatch would mean the size formula and the write sequence disagree.
        if (cursor.element != size) {
            throw new IllegalStateException("Check failed.");
        }
        return out;
    }

    /**
     * Writes the layout parseMetadata reads; a null value is written as a zero-length value.
     */
    public static byte[] encodeMetadata(VaultMetadataMutation mutation) {
        Pattern pattern = Pattern.compile("[a-z][a-z0-9_.-]{0,63}");
        String key = mutation.key;
        // Because the pattern allows only ASCII, the key is 1 to 64 bytes and its length fits the
        // single byte written below.
        if (!pattern.matcher(key).matches()) {
            throw new IllegalArgumentException("invalid metadata key");
        }
        byte[] keyBytes = StringsKt.encodeToByteArray(key);
        byte[] value = mutation.value;
        if (value == null) {
            value = new byte[0];
        }
        // The 4096-byte limit keeps the length within the two bytes written below and matches the
        // parser.
        if (value.length > 4096) {
            throw new IllegalArgumentException("metadata value is too large");
        }
        // Eight bytes cover magic, version, key length and value length; e.g. key "ab" with a
        // 5-byte value gives 2 + 8 + 5 = 15 bytes.
        byte[] out = new byte[keyBytes.length + 8 + value.length];
        l_2.i(0, 0, 0, 12, METADATA_MAGIC, out);
        out[4] = 1;
        out[5] = (byte) keyBytes.length;
        l_2.i(6, 0, 0, 12, keyBytes, out);
        int length = keyBytes.length;
        // The value length goes out big-endian right after the key.
        out[6 + length] = (byte) (value.length >>> 8);
        out[length + 7] = (byte) value.length;
        l_2.i(length + 8, 0, 0, 12, value, out);
        return out;
    }

    /**
     * Writes the layout parseEvent reads; batchEvents also uses the output to compare events byte
     * for byte.
     */
    public static byte[] encodeEvent(VaultSyncEvent vaultSyncEvent) {
        byte[] vaultId = vaultSyncEvent.vaultId;
        if (vaultId.length != 16) throw new IllegalArgumentException("vaultId must be 16 bytes");
        byte[] eventId = vaultSyncEvent.eventId;
        if (eventId.length != 16) throw new IllegalArgumentException("eventId must be 16 bytes");
        byte[] authorDeviceId = vaultSyncEvent.authorDeviceId;
        if (authorDeviceId.length != 32) throw new IllegalArgumentException("authorDeviceId must be 32 bytes");
        int operation = vaultSyncEvent.operation;
        if (operation < 0 || operation >= 65536) {
            throw new IllegalArgumentException("operation must fit u16");
        }
        byte[] objectId = vaultSyncEvent.objectId;
        if (objectId.length != 16) throw new IllegalArgumentException("objectId must be 16 bytes");
        List parentIds = (List) vaultSyncEvent.parentIds;
        if (parentIds.size() > 16) throw new IllegalArgumentException("too many parent IDs");
        if (!parentIds.isEmpty()) {
            for (Object parentId : parentIds) {
                if (((byte[]) parentId).length != 16) throw new IllegalArgumentException("parent ID must be 16 bytes");
            }
        }
        // Parent IDs must be strictly ascending by unsigned bytes, so a caller has to sort them
        // first.
        if (!isStrictlyAscending(parentIds)) throw new IllegalArgumentException("parent IDs must be unique and sorted");
        byte[] payload = vaultSyncEvent.payload;
        if (payload.length > 1048576) throw new IllegalArgumentException("payload is too large");
        // 118 fixed bytes plus 16 per parent plus the payload, e.g. 2 parents and a 10-byte
        // payload give 160 bytes.
        int size = parentIds.size() * 16 + 118 + payload.length;
        byte[] out = new byte[size];
        Ref.IntRef cursor = new Ref.IntRef();
        writeEventBytes(out, cursor, EVENT_MAGIC);
        // Version 1 as a big-endian u16.
        int versionOffset = cursor.element;
        // The cursor is advanced one byte at a time so it always points just past the last byte
        // written.
        cursor.element = versionOffset + 1;
        out[versionOffset] = 0;
        cursor.element = versionOffset + 2;
        out[versionOffset + 1] = 1;

        writeEventBytes(out, cursor, vaultId);

        VaultSyncScope vaultSyncScope = vaultSyncEvent.scope;
        // The scope code is truncated to one byte; parseEvent maps it back by matching the enum's
        // code.
        out[cursor.element++] = (byte) vaultSyncScope.code;

        writeEventLong(out, cursor, vaultSyncEvent.epoch);
        writeEventBytes(out, cursor, eventId);
        writeEventBytes(out, cursor, authorDeviceId);
        writeEventLong(out, cursor, vaultSyncEvent.authorSequence);
        // Hybrid time is written in the third u64 slot, after the author sequence.
        writeEventLong(out, cursor, vaultSyncEvent.hybridTime);

        int operationOffset = cursor.element;
        cursor.element = operationOffset + 1;
        // The operation was checked to be 0 to 65535 above, so the two bytes hold it without loss.
        out[operationOffset] = (byte) (operation >>> 8);
        cursor.element = operationOffset + 2;
        out[operationOffset + 1] = (byte) operation;

        writeEventBytes(out, cursor, objectId);

        int parentCount = parentIds.size();
        // At most 16 parents, so the count fits one byte.
        out[cursor.element++] = (byte) parentCount;
        for (Object parentId : parentIds) {
            writeEventBytes(out, cursor, (byte[]) parentId);
        }

        // Payload length as a big-endian u32.
        int length = payload.length;
        int lengthOffset = cursor.element;
        cursor.element = lengthOffset + 1;
        out[lengthOffset] = (byte) (length >>> 24);
        cursor.element = lengthOffset + 2;
        out[lengthOffset + 1] = (byte) (length >>> 16);
        cursor.element = lengthOffset + 3;
        out[lengthOffset + 2] = (byte) (length >>> 8);
        cursor.element = lengthOffset + 4;
        out[lengthOffset + 3] = (byte) length;

        writeEventBytes(out, cursor, payload);
        // A mismatch would mean the size formula and the write sequence disagree.
        if (cursor.element != size) {
            throw new IllegalStateException("Check failed.");
        }
        return out;
    }

    /**
     * Advances the cursor by source.length; the target array must have room, since no bounds check
     * is done here.
     */
    public static final void writeManifestBytes(byte[] out, Ref.IntRef cursor, byte[] source) {
        l_2.i(cursor.element, 0, 0, 12, source, out);
        cursor.element += source.length;
    }

    /**
     * Advances the cursor by source.length after the call, the same as the manifest and event
     * variants.
     */
    public static final void writeBytes(byte[] out, Ref.IntRef cursor, byte[] source) {
        l_2.i(cursor.element, 0, 0, 12, source, out);
        cursor.element += source.length;
    }

    /**
     * Advances the cursor by source.length; callers size out in advance so the final cursor equals
     * its length.
     */
    public static final void writeEventBytes(byte[] out, Ref.IntRef cursor, byte[] source) {
        l_2.i(cursor.element, 0, 0, 12, source, out);
        cursor.element += source.length;
    }

    /** Writes a big-endian 64-bit value. */
    public static final void writeEventLong(byte[] out, Ref.IntRef cursor, long value) {
        // The last element of 56 down to 0 in steps of 8 is 0, so the loop writes 8 bytes, most
        // significant first, using shifts 56, 48, ... 0.
        int shift = 56;
        int last = ProgressionUtilKt.getProgressionLastElement(56, 0, -8);
        if (last <= 56) {
            while (true) {
                // The unsigned shift and byte cast keep only the low 8 bits of each step, so
                // negative values are written as their two's-complement bytes.
                out[cursor.element++] = (byte) (int) (value >>> shift);
                if (shift == last) {
                    return;
                }
                shift -= 8;
            }
        }
    }

    /** Writes a big-endian 32-bit value. */
    public static final void writeManifestInt(Ref.IntRef cursor, byte[] out, int value) {
        // The top byte needs no mask because >>> 24 already leaves only 8 bits.
        writeManifestByte(cursor, out, value >>> 24);
        writeManifestByte(cursor, out, value >>> 16 & 0xff);
        writeManifestByte(cursor, out, value >>> 8 & 0xff);
        writeManifestByte(cursor, out, value & 0xff);
    }

    /** Writes a big-endian 64-bit value. */
    public static final void writeManifestLong(byte[] out, Ref.IntRef cursor, long value) {
        // Same 56-to-0 loop as writeEventLong; the & 0xffL mask makes the sign-extending >> give
        // the same bytes.
        int shift = 56;
        int last = ProgressionUtilKt.getProgressionLastElement(56, 0, -8);
        if (last <= 56) {
            while (true) {
                writeManifestByte(cursor, out, (int) (value >> shift & 0xffL));
                if (shift == last) {
                    return;
                }
                shift -= 8;
            }
        }
    }

    public static final void writeManifestByte(Ref.IntRef cursor, byte[] out, int value) {
        // Only the low 8 bits are stored; the cursor moves one byte, and writing past the end
        // throws ArrayIndexOutOfBoundsException.
        out[cursor.element++] = (byte) value;
    }

    /** Checks that the chunk count and the stored byte count (16 bytes of overhead per chunk) match the plaintext size. */
    public static boolean isManifestGeometryValid(AttachmentManifest attachmentManifest) {
        // A plaintext of 0 bytes or non-positive chunk values always fail.
        long plaintextBytes = attachmentManifest.plaintextBytes;
        if (plaintextBytes >= 1L) {
            int vaultChunkBytes = attachmentManifest.vaultChunkBytes;
            if (vaultChunkBytes >= 1) {
                int vaultChunkCount = attachmentManifest.vaultChunkCount;
                if (vaultChunkCount >= 1) {
                    long chunkBytes = vaultChunkBytes;
                    // Ceiling division, e.g. 100000 bytes in 65536-byte chunks gives (100000 +
                    // 65535) / 65536 = 2 chunks.
                    long expectedChunks = (plaintextBytes + chunkBytes - 1L) / chunkBytes;
                    long chunkCount = vaultChunkCount;
                    // byteCount must equal the plaintext plus 16 bytes per chunk, e.g. 100000 + 2
                    // * 16 = 100032; the products are done in long, so large counts do not
                    // overflow int.
                    if (expectedChunks == chunkCount && attachmentManifest.byteCount == chunkCount * 16 + plaintextBytes) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Compares two byte arrays as unsigned bytes, then by length. */
    public static final int compareIds(byte[] left, byte[] right) {
        // Bytes are compared as 0 to 255, so 0x80 sorts after 0x7f; when one array is a prefix of
        // the other, the shorter sorts first, e.g. {0x01} before {0x01, 0x00}.
        int min = Math.min(left.length, right.length);
        for (int i = 0; i < min; i++) {
            int result = Intrinsics.compare(left[i] & 0xff, right[i] & 0xff);
            if (result != 0) return result;
        }
        return Intrinsics.compare(left.length, right.length);
    }

    /** Compares two byte arrays as unsigned bytes, then by length. */
    public static int compareUnsignedBytes(byte[] left, byte[] right) {
        // Gives the same results as compareIds for every input, e.g. {0xff} sorts after {0x00,
        // 0x00} because the first byte decides.
        int min = Math.min(left.length, right.length);
        for (int i = 0; i < min; i++) {
            int result = Intrinsics.compare(left[i] & 0xff, right[i] & 0xff);
            if (result != 0) return result;
        }
        return Intrinsics.compare(left.length, right.length);
    }
}
