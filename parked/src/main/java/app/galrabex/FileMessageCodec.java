/*
 * Converts FileRef messages to and from the `CF` layout. Each message is the four-byte header from
 * writeHeader, a 16-byte file id, then fields for its kind. encode picks the layout by concrete
 * type, and parse checks the header, looks the kind up by code and dispatches to the matching
 * reader. Writers and readers must list fields in the same order and widths. Range lists pass the
 * same ascending, non-overlapping check in both directions.
 */
package app.galrabex;

import app.renbero.regex.StringUtils2;
import app.renbero.shared.file.FileAckStatus;
import app.renbero.shared.file.FileCancelReason;
import app.renbero.shared.file.FileMessageKind;
import app.circle.WireBuffer;
import enumlist.EnumEntryList;
import errors.ExhaustiveBranchException;
import filetransfer.ChunkRange;
import filetransfer.FileAccept;
import filetransfer.FileAck;
import filetransfer.FileCancel;
import filetransfer.FileChunk;
import filetransfer.FileId;
import filetransfer.FileKey;
import filetransfer.FileMedia;
import filetransfer.FileOffer;
import filetransfer.FileRef;
import filetransfer.FileWant;
import media.MediaAttachmentDescriptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Binary codec for `CF` chat file messages.
 *
 * Every inbound byte string is untrusted input.  The parser allocates only from declared
 * bounded fields, rejects trailing bytes, and returns `null` for malformed input rather than
 * throwing out of the receive path.
 */
public abstract class FileMessageCodec {

    /**
     * Each WireBuffer is sized to the exact total the branch writes; an ack, for example, is 4
     * header + 16 id + 1 status + 8 byte count = 29. A null message or an unlisted FileRef type
     * matches no instanceof test and reaches the final throw.
     */
    public static byte[] encode(FileRef message) {
        if (message instanceof FileOffer) {
            // Offers are always encoded with their signature, so an offer whose originSignature is
            // not 64 bytes makes encodeOffer throw.
            return encodeOffer((FileOffer) message, true);
        }
        if (message instanceof FileAccept) {
            FileMessageKind acceptKind = FileMessageKind.ACCEPT;
            FileAccept accept = (FileAccept) message;
            Long storageBudget = accept.storageBudgetBytes;
            // A non-null budget selects the encodeRanges layout with an 8-byte budget between the
            // id and the range count, which parse's accept case reads back in that order.
            return encodeRanges(acceptKind, accept.fileId, accept.wantedRanges, storageBudget);
        }
        if (message instanceof FileChunk) {
            FileChunk chunk = (FileChunk) message;
            byte[] sealedBytes = chunk.sealedBytes;
            // 28 fixed bytes: 4 header, 16 id, 4 chunk index and a 4-byte length prefix;
            // parseChunk later rejects sealed lengths outside 16 to 49216.
            WireBuffer chunkBuffer = new WireBuffer(8 + 16 + 4 + sealedBytes.length, 12);
            writeHeader(chunkBuffer, FileMessageKind.CHUNK, 1);
            chunkBuffer.writeBytes(chunk.fileId.getBytes());
            chunkBuffer.writeInt(chunk.chunkIndex);
            chunkBuffer.writeInt(sealedBytes.length);
            chunkBuffer.writeBytes(sealedBytes);
            return chunkBuffer.getDataIfConsumed();
        }
        if (message instanceof FileWant) {
            FileMessageKind wantKind = FileMessageKind.WANT;
            FileWant want = (FileWant) message;
            // The null budget selects the layout without a budget field, matching the want case in
            // parse.
            return encodeRanges(wantKind, want.fileId, want.missingRanges, (Long) null);
        }
        if (message instanceof FileAck) {
            WireBuffer ackBuffer = new WireBuffer(29, 12);
            writeHeader(ackBuffer, FileMessageKind.ACK, 1);
            FileAck ack = (FileAck) message;
            ackBuffer.writeBytes(ack.fileId.getBytes());
            ackBuffer.writeByte(ack.status.code);
            ackBuffer.writeLong(ack.storedAndVerifiedBytes);
            return ackBuffer.getDataIfConsumed();
        }
        if (message instanceof FileCancel) {
            // 21 = 4 header + 16 id + 1 reason code.
            WireBuffer cancelBuffer = new WireBuffer(21, 12);
            writeHeader(cancelBuffer, FileMessageKind.CANCEL, 1);
            FileCancel cancel = (FileCancel) message;
            cancelBuffer.writeBytes(cancel.fileId.getBytes());
            cancelBuffer.writeByte(cancel.reason.code);
            return cancelBuffer.getDataIfConsumed();
        }
        if (message instanceof FileKey) {
            // 52 = 4 header + 16 id + the 32-byte content key that parse reads back.
            WireBuffer keyBuffer = new WireBuffer(52, 12);
            writeHeader(keyBuffer, FileMessageKind.KEY, 1);
            FileKey key = (FileKey) message;
            keyBuffer.writeBytes(key.fileId.getBytes());
            keyBuffer.writeBytes(key.contentKey);
            return keyBuffer.getDataIfConsumed();
        } else if (message instanceof FileMedia) {
            FileMedia media = (FileMedia) message;
            byte[] descriptor = MediaBlobCodec.encode(media.descriptor);
            // The descriptor is written last and unprefixed, because parse hands every byte after
            // the id to MediaBlobCodec.decode.
            WireBuffer blob = new WireBuffer(4 + 16 + descriptor.length, 12);
            writeHeader(blob, FileMessageKind.MEDIA, 1);
            blob.writeBytes(media.fileId.getBytes());
            blob.writeBytes(descriptor);
            return blob.getDataIfConsumed();
        } else {
            throw new ExhaustiveBranchException(0);
        }
    }

