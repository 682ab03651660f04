/*
 * Carries the media options for an outgoing attachment: kind, duration, pixel size, audio and
 * metadata flags, waveform peaks, caption and batch position. After the file is staged,
 * PrepareOutgoingFileCoroutine copies these fields, together with the signed offer's file id and
 * MIME type, into a MediaAttachmentDescriptor. When no draft is given, no descriptor is built. The
 * short constructor fixes duration, audio and waveform to neutral values.
 */
package app.renbero.transfer;

import app.renbero.internal.BlobChunkReceipt;

import app.renbero.shared.media.MediaKind;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class MediaAttachmentDraft {

    public final MediaKind kind;

    public final long durationMs;

    public final int pixelWidth;

    public final int pixelHeight;

    public final boolean hasAudio;

    public final boolean metadataStripped;

    /**
     * Kept by reference without copying, so changes to the caller's array show in toString.
     */
    public final byte[] waveformPeaks;

    public final String caption;

    /**
     * May be null; in that case hashCode adds 0 and toString prints null.
     */
    public final byte[] batchId;

    public final int batchIndex;

    public final int batchCount;

    public final boolean viewOnce;

    public MediaAttachmentDraft(MediaKind kind, long durationMs, int pixelWidth, int pixelHeight, boolean hasAudio, boolean metadataStripped, byte[] waveformPeaks, String caption, byte[] batchId, int batchIndex, int batchCount, boolean viewOnce) {
        // caption is the only null-checked argument, and an empty caption is accepted.
        Intrinsics.checkNotNullParameter(caption, "caption");
        this.kind = kind;
        this.durationMs = durationMs;
        this.pixelWidth = pixelWidth;
        this.pixelHeight = pixelHeight;
        this.hasAudio = hasAudio;
        this.metadataStripped = metadataStripped;
        this.waveformPeaks = waveformPeaks;
        this.caption = caption;
        this.batchId = batchId;
        this.batchIndex = batchIndex;
        this.batchCount = batchCount;
        this.viewOnce = viewOnce;
    }

    // Bits 4 and 8 of defaultsMask reset the pixel width and height to 0.
    public MediaAttachmentDraft(MediaKind kind, int pixelWidth, int pixelHeight, boolean metadataStripped, String caption, byte[] batchId, int batchIndex, int batchCount, boolean viewOnce, int defaultsMask) {
        // Duration is forced to 0, hasAudio to false and waveformPeaks to a new empty array. Mask
        // bits other than 4 and 8 have no effect. Example: mask 12 zeroes both sizes, while mask 4
        // with 640 by 480 gives width 0 and height 480.
        this(kind, 0L, (defaultsMask & 4) != 0 ? 0 : pixelWidth, (defaultsMask & 8) != 0 ? 0 : pixelHeight, false, metadataStripped, new byte[0], caption, batchId, batchIndex, batchCount, viewOnce);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MediaAttachmentDraft)) {
            return false;
        }
        MediaAttachmentDraft mediaAttachmentDraft = (MediaAttachmentDraft) obj;
        if (this.kind != mediaAttachmentDraft.kind || this.durationMs != mediaAttachmentDraft.durationMs || this.pixelWidth != mediaAttachmentDraft.pixelWidth || this.pixelHeight != mediaAttachmentDraft.pixelHeight || this.hasAudio != mediaAttachmentDraft.hasAudio || this.metadataStripped != mediaAttachmentDraft.metadataStripped || !Intrinsics.areEqual(this.waveformPeaks, mediaAttachmentDraft.waveformPeaks) || !Intrinsics.areEqual(this.caption, mediaAttachmentDraft.caption) || !Intrinsics.areEqual(this.batchId, mediaAttachmentDraft.batchId) || this.batchIndex != mediaAttachmentDraft.batchIndex || this.batchCount != mediaAttachmentDraft.batchCount || this.viewOnce != mediaAttachmentDraft.viewOnce) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // kind is dereferenced directly, so a draft built with a null kind throws here even though
        // both constructors accept it.
        int result = this.kind.hashCode() * 31;
        result = com.google.crypto.tink.shaded.protobuf.a_2.e(this.durationMs, result, 31);
        result = com.google.crypto.tink.shaded.protobuf.a_2.b(this.pixelWidth, result, 31);
        result = org.bouncycastle.jcajce.provider.digest.a_2.a(BlobChunkReceipt.hashBytes(com.google.crypto.tink.shaded.protobuf.a_2.d(com.google.crypto.tink.shaded.protobuf.a_2.d(com.google.crypto.tink.shaded.protobuf.a_2.b(this.pixelHeight, result, 31), 31, this.hasAudio), 31, this.metadataStripped), 31, this.waveformPeaks), 31, this.caption);
        // batchId is hashed by content through Arrays.hashCode, with 0 for a null id.
        result = (result + (this.batchId == null ? 0 : Arrays.hashCode(this.batchId))) * 31;
        result = com.google.crypto.tink.shaded.protobuf.a_2.b(this.batchIndex, result, 31);
        result = com.google.crypto.tink.shaded.protobuf.a_2.b(this.batchCount, result, 31);
        // viewOnce is added last with no further multiply.
        return Boolean.hashCode(this.viewOnce) + result;
    }

    @Override
    public final String toString() {
        String waveform = Arrays.toString(this.waveformPeaks);
        // Arrays.toString prints the id bytes as a list, or null when batchId is null.
        String batchIdText = Arrays.toString(this.batchId);
        StringBuilder sb = new StringBuilder("MediaAttachmentDraft(kind=");
        sb.append(this.kind);
        sb.append(", durationMs=");
        sb.append(this.durationMs);
        sb.append(", pixelWidth=");
        sb.append(this.pixelWidth);
        sb.append(", pixelHeight=");
        sb.append(this.pixelHeight);
        sb.append(", hasAudio=");
        sb.append(this.hasAudio);
        sb.append(", metadataStripped=");
        sb.append(this.metadataStripped);
        sb.append(", waveformPeaks=");
        sb.append(waveform);
        sb.append(", caption=");
        BlobChunkReceipt.appendFields(sb, this.caption, ", batchId=", batchIdText, ", batchIndex=");
        sb.append(this.batchIndex);
        sb.append(", batchCount=");
        sb.append(this.batchCount);
        sb.append(", viewOnce=");
        return com.google.crypto.tink.shaded.protobuf.a_2.j(sb, this.viewOnce, ")");
    }
}
