/*
 * Holds one transcript of a media file and rejects bad input at construction: the source hash must
 * be 32 bytes, the creation time non-negative, the language tag and engine id must match patterns
 * kept in ManifestEntryItem, and there may be at most 4096 segments. A single pass over the
 * segments checks their order, each end time and a running UTF-8 byte total. equals compares every
 * field, with the hash array compared by content.
 */
package media;

import filetransfer.FileId;

import Preconditions.Intrinsics;

import app.renbero.internal.DigestMixer;

import app.renbero.regex.StringUtils2;

import app.renbero.shared.media.MediaKind;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/** Transcript of a media file, made of segments ordered by start time. */
public final class TranscriptDocument {
    public final TranscriptId transcriptId;
    public final FileId sourceFileId;
    public final byte[] sourceSha256;
    public final MediaKind mediaKind;
    public final String languageTag;
    public final String engineId;
    public final long createdAtMs;
    public final boolean editedByUser;
    public final ArrayList segments;

    public TranscriptDocument(TranscriptId transcriptId, FileId sourceFileId, byte[] sourceSha256, MediaKind mediaKind, String languageTag, String engineId, long createdAtMs, boolean editedByUser, ArrayList segments) {
        Intrinsics.checkNotNullParameter(mediaKind, "mediaKind");
        Intrinsics.checkNotNullParameter(languageTag, "languageTag");
        this.transcriptId = transcriptId;
        this.sourceFileId = sourceFileId;
        this.sourceSha256 = sourceSha256;
        this.mediaKind = mediaKind;
        this.languageTag = languageTag;
        this.engineId = engineId;
        this.createdAtMs = createdAtMs;
        this.editedByUser = editedByUser;
        this.segments = segments;
        // A SHA-256 digest is 32 bytes; a null array fails here with a NullPointerException when
        // its length is read.
        if (sourceSha256.length != 32) {
            throw new IllegalArgumentException("source hash must be SHA-256");
        }
        if (createdAtMs < 0) {
            throw new IllegalArgumentException("invalid transcript creation time");
        }
        if (!ManifestEntryItem.languageTagPattern.matches(languageTag)) {
            throw new IllegalArgumentException("invalid BCP-47 language tag");
        }
        if (!ManifestEntryItem.engineIdPattern.matches(engineId)) {
            throw new IllegalArgumentException("invalid transcription engine id");
        }
        if (segments.size() > 4096) {
            throw new IllegalArgumentException("too many transcript segments");
        }
        // Each element is cast to TranscriptSegment, so a list holding any other type fails with a
        // ClassCastException.
        Iterator it = segments.iterator();
        // TranscriptSegment requires startMs >= 0, so starting at -1 lets the first segment always
        // pass the order check.
        long previousStart = -1;
        long totalBytes = 0;
        while (it.hasNext()) {
            TranscriptSegment segment = (TranscriptSegment) it.next();
            // The order only has to be non-decreasing: starts 0, 500, 500 pass, while 500 followed
            // by 400 fails. Overlapping intervals are not checked.
            if (segment.startMs < previousStart) {
                throw new IllegalArgumentException("transcript segments are unsorted");
            }
            // Only the end is capped, at 86,400,000 ms (24 hours); TranscriptSegment already
            // requires start < end, so the start is bounded too.
            if (segment.endMs > 86400000L) {
                throw new IllegalArgumentException("transcript exceeds maximum duration");
            }
            // The cap applies to the running total, not to each segment: at 4096 bytes per
            // segment, 256 full segments reach exactly 1,048,576 and pass, and one more byte
            // fails.
            totalBytes += StringUtils2.utf8Bytes(segment.text).length;
            if (totalBytes > 1048576L) {
                throw new IllegalArgumentException("transcript text is too large");
            }
            previousStart = segment.startMs;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof TranscriptDocument) {
            TranscriptDocument other = (TranscriptDocument) obj;
            // Segments are compared with ArrayList.equals, which pairs elements in order.
            return this.transcriptId.equals(other.transcriptId)
                    && this.sourceFileId.equals(other.sourceFileId)
                    && Arrays.equals(this.sourceSha256, other.sourceSha256)
                    && this.mediaKind == other.mediaKind
                    && Intrinsics.areEqual(this.languageTag, other.languageTag)
                    && this.engineId.equals(other.engineId)
                    && this.createdAtMs == other.createdAtMs
                    && this.editedByUser == other.editedByUser
                    && this.segments.equals(other.segments);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.segments.hashCode() + com.google.crypto.tink.shaded.protobuf.a_2.d(
                com.google.crypto.tink.shaded.protobuf.a_2.e(this.createdAtMs,
                        org.bouncycastle.jcajce.provider.digest.a_2.a(org.bouncycastle.jcajce.provider.digest.a_2.a((this.mediaKind.hashCode()
                        + DigestMixer.mix(DigestMixer.mix(Arrays.hashCode(this.transcriptId.bytes) * 31, 31, this.sourceFileId.bytes), 31, this.sourceSha256))
                        * 31,
                        31, this.languageTag), 31, this.engineId), 31),
                31, this.editedByUser);
    }

    @Override
    public final String toString() {
        // Arrays.toString renders the byte values of the array rather than its identity.
        String sourceHashText = Arrays.toString(this.sourceSha256);
        return "TranscriptDocument(transcriptId=" + this.transcriptId + ", sourceFileId=" + this.sourceFileId + ", sourceSha256=" + sourceHashText + ", mediaKind=" + this.mediaKind + ", languageTag=" + this.languageTag + ", engineId=" + this.engineId + ", createdAtMs=" + this.createdAtMs + ", editedByUser=" + this.editedByUser + ", segments=" + this.segments + ")";
    }
}