    /**
     * Reads in a fixed order: magic, version, kind code, the kind's body, then a check for
     * leftover bytes. The readers below may throw IllegalArgumentException or
     * IndexOutOfBoundsException instead of returning null, because both are caught at the end and
     * mapped to null.
     */
    public static FileRef parse(byte[] raw) {
        // 4 + 4 + 12 = 20 is the 4-byte header plus the 16-byte file id that every kind begins
        // with, so shorter input cannot hold any message.
        if (raw.length < 4 + 4 + 12) {
            return null;
        }
        try {
            WireBuffer buf = new WireBuffer(raw, 11);
            // 67 and 70 are ASCII 'C' and 'F'.
            if (buf.readUnsignedByte() != 67 || buf.readUnsignedByte() != 70) {
                return null;
            }
            int version = buf.readUnsignedByte();
            if (version != 1 && version != 2) {
                return null;
            }
            int kindCode = buf.readUnsignedByte();
            // This is a linear search of the kind constants by wire code; no match leaves kind
            // null and rejects the input.
            EnumEntryList kinds = FileMessageKind.ENTRIES;
            Iterator kindIterator = org.bouncycastle.jcajce.provider.digest.a_2.b(kinds, kinds);
            FileMessageKind kind = null;
            while (kindIterator.hasNext()) {
                FileMessageKind candidate = (FileMessageKind) kindIterator.next();
                if (candidate.code == kindCode) {
                    kind = candidate;
                    break;
                }
            }
            if (kind == null) {
                return null;
            }
            // Offer v2 is the first version carrying `logicalFileId`; all messages tied to an existing
            // transfer remain v1.
            if (version == 2 && kind != FileMessageKind.OFFER) {
                return null;
            }
            FileRef message;
            // The cases follow FileMessageKind's declaration order through ordinal(), so
            // reordering those constants would route kinds to the wrong reader.
            switch (kind.ordinal()) {
                case 0:
                    message = parseOffer(buf, version);
                    break;
                case 1:
                    FileId fileId = readFileId(buf);
                    long budget = buf.readLong();
                    message = new FileAccept(fileId, budget, readRanges(buf));
                    break;
                case 2:
                    message = parseChunk(buf);
                    break;
                case 3:
                    message = new FileWant(readFileId(buf), readRanges(buf));
                    break;
                case 4:
                    FileId fileId2 = readFileId(buf);
                    // Status and reason codes are matched like the kind code; an unknown code
                    // rejects the whole message rather than falling back to a default.
                    int statusCode = buf.readUnsignedByte();
                    EnumEntryList statuses = FileAckStatus.ENTRIES;
                    Iterator statusIterator = org.bouncycastle.jcajce.provider.digest.a_2.b(statuses, statuses);
                    FileAckStatus status = null;
                    while (statusIterator.hasNext()) {
                        FileAckStatus candidate = (FileAckStatus) statusIterator.next();
                        if (candidate.code == statusCode) {
                            status = candidate;
                            break;
                        }
                    }
                    if (status == null) {
                        return null;
                    }
                    message = new FileAck(fileId2, status, buf.readLong());
                    break;
                case 5:
                    FileId fileId3 = readFileId(buf);
                    int reasonCode = buf.readUnsignedByte();
                    EnumEntryList reasons = FileCancelReason.ENTRIES;
                    Iterator reasonIterator = org.bouncycastle.jcajce.provider.digest.a_2.b(reasons, reasons);
                    FileCancelReason reason = null;
                    while (reasonIterator.hasNext()) {
                        FileCancelReason candidate = (FileCancelReason) reasonIterator.next();
                        if (candidate.code == reasonCode) {
                            reason = candidate;
                            break;
                        }
                    }
                    if (reason == null) {
                        return null;
                    }
                    message = new FileCancel(fileId3, reason);
                    break;
                case 6:
                    message = new FileKey(readFileId(buf), buf.readBytes(32));
                    break;
                case 7:
                    FileId fileId4 = readFileId(buf);
                    // The descriptor takes every byte left after the id; a null from
                    // MediaBlobCodec.decode rejects the message.
                    MediaAttachmentDescriptor descriptor = MediaBlobCodec.decode(buf.readBytes(raw.length - buf.position));
                    if (descriptor == null) {
                        return null;
                    }
                    message = new FileMedia(fileId4, descriptor);
                    break;
                default:
                    throw new ExhaustiveBranchException(0);
            }
            // Extra bytes after a well-formed body reject it; a 30-byte ack, for example, has one
            // byte left after its 29 are consumed.
            if (buf.position != raw.length) {
                return null;
            }
            return message;
        } catch (IllegalArgumentException ex) {
            return null;
        } catch (IndexOutOfBoundsException ex) {
            return null;
        }
    }

