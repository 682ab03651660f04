package media;

import filetransfer.FileId;

import errors.ExhaustiveBranchException;

import Preconditions.Intrinsics;

import app.galrabex.FileLimits;

import app.renbero.internal.DigestMixer;

import app.renbero.regex.StringUtils;
import app.renbero.regex.StringUtils2;

import app.renbero.shared.media.MediaKind;

import java.util.Arrays;

/** Validated metadata for one media attachment. */
public final class MediaAttachmentDescriptor {
    public final FileId fileId;
    public final MediaKind kind;
    public final String detectedMime;

    /**
     * Playable media duration. Images and static attachments carry zero; voice notes,
     * circles, and videos carry a positive duration.
     */
    public final long durationMs;

    /** Dimensions for visual media. Zero for audio and static attachments. */
    public final int pixelWidth;

    public final int pixelHeight;

    /**
     * Whether the media stream contains an audio track. Voice notes and video
     * circles always do.
     */
    public final boolean hasAudio;

    /** Whether retained container metadata has been removed from source bytes. */
    public final boolean metadataStripped;

    /** Waveform peaks, at most 256 of them. */
    public final byte[] waveformPeaks;

    /** Text that applies to this attachment; may be empty. */
    public final String caption;

    /** 16-byte album identifier. Null for a standalone item. */
    public final byte[] batchId;

    /** Zero-based position inside [batchId]; zero for a standalone item. */
    public final int batchIndex;

    /** Number of coordinated occurrences in [batchId]; zero for a standalone item. */
    public final int batchCount;

    /** Whether an image or video attachment is a view-once item. */
    public final boolean viewOnce;

    public MediaAttachmentDescriptor(
            FileId fileId,
            MediaKind kind,
            String detectedMime,
            long durationMs,
            int pixelWidth,
            int pixelHeight,
            boolean hasAudio,
            boolean metadataStripped,
            byte[] waveformPeaks,
            String caption,
            byte[] batchId,
            int batchIndex,
            int batchCount,
            boolean viewOnce) {
        Intrinsics.checkNotNullParameter(kind, "kind");
        Intrinsics.checkNotNullParameter(waveformPeaks, "waveformPeaks");
        Intrinsics.checkNotNullParameter(caption, "caption");
        this.fileId = fileId;
        this.kind = kind;
        this.detectedMime = detectedMime;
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
        FileLimits.validateMimeType(detectedMime);
        if (durationMs < 0 || durationMs > 86400000L) {
            throw new IllegalArgumentException("invalid media duration");
        }
        if (pixelWidth < 0 || pixelWidth > 16384) {
            throw new IllegalArgumentException("invalid media width");
        }
        if (pixelHeight < 0 || pixelHeight > 16384) {
            throw new IllegalArgumentException("invalid media height");
        }
        if (waveformPeaks.length > 256) {
            throw new IllegalArgumentException("waveform is too large");
        }
        if (StringUtils2.utf8Bytes(caption).length > 1024
                || StringUtils.containsChar(caption, '\u0000')) {
            throw new IllegalArgumentException("invalid attachment caption");
        }
        if (batchId == null) {
            if (batchIndex != 0 || batchCount != 0) {
                throw new IllegalArgumentException("batch coordinates require a batch id");
            }
        } else if (batchId.length != 16) {
            throw new IllegalArgumentException("invalid batch id");
        } else if (batchCount < 2 || batchCount > 30
                || batchIndex < 0 || batchIndex >= batchCount) {
            throw new IllegalArgumentException("invalid batch coordinates");
        }
        if (viewOnce && kind != MediaKind.IMAGE && kind != MediaKind.VIDEO) {
            throw new IllegalArgumentException("view-once is limited to image and video attachments");
        }
        switch (kind.ordinal()) {
            case 0: // image
                if (!StringUtils2.startsWith(detectedMime, "image/", false)
                        || durationMs != 0) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                if (pixelWidth <= 0 || pixelHeight <= 0) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                break;
            case 1: // video
                if (!StringUtils2.startsWith(detectedMime, "video/", false)
                        || durationMs <= 0) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                if (pixelWidth <= 0 || pixelHeight <= 0) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                break;
            case 2: // voice note
                if (!StringUtils2.startsWith(detectedMime, "audio/", false)
                        || durationMs <= 0) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                if (pixelWidth != 0 || pixelHeight != 0) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                if (!hasAudio) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                break;
            case 3: // video circle: square video with audio
                if (!StringUtils2.startsWith(detectedMime, "video/", false)
                        || durationMs < 1
                        || durationMs > 60000L) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                if (pixelWidth != pixelHeight
                        || pixelWidth < 240
                        || pixelWidth > 1080) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                if (!hasAudio) {
                    throw new IllegalArgumentException(
                            "video circle must carry its audio track");
                }
                break;
            case 4:
            case 5: // static attachments
                if (durationMs != 0 || pixelWidth != 0 || pixelHeight != 0
                        || waveformPeaks.length != 0) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                break;
            default:
                throw new ExhaustiveBranchException(0);
        }
    }

