/*
 * Value-style snapshot of one incoming file transfer: identity, sender, size and chunk progress,
 * media details, batch position, content hash, lifecycle state and live metrics. The constructor
 * rejects a null fileId, contentSha256Hex, lifecycle or failure. Every other field is stored
 * exactly as passed, with no range or consistency checks. equals, hashCode and toString all cover
 * every field, so a snapshot taken after any progress or state change is a different value even
 * when the fileId is the same.
 */
package app.renbero.transfer;

import app.renbero.internal.BlobChunkReceipt;

import app.renbero.shared.file.TransferFailure;
import app.renbero.shared.file.TransferLifecycle;
import app.renbero.shared.media.MediaKind;

import runtime.Intrinsics;

import java.util.Arrays;

public final class IncomingTransferSummary {

    public final String fileId;

    public final String peerHex;

    public final String displayName;

    public final long byteCount;

    /**
     * Stored as given and never compared with chunkCount, so callers must not assume storedChunks
     * <= chunkCount or that either is non-negative.
     */
    public final int storedChunks;

    public final int chunkCount;

    public final String detectedMime;

    public final MediaKind mediaKind;

    public final long durationMs;

    /**
     * Kept by reference without copying, so later writes to the caller's array change what this
     * snapshot's toString prints.
     */
    public final byte[] waveformPeaks;

    public final String caption;

    public final String batchIdHex;

    public final int batchIndex;

    public final int batchCount;

    public final boolean viewOnce;

    public final String contentSha256Hex;

    public final long createdAtMs;

    public final String logicalFileIdHex;

    /**
     * Never null, because the constructor checks it; isCompleted reads this field and nothing
     * else.
     */
    public final TransferLifecycle lifecycle;

    /**
     * Never null, like lifecycle, which is why hashCode can call its hashCode without a guard.
     */
    public final TransferFailure failure;

    public final long updatedAtMs;

    /**
     * May be null; in that case hashCode adds 0 for it and toString prints null.
     */
    public final TransferLiveMetrics live;

    public IncomingTransferSummary(String fileId, String peerHex, String displayName, long byteCount, int storedChunks, int chunkCount, String detectedMime, MediaKind mediaKind, long durationMs, byte[] waveformPeaks, String caption, String batchIdHex, int batchIndex, int batchCount, boolean viewOnce, String contentSha256Hex, long createdAtMs, String logicalFileIdHex, TransferLifecycle lifecycle, TransferFailure failure, long updatedAtMs, TransferLiveMetrics live) {
        // These four are the only null checks. hashCode depends on fileId, lifecycle and failure
        // being non-null because it calls their hashCode directly.
        Intrinsics.checkNotNullParameter(fileId, "fileId");
        Intrinsics.checkNotNullParameter(contentSha256Hex, "contentSha256Hex");
        Intrinsics.checkNotNullParameter(lifecycle, "lifecycle");
        Intrinsics.checkNotNullParameter(failure, "failure");
        this.fileId = fileId;
        this.peerHex = peerHex;
        this.displayName = displayName;
        this.byteCount = byteCount;
        this.storedChunks = storedChunks;
        this.chunkCount = chunkCount;
        this.detectedMime = detectedMime;
        this.mediaKind = mediaKind;
        this.durationMs = durationMs;
        this.waveformPeaks = waveformPeaks;
        this.caption = caption;
        this.batchIdHex = batchIdHex;
        this.batchIndex = batchIndex;
        this.batchCount = batchCount;
        this.viewOnce = viewOnce;
        this.contentSha256Hex = contentSha256Hex;
        this.createdAtMs = createdAtMs;
        this.logicalFileIdHex = logicalFileIdHex;
        this.lifecycle = lifecycle;
        this.failure = failure;
        this.updatedAtMs = updatedAtMs;
        this.live = live;
    }

    public final long getCreatedAtMs() {
        return this.createdAtMs;
    }

    public final String getPeerHex() {
        return this.peerHex;
    }