    /**
     * With includeSignature false the 64 signature bytes are left off, while parseOffer always
     * reads 64 after the MIME type, so only signed output has the layout parse expects. Version 2
     * is chosen exactly when logicalFileId is present.
     */
    public static byte[] encodeOffer(FileOffer offer, boolean includeSignature) {
        int version;
        if (includeSignature && offer.originSignature.length != 64) {
            throw new IllegalArgumentException("signed offer required");
        }
        if (offer.logicalFileId == null) {
            version = 1;
        } else {
            version = 2;
        }
        // Supported versions cover offer v1 without `logicalFileId` and offer v2 with it.
        byte[] displayNameBytes = StringUtils2.encodeToByteArray(offer.displayName);
        byte[] mimeBytes = StringUtils2.encodeToByteArray(offer.detectedMime);
        // 95 fixed bytes = 4 header + 16 id + 8 device id + 8 byte count + 4 chunk size + 4 chunk
        // count + 8 created + 8 expires + 32 hash + 2 name length + 1 MIME length; version 2 adds
        // 16 and a signature adds 64.
        WireBuffer buffer = new WireBuffer((includeSignature ? offer.originSignature.length : 0) + 95 + (version == 2 ? 16 : 0) + displayNameBytes.length + mimeBytes.length, 12);
        writeHeader(buffer, FileMessageKind.OFFER, version);
        buffer.writeBytes(offer.fileId.getBytes());
        buffer.writeBytes(offer.originDeviceId);
        buffer.writeLong(offer.byteCount);
        buffer.writeInt(offer.chunkSize);
        buffer.writeInt(offer.chunkCount);
        buffer.writeLong(offer.createdAtMs);
        buffer.writeLong(offer.expiresAtMs);
        buffer.writeBytes(offer.contentSha256);
        byte[] logicalFileId = offer.logicalFileId;
        if (logicalFileId != null) {
            buffer.writeBytes(logicalFileId);
        }
        int displayNameLength = displayNameBytes.length;
        if (displayNameLength < 0 || displayNameLength >= 65536) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // The name length is written as two bytes, high byte first, the form parseOffer
        // reassembles; a 300-byte name becomes 0x01, 0x2C.
        buffer.writeByte(displayNameLength >>> 8);
        buffer.writeByte(displayNameLength & 0xFF);
        // The MIME length is a single byte that parseOffer reads as unsigned, so it can express
        // only 0 to 255.
        buffer.writeByte(mimeBytes.length);
        buffer.writeBytes(displayNameBytes);
        buffer.writeBytes(mimeBytes);
        if (includeSignature) {
            buffer.writeBytes(offer.originSignature);
        }
        return buffer.getDataIfConsumed();
    }

