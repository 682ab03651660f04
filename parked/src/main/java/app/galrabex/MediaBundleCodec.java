/*
 * Serialises a transcript document and its segments to a big-endian blob and parses it back. The
 * 81-byte fixed header holds the magic, the version and an edited-by-user flag. It continues with
 * the transcript id, source file id, 32-byte source hash, creation time, media kind, the two
 * string lengths and the segment count. The language tag, the engine id and then each segment
 * follow it. Each segment takes 22 fixed bytes (start, end, confidence and text length) plus its
 * UTF-8 text. decode returns null on malformed input, while encode throws IllegalArgumentException
 * when a count or length won't fit.
 */
package app.galrabex;

import app.renbero.regex.StringUtils2;
import app.renbero.shared.media.MediaKind;
import app.circle.WireBuffer;
import collections.CollectionUtils;
import collections.ListUtils;
import filetransfer.FileId;
import media.TranscriptDocument;
import media.TranscriptId;
import media.TranscriptSegment;
import tuples.Pair;

import java.util.ArrayList;

/** Wire codec for transcript documents: magic "CT", version 1, flags, fixed fields, then the segments. */
public abstract class MediaBundleCodec {
    public static TranscriptDocument decode(byte[] data) {
        // 81 bytes is the size of a header with empty strings and no segments, so anything shorter
        // is refused.
        if (data.length < 81) return null;
        try {
            WireBuffer c = new WireBuffer(15, false, data);
            if (c.readByte() != 'C' || c.readByte() != 'T' || c.readByte() != 1) return null;
            // Only bit 1 (edited by user) is defined, and any other set bit rejects the blob.
            int flags = c.readByte(); if ((flags & ~1) != 0) return null;
            TranscriptId id = new TranscriptId(c.readBytes(16));
            FileId sourceFileId = new FileId(c.readBytes(16));
            byte[] sourceSha = c.readBytes(32); long createdAtMs = c.readLong();
            MediaKind sourceKind = ListUtils.getOrNull(c.readByte(), MediaKind.ENTRIES);
            if (sourceKind == null) return null;
            int lang = c.readByte(); int model = c.readByte(); int count = (c.readByte() << 8) | c.readByte();
            // Caps the segment count before the list is presized with it.
            if (count > 4096) return null;
            String languageTag = StringUtils2.decodeUtf8(0, lang, c.readBytes(lang));
            String engineId = StringUtils2.decodeUtf8(0, model, c.readBytes(model));
            ArrayList<TranscriptSegment> segments = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                long start = c.readLong(); long end = c.readLong(); int conf = (c.readByte()<<24)|(c.readByte()<<16)|(c.readByte()<<8)|c.readByte(); Integer confidence = null;
                // A value of -1 (four 0xFF bytes) means no confidence, and any other value must
                // lie in 0..1000000.
                if (conf != -1) { if (conf < 0 || conf >= 1000001) return null; confidence = conf; }
                int textLen = (c.readByte() << 8) | c.readByte(); String text = StringUtils2.decodeUtf8(0, textLen, c.readBytes(textLen));
                segments.add(new TranscriptSegment(start, end, text, confidence));
            }
            // Rejects trailing bytes after the last segment.
            if (c.position != c.buffer.length) return null;
            return new TranscriptDocument(id, sourceFileId, sourceSha, sourceKind, languageTag, engineId, createdAtMs, (flags & 1) != 0, segments);
        } catch (IllegalArgumentException | IndexOutOfBoundsException ignored) { return null; }
    }
    public static byte[] encode(TranscriptDocument value) {
        byte[] language = StringUtils2.encodeUtf8(value.languageTag); byte[] model = StringUtils2.encodeUtf8(value.engineId);
        ArrayList<byte[]> texts = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(value.segments, 10));
        for (TranscriptSegment segment : value.segments) texts.add(StringUtils2.encodeUtf8(segment.text));
        // Example: a 2-byte language, a 5-byte engine id and one segment with 11 bytes of text
        // give 81 + 2 + 5 + 22 + 11 = 121.
        int total = 81 + language.length + model.length + value.segments.size() * 22; for (byte[] text : texts) total += text.length;
        WireBuffer c = new WireBuffer(total, 16);
        c.writeByte('C'); c.writeByte('T'); c.writeByte(1); c.writeByte(value.editedByUser ? 1 : 0);
        c.writeBytes(value.transcriptId.getBytes()); c.writeBytes(value.sourceFileId.getBytes()); c.writeBytes(value.sourceSha256); c.writeLong(value.createdAtMs); c.writeByte(value.mediaKind.ordinal());
        c.writeByte(language.length); c.writeByte(model.length);
        int count = value.segments.size();
        // The count is written in two bytes, so 65536 or more can't be represented.
        if (count < 0 || count >= 65536) throw new IllegalArgumentException("Failed requirement.");
        c.writeByte(count >>> 8); c.writeByte(count);
        c.writeBytes(language); c.writeBytes(model);
        for (Pair<TranscriptSegment, byte[]> pair : ListUtils.zip(value.segments, texts)) {
            TranscriptSegment segment = pair.first; byte[] text = pair.second;
            // A null confidence is written as -1, the marker that decode maps back to null.
            c.writeLong(segment.startMs); c.writeLong(segment.endMs); int conf = segment.confidenceMicros==null ? -1 : segment.confidenceMicros; for (int i=24;i>=0;i-=8) c.writeByte((conf>>>i)&0xFF);
            if (text.length < 0 || text.length >= 65536) throw new IllegalArgumentException("Failed requirement.");
            c.writeByte(text.length >>> 8); c.writeByte(text.length); c.writeBytes(text);
        }
        // Confirms the writes filled exactly the computed total.
        if (c.position != c.buffer.length) throw new IllegalArgumentException("Failed requirement.");
        return c.buffer; }
}