    public static MediaAttachmentDescriptor withFileId(
            FileId fileId, MediaAttachmentDescriptor old) {
        return new MediaAttachmentDescriptor(fileId, old.kind, old.detectedMime,
                old.durationMs, old.pixelWidth, old.pixelHeight, old.hasAudio,
                old.metadataStripped, old.waveformPeaks, old.caption, old.batchId,
                old.batchIndex, old.batchCount, old.viewOnce);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof MediaAttachmentDescriptor) {
            MediaAttachmentDescriptor other = (MediaAttachmentDescriptor) obj;
            if (Intrinsics.areEqual(this.fileId, other.fileId) && this.kind == other.kind
                    && Intrinsics.areEqual(this.detectedMime, other.detectedMime)
                    && this.durationMs == other.durationMs
                    && this.pixelWidth == other.pixelWidth
                    && this.pixelHeight == other.pixelHeight
                    && this.hasAudio == other.hasAudio
                    && this.metadataStripped == other.metadataStripped
                    && Arrays.equals(this.waveformPeaks, other.waveformPeaks)
                    && Intrinsics.areEqual(this.caption, other.caption)
                    && (this.batchId == null && other.batchId == null
                            || this.batchId != null && other.batchId != null
                            && Arrays.equals(this.batchId, other.batchId))
                    && this.batchIndex == other.batchIndex
                    && this.batchCount == other.batchCount
                    && this.viewOnce == other.viewOnce) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int fileIdHash = Arrays.hashCode(this.fileId.bytes) * 31;
        int mimeHash = org.bouncycastle.jcajce.provider.digest.a_2.a(
                (this.kind.hashCode() + fileIdHash) * 31, 31, this.detectedMime);
        int captionHash = org.bouncycastle.jcajce.provider.digest.a_2.a(DigestMixer.mix(
                com.google.crypto.tink.shaded.protobuf.a_2.d(com.google.crypto.tink.shaded.protobuf.a_2.d(
                        ((com.google.crypto.tink.shaded.protobuf.a_2.e(this.durationMs, mimeHash, 31)
                                + this.pixelWidth) * 31 + this.pixelHeight) * 31,
                        31, this.hasAudio), 31, this.metadataStripped),
                31, this.waveformPeaks), 31, this.caption);
        byte[] batchId = this.batchId;
        int batchHash = (((captionHash + (batchId != null ? Arrays.hashCode(batchId) : 0)) * 31
                + this.batchIndex) * 31 + this.batchCount) * 31;
        return Boolean.hashCode(this.viewOnce) + batchHash;
    }

    @Override
    public final String toString() {
        String peaksText = Arrays.toString(this.waveformPeaks);
        String batchIdText = Arrays.toString(this.batchId);
        StringBuilder builder = new StringBuilder("MediaAttachmentDescriptor(fileId=");
        builder.append(this.fileId);
        builder.append(", kind=");
        builder.append(this.kind);
        builder.append(", detectedMime=");
        builder.append(this.detectedMime);
        builder.append(", durationMs=");
        builder.append(this.durationMs);
        builder.append(", pixelWidth=");
        builder.append(this.pixelWidth);
        builder.append(", pixelHeight=");
        builder.append(this.pixelHeight);
        builder.append(", hasAudio=");
        builder.append(this.hasAudio);
        builder.append(", metadataStripped=");
        builder.append(this.metadataStripped);
        builder.append(", waveformPeaks=");
        builder.append(peaksText);
        builder.append(", caption=");
        DigestMixer.appendFields(builder, this.caption, ", batchId=", batchIdText, ", batchIndex=");
        return com.google.crypto.tink.shaded.protobuf.a_2.j(builder.append(this.batchIndex)
                .append(", batchCount=").append(this.batchCount)
                .append(", viewOnce="), this.viewOnce, ")");
    }
}
