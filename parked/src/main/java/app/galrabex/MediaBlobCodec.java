/*
 * Packs a media attachment descriptor into a compact big-endian byte blob and parses it back.
 * encode picks version 2 only when a caption, batch id or view-once flag must be carried. It sizes
 * the array up front and writes through the shared ByteCursor helpers. decode walks the same
 * layout with a cursor and returns null rather than throwing on malformed input. The fixed header
 * is 40 bytes: two magic bytes, version, a 16-byte file id, kind, flags, an 8-byte duration,
 * width, height, a one-byte mime length and a two-byte waveform length.
 */
package app.galrabex;

import app.renbero.shared.media.MediaKind;
import app.renbero.regex.StringUtils2;
import collections.ByteArrays;
import collections.ListUtils;
import filetransfer.FileId;
import media.MediaAttachmentDescriptor;
import Preconditions.ByteCursor;
import Preconditions.Intrinsics;

/** Wire codec for media descriptors: magic "CM", version (1 or 2), flags, then fixed fields. */
public abstract class MediaBlobCodec {
    public static MediaAttachmentDescriptor decode(byte[] data) {
        // Inputs shorter than the 40-byte version 1 header can't be valid, so they are refused
        // before any read.
        if (data.length < 40) return null;
        // An over-long length field surfaces as IllegalArgumentException from readBytes or as an
        // index exception from readByte, and the catch below turns both into null.
        try {
            ByteCursor cursor = new ByteCursor();
            if (readByte(data, cursor) != 'C' || readByte(data, cursor) != 'M') return null;
            int version = readByte(data, cursor);
            if (version != 1 && version != 2) return null;
            FileId fileId = new FileId(readBytes(cursor, data, 16));
            MediaKind kind = ListUtils.getOrNull(readByte(data, cursor), MediaKind.ENTRIES);
            if (kind == null) return null;
            int flags = readByte(data, cursor);
            // Version 1 allows only the audio (1) and metadata-stripped (2) bits, while version 2
            // adds view-once (4) and batch id (8). A version 1 blob with bit 8 set is therefore
            // refused, and no batch id is ever read for it.
            int knownMask = (version == 2) ? (1 | 2 | 4 | 8) : (1 | 2);
            if ((flags & ~knownMask) != 0) return null;
            long duration = 0;
            // Eight bytes are shifted in most significant first, so bytes 00 00 00 00 00 00 01 F4
            // give a duration of 500.
            for (int index = 0; index < 8; index++) duration = (duration << 8) | readByte(data, cursor);
            int width = readInt(data, cursor);
            int height = readInt(data, cursor);
            int mimeLength = readByte(data, cursor);
            // This is a two-byte big-endian length: bytes 01 00 give 256, the largest value
            // accepted.
            int waveformLength = (readByte(data, cursor) << 8) | readByte(data, cursor);
            if (waveformLength > 256) return null;
            int captionLength = 0; int batchIndex = 0; int batchCount = 0;
            if (version == 2) {
                captionLength = (readByte(data, cursor) << 8) | readByte(data, cursor);
                batchIndex = readByte(data, cursor);
                batchCount = readByte(data, cursor);
            }
            if (captionLength > 1024) return null;
            byte[] batchId = null;
            if ((flags & 8) != 0) batchId = readBytes(cursor, data, 16);
            String mime = StringUtils2.decodeUtf8(0, mimeLength, readBytes(cursor, data, mimeLength));
            byte[] peaks = readBytes(cursor, data, waveformLength);
            String caption = StringUtils2.decodeUtf8(0, captionLength, readBytes(cursor, data, captionLength));
            // Trailing bytes make the blob invalid, because every field must end exactly at the
            // array end.
            if (cursor.position != data.length) return null;
            return new MediaAttachmentDescriptor(fileId, kind, mime, duration, width, height,
                    (flags & 1) != 0, (flags & 2) != 0, peaks, caption, batchId, batchIndex, batchCount, (flags & 4) != 0);
        } catch (IllegalArgumentException | IndexOutOfBoundsException error) { return null; }
    }