    /**
     * Everything is checked before any write: at most 1024 ranges, each starting after the
     * previous range's last index. For example, start 0 count 4 ends at 3, so a next start of 3
     * throws and 4 passes; the initial -1 lets the first range begin at 0.
     */
    public static byte[] encodeRanges(FileMessageKind kind, FileId fileId, List ranges, Long budget) {
        int headerLength = 4 + 16 + 2;
        if (ranges.size() > 1024) {
            throw new IllegalArgumentException("too many ranges");
        }
        long previousEnd = -1;
        for (Object objectRange : ranges) {
            ChunkRange range = (ChunkRange) objectRange;
            if (range.startIndex <= previousEnd) {
                throw new IllegalArgumentException("ranges overlap or are unsorted");
            }
            // Computed in long so that a start near Integer.MAX_VALUE plus a large count cannot
            // wrap to a small value and let a later range pass the check.
            previousEnd = (long) range.startIndex + range.count - 1;
        }
        WireBuffer buffer;
        if (budget != null) {
            // 22 bytes of header, id and count, plus 8 for the budget and 8 per range, since start
            // and count are ints.
            buffer = new WireBuffer(headerLength + 8 + ranges.size() * 8, 12);
            writeHeader(buffer, kind, 1);
            buffer.writeBytes(fileId.getBytes());
            buffer.writeLong(budget.longValue());
            int length = ranges.size();
            if (!(0 <= length && length < 65536)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            buffer.writeByte(length >>> 8);
            buffer.writeByte(length & 0xFF);
            Iterator iterator = ranges.iterator();

            while (true) {
                if (!iterator.hasNext()) {
                    return buffer.getDataIfConsumed();
                }
                ChunkRange range = (ChunkRange) iterator.next();
                buffer.writeInt(range.startIndex);
                buffer.writeInt(range.count);
            }
        } else {
            buffer = new WireBuffer(headerLength + ranges.size() * 8, 12);
            writeHeader(buffer, kind, 1);
            buffer.writeBytes(fileId.getBytes());
            int length2 = ranges.size();
            if (0 <= length2 && length2 < 65536) {
                buffer.writeByte(length2 >>> 8);
                buffer.writeByte(length2 & 0xFF);
                Iterator iterator = ranges.iterator();

                while (true) {
                    if (!iterator.hasNext()) {
                        return buffer.getDataIfConsumed();
                    }
                    ChunkRange nextRange = (ChunkRange) iterator.next();
                    buffer.writeInt(nextRange.startIndex);
                    buffer.writeInt(nextRange.count);
                }
            } else {
                throw new IllegalArgumentException("Failed requirement.");
            }
        }
    }

    /**
     * The bound is checked before readBytes, so a corrupt length cannot request a huge array.
     * Lengths from 16 to 49216 inclusive pass, and a failure turns into null in parse.
     */
    public static FileChunk parseChunk(WireBuffer buf) {
        FileId fileId = readFileId(buf);
        int chunkIndex = buf.readInt();
        int sealedLength = buf.readInt();
        if (!(16 <= sealedLength && sealedLength < 49217)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        return new FileChunk(fileId, chunkIndex, buf.readBytes(sealedLength));
    }

    /**
     * Reads fields in the order encodeOffer writes them, with version 2 adding the 16-byte logical
     * id after the hash. The constructor arguments are evaluated left to right, so the name, MIME
     * and 64-byte signature reads happen in wire order. The string lengths are bounded at 65535
     * and 255 bytes.
     */
    public static FileOffer parseOffer(WireBuffer buf, int version) {
        int displayNameLength;
        FileId fileId = readFileId(buf);
        byte[] originDeviceId = buf.readBytes(8);
        long byteCount = buf.readLong();
        int chunkSize = buf.readInt();
        int chunkCount = buf.readInt();
        long createdAtMs = buf.readLong();
        long expiresAtMs = buf.readLong();
        byte[] contentSha256 = buf.readBytes(32);
        byte[] logicalFileId = version == 2 ? buf.readBytes(16) : null;
        displayNameLength = buf.readUnsignedByte() << 8 | buf.readUnsignedByte();
        int mimeLength = buf.readUnsignedByte();
        return new FileOffer(fileId, originDeviceId, StringUtils2.decodeToString(0, displayNameLength, buf.readBytes(displayNameLength)), StringUtils2.decodeToString(0, mimeLength, buf.readBytes(mimeLength)), byteCount, chunkSize, chunkCount, createdAtMs, expiresAtMs, contentSha256, buf.readBytes(64), logicalFileId);
    }

    /**
     * A count above 1024 is rejected before the list is allocated, so a corrupt count cannot force
     * a large allocation. The list then gets the same ordering check as in encodeRanges.
     */
    public static ArrayList readRanges(WireBuffer buf) {
        int count = buf.readUnsignedByte() << 8 | buf.readUnsignedByte();
        if (!(count <= 1024)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        ArrayList ranges = new ArrayList(count);
        for (int index = 0; index < count; index++) {
            // Arguments are evaluated left to right, so the first int read is the one encodeRanges
            // wrote from startIndex and the second is the one from count.
            ranges.add(new ChunkRange(buf.readInt(), buf.readInt()));
        }

        if (ranges.size() > 1024) {
            throw new IllegalArgumentException("too many ranges");
        }
        long previousEnd = -1;
        for (Object obj : ranges) {
            ChunkRange range = (ChunkRange) obj;
            if (range.startIndex <= previousEnd) {
                throw new IllegalArgumentException("ranges overlap or are unsorted");
            }
            previousEnd = (long) range.startIndex + range.count - 1;
        }
        return ranges;
    }

    public static FileId readFileId(WireBuffer buf) {
        return new FileId(buf.readBytes(16));
    }

    /**
     * Every encoder calls this first, and parse checks these four bytes in the same order.
     */
    public static void writeHeader(WireBuffer out, FileMessageKind kind, int version) {
        out.writeByte(67);
        out.writeByte(70);
        out.writeByte(version);
        out.writeByte(kind.code);
    }
}