    /**
     * Returns true only for COMPLETED. Every other lifecycle value gives false, and the failure
     * field is not consulted.
     */
    public final boolean isCompleted() {
        return this.lifecycle == TransferLifecycle.COMPLETED;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IncomingTransferSummary)) {
            return false;
        }
        IncomingTransferSummary incomingTransferSummary = (IncomingTransferSummary) obj;
        // All fields take part, including updatedAtMs and live. Two summaries with the same fileId
        // that differ only in updatedAtMs, for example 1000 versus 2000, fail this check and are
        // unequal.
        if (!Intrinsics.areEqual(this.fileId, incomingTransferSummary.fileId) || !Intrinsics.areEqual(this.peerHex, incomingTransferSummary.peerHex) || !Intrinsics.areEqual(this.displayName, incomingTransferSummary.displayName) || this.byteCount != incomingTransferSummary.byteCount || this.storedChunks != incomingTransferSummary.storedChunks || this.chunkCount != incomingTransferSummary.chunkCount || !Intrinsics.areEqual(this.detectedMime, incomingTransferSummary.detectedMime) || this.mediaKind != incomingTransferSummary.mediaKind || this.durationMs != incomingTransferSummary.durationMs || !Intrinsics.areEqual(this.waveformPeaks, incomingTransferSummary.waveformPeaks) || !Intrinsics.areEqual(this.caption, incomingTransferSummary.caption) || !Intrinsics.areEqual(this.batchIdHex, incomingTransferSummary.batchIdHex) || this.batchIndex != incomingTransferSummary.batchIndex || this.batchCount != incomingTransferSummary.batchCount || this.viewOnce != incomingTransferSummary.viewOnce || !Intrinsics.areEqual(this.contentSha256Hex, incomingTransferSummary.contentSha256Hex) || this.createdAtMs != incomingTransferSummary.createdAtMs || !Intrinsics.areEqual(this.logicalFileIdHex, incomingTransferSummary.logicalFileIdHex) || this.lifecycle != incomingTransferSummary.lifecycle || this.failure != incomingTransferSummary.failure || this.updatedAtMs != incomingTransferSummary.updatedAtMs || !Intrinsics.areEqual(this.live, incomingTransferSummary.live)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Starts from fileId.hashCode() * 31 with no null guard, relying on the constructor check.
        // The following steps fold in the remaining fields in declaration order.
        int result = org.bouncycastle.jcajce.provider.digest.a_2.a(org.bouncycastle.jcajce.provider.digest.a_2.a(this.fileId.hashCode() * 31, 31, this.peerHex), 31, this.displayName);
        result = com.google.crypto.tink.shaded.protobuf.a_2.e(this.byteCount, result, 31);
        result = com.google.crypto.tink.shaded.protobuf.a_2.b(this.storedChunks, result, 31);
        result = org.bouncycastle.jcajce.provider.digest.a_2.a(com.google.crypto.tink.shaded.protobuf.a_2.b(this.chunkCount, result, 31), 31, this.detectedMime);
        // A null mediaKind contributes 0 before the multiply by 31. batchIdHex and
        // logicalFileIdHex below are handled the same way.
        result = (result + (this.mediaKind == null ? 0 : this.mediaKind.hashCode())) * 31;
        result = org.bouncycastle.jcajce.provider.digest.a_2.a(BlobChunkReceipt.hashBytes(com.google.crypto.tink.shaded.protobuf.a_2.e(this.durationMs, result, 31), 31, this.waveformPeaks), 31, this.caption);
        result = (result + (this.batchIdHex == null ? 0 : this.batchIdHex.hashCode())) * 31;
        result = com.google.crypto.tink.shaded.protobuf.a_2.b(this.batchIndex, result, 31);
        result = org.bouncycastle.jcajce.provider.digest.a_2.a(com.google.crypto.tink.shaded.protobuf.a_2.d(com.google.crypto.tink.shaded.protobuf.a_2.b(this.batchCount, result, 31), 31, this.viewOnce), 31, this.contentSha256Hex);
        result = com.google.crypto.tink.shaded.protobuf.a_2.e(this.createdAtMs, result, 31);
        result = (result + (this.logicalFileIdHex != null ? this.logicalFileIdHex.hashCode() : 0)) * 31;
        // lifecycle and failure are hashed without a null guard, which matches the constructor
        // checks on both.
        result = (this.lifecycle.hashCode() + result) * 31;
        result = (this.failure.hashCode() + result) * 31;
        result = com.google.crypto.tink.shaded.protobuf.a_2.e(this.updatedAtMs, result, 31);
        // live is added last with no further multiply, and a null live adds 0.
        return (this.live == null ? 0 : this.live.hashCode()) + result;
    }

    @Override
    public final String toString() {
        // Arrays.toString shows the peak values rather than the array identity, and gives the text
        // null for a null array.
        String waveform = Arrays.toString(this.waveformPeaks);
        StringBuilder sb = new StringBuilder("IncomingTransferSummary(fileId=");
        sb.append(this.fileId);
        sb.append(", peerHex=");
        sb.append(this.peerHex);
        sb.append(", displayName=");
        sb.append(this.displayName);
        sb.append(", byteCount=");
        sb.append(this.byteCount);
        sb.append(", storedChunks=");
        sb.append(this.storedChunks);
        sb.append(", chunkCount=");
        sb.append(this.chunkCount);
        sb.append(", detectedMime=");
        sb.append(this.detectedMime);
        sb.append(", mediaKind=");
        sb.append(this.mediaKind);
        sb.append(", durationMs=");
        sb.append(this.durationMs);
        sb.append(", waveformPeaks=");
        sb.append(waveform);
        sb.append(", caption=");
        sb.append(this.caption);
        sb.append(", batchIdHex=");
        sb.append(this.batchIdHex);
        sb.append(", batchIndex=");
        sb.append(this.batchIndex);
        sb.append(", batchCount=");
        sb.append(this.batchCount);
        sb.append(", viewOnce=");
        sb.append(this.viewOnce);
        sb.append(", contentSha256Hex=");
        sb.append(this.contentSha256Hex);
        sb.append(", createdAtMs=");
        sb.append(this.createdAtMs);
        sb.append(", logicalFileIdHex=");
        sb.append(this.logicalFileIdHex);
        sb.append(", lifecycle=");
        sb.append(this.lifecycle);
        sb.append(", failure=");
        sb.append(this.failure);
        sb.append(", updatedAtMs=");
        sb.append(this.updatedAtMs);
        sb.append(", live=");
        sb.append(this.live);
        sb.append(")");
        return sb.toString();
    }
}