    /**
     * Masking to 0..255 stops bytes above 0x7F from sign-extending, and the shared cursor advances
     * by one.
     */
    public static final int readByte(byte[] b, ByteCursor c) { return b[c.position++] & 0xFF; }
    /**
     * Reads four bytes big-endian, so a leading byte of 0x80 or more yields a negative int.
     */
    public static final int readInt(byte[] b, ByteCursor c) {
        return (readByte(b, c) << 24) | (readByte(b, c) << 16) | (readByte(b, c) << 8) | readByte(b, c);
    }
    public static final byte[] readBytes(ByteCursor c, byte[] src, int length) {
        // Requires a non-negative length that fits in the remaining bytes before anything is
        // copied or the cursor moves.
        if (length >= 0 && c.position + length <= src.length) {
            byte[] out = ByteArrays.copyOfRange(c.position, c.position + length, src);
            c.position += length; return out;
        }
        throw new IllegalArgumentException("Failed requirement.");
    }

    public static byte[] encode(MediaAttachmentDescriptor v) {
        Intrinsics.checkNotNullParameter(v, "value");
        byte[] mime = StringUtils2.encodeUtf8(v.detectedMime);
        byte[] caption = StringUtils2.encodeUtf8(v.caption);
        boolean viewOnce = v.viewOnce;
        byte[] batchId = v.batchId;
        // Falls back to version 1 when there is no caption, batch id or view-once flag, since
        // version 1 can't express any of them.
        boolean v2 = caption.length != 0 || batchId != null || viewOnce;
        // Example: a 9-byte mime with no peaks and no version 2 fields gives 40 + 9 = 49 bytes,
        // and adding a 5-byte caption without a batch id adds 4 + 5, giving 58.
        int size = 40 + mime.length + v.waveformPeaks.length + (v2 ? (4 + caption.length + (batchId != null ? batchId.length : 0)) : 0);
        byte[] out = new byte[size];
        ByteCursor c = new ByteCursor();
        writeByte(c, out, 'C'); writeByte(c, out, 'M');
        writeByte(c, out, v2 ? 2 : 1);
        writeBytes(out, c, v.fileId.getBytes());
        writeByte(c, out, v.kind.ordinal());
        // The flag bits are 1 audio, 2 metadata stripped, 4 view-once and 8 batch id present,
        // matching the masks decode accepts.
        writeByte(c, out, (v.hasAudio ? 1 : 0) | (v.metadataStripped ? 2 : 0) | (viewOnce ? 4 : 0) | (batchId != null ? 8 : 0));
        for (int shift = 56; shift >= 0; shift -= 8) writeByte(c, out, (int) ((v.durationMs >>> shift) & 0xFFL));
        for (int shift = 24; shift >= 0; shift -= 8) writeByte(c, out, (v.pixelWidth >>> shift) & 0xFF);
        for (int shift = 24; shift >= 0; shift -= 8) writeByte(c, out, (v.pixelHeight >>> shift) & 0xFF);
        writeByte(c, out, mime.length);
        byte[] peaks = v.waveformPeaks; writeByte(c, out, peaks.length >>> 8); writeByte(c, out, peaks.length);
        // The version 2 extras go in decode's read order: caption length, batch index, batch
        // count, then the batch id. All of these come before the variable-length mime, peaks and
        // caption.
        if (v2) { writeByte(c, out, caption.length >>> 8); writeByte(c, out, caption.length); writeByte(c, out, v.batchIndex); writeByte(c, out, v.batchCount); if (batchId != null) writeBytes(out, c, batchId); }
        writeBytes(out, c, mime); writeBytes(out, c, peaks); if (v2) writeBytes(out, c, caption);
        // Checks that the bytes written match the size computed in advance.
        if (c.position != size) throw new IllegalArgumentException("Failed requirement.");
        return out;
    }
    public static final void writeBytes(byte[] target, ByteCursor c, byte[] value) {
        // copies the whole of value to the cursor position
        ByteArrays.copyInto(c.position, 0, 0, 12, value, target);
        // Advancing by value.length keeps the cursor in step with the size that encode computes.
        c.position += value.length;
    }
    public static final void writeByte(ByteCursor c, byte[] out, int value) { out[c.position++] = (byte) value; }
}
