/*
 * Represents one outgoing file transfer as a flat record of final fields: the content's file id
 * and SHA-256 hex, the peer, naming and MIME data, byte and chunk counts, creation, expiry and
 * update times, lifecycle and failure, media kind and caption, position within a batch, a
 * view-once flag, circle fan-out fields and optional live metrics. The constructor rejects null
 * for four of them and accepts null for the rest. equals and hashCode both cover all twenty-two
 * fields, so two summaries match only when every field matches. toString prints the fields in
 * declaration order.
 */
package app.renbero.transfer;

import app.renbero.shared.file.TransferFailure;
import app.renbero.shared.file.TransferLifecycle;
import app.renbero.shared.media.MediaKind;
import com.google.crypto.tink.shaded.protobuf.HashFolding;
import kotlin.jvm.internal.Intrinsics;
import org.bouncycastle.jcajce.provider.digest.HashSteps;

public final class OutgoingTransferSummary {

    /**
     * fileId and contentSha256Hex are null-checked in the constructor, and hashCode relies on that
     * when it dereferences fileId directly.
     */
    public final String fileId;
    public final String contentSha256Hex;
    /**
     * May be null, since no check is made; equals compares it null-safely through
     * Intrinsics.areEqual.
     */
    public final String peerHex;
    public final String displayName;
    public final String detectedMime;
    public final long byteCount;
    public final int chunkCount;
    public final long createdAtMs;
    public final long expiresAtMs;
    /**
     * lifecycle and failure are both required by the constructor, so a failure value is present
     * even when the lifecycle is not a failed one.
     */
    public final TransferLifecycle lifecycle;
    public final TransferFailure failure;
    public final long updatedAtMs;
    /**
     * Optional; a null kind hashes as 0 and compares equal only to another null.
     */
    public final MediaKind mediaKind;
    public final String caption;
    public final String batchIdHex;
    public final int batchIndex;
    public final int batchCount;
    public final boolean viewOnce;
    public final String circleIdHex;
    public final String logicalFileIdHex;
    /**
     * Boxed, so an absent count stays null and differs from a count of 0 in equals, though both
     * hash to 0.
     */
    public final Integer circleTargetCount;
    /**
     * Optional live metrics; compared through their own equals and hashed as 0 when null.
     */
    public final TransferLiveMetrics live;

    /**
     * Only fileId, contentSha256Hex, lifecycle and failure are null-checked, each failing fast
     * with the parameter name before any field is assigned; counts and times are stored as given,
     * with no range checks.
     */
    public OutgoingTransferSummary(String fileId, String contentSha256Hex, String peerHex, String displayName, String detectedMime, long byteCount, int chunkCount, long createdAtMs, long expiresAtMs, TransferLifecycle lifecycle, TransferFailure failure, long updatedAtMs, MediaKind mediaKind, String caption, String batchIdHex, int batchIndex, int batchCount, boolean viewOnce, String circleIdHex, String logicalFileIdHex, Integer circleTargetCount, TransferLiveMetrics live) {
        Intrinsics.checkNotNullParameter(fileId, "fileId");
        Intrinsics.checkNotNullParameter(contentSha256Hex, "contentSha256Hex");
        Intrinsics.checkNotNullParameter(lifecycle, "lifecycle");
        Intrinsics.checkNotNullParameter(failure, "failure");
        this.fileId = fileId;
        this.contentSha256Hex = contentSha256Hex;
        this.peerHex = peerHex;
        this.displayName = displayName;
        this.detectedMime = detectedMime;
        this.byteCount = byteCount;
        this.chunkCount = chunkCount;
        this.createdAtMs = createdAtMs;
        this.expiresAtMs = expiresAtMs;
        this.lifecycle = lifecycle;
        this.failure = failure;
        this.updatedAtMs = updatedAtMs;
        this.mediaKind = mediaKind;
        this.caption = caption;
        this.batchIdHex = batchIdHex;
        this.batchIndex = batchIndex;
        this.batchCount = batchCount;
        this.viewOnce = viewOnce;
        this.circleIdHex = circleIdHex;
        this.logicalFileIdHex = logicalFileIdHex;
        this.circleTargetCount = circleTargetCount;
        this.live = live;
    }

    /**
     * True only for the COMPLETED lifecycle; the failure field plays no part.
     */
    public final boolean isCompleted() {
        return this.lifecycle == TransferLifecycle.COMPLETED;
    }

    public final long getCreatedAtMs() {
        return this.createdAtMs;
    }

    public final String getPeerHex() {
        return this.peerHex;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof OutgoingTransferSummary)) {
            return false;
        }
        // Fields are compared in declaration order and the first mismatch returns false; strings
        // and object fields go through null-safe Intrinsics.areEqual, primitives through !=, and
        // lifecycle, failure and mediaKind are compared by reference.
        OutgoingTransferSummary other = (OutgoingTransferSummary) o;
        if (!Intrinsics.areEqual(this.fileId, other.fileId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.contentSha256Hex, other.contentSha256Hex)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.peerHex, other.peerHex)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.displayName, other.displayName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.detectedMime, other.detectedMime)) {
            return false;
        }
        if (this.byteCount != other.byteCount) {
            return false;
        }
        if (this.chunkCount != other.chunkCount) {
            return false;
        }
        if (this.createdAtMs != other.createdAtMs) {
            return false;
        }
        if (this.expiresAtMs != other.expiresAtMs) {
            return false;
        }
        if (this.lifecycle != other.lifecycle) {
            return false;
        }
        if (this.failure != other.failure) {
            return false;
        }
        if (this.updatedAtMs != other.updatedAtMs) {
            return false;
        }
        if (this.mediaKind != other.mediaKind) {
            return false;
        }
        if (!Intrinsics.areEqual(this.caption, other.caption)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.batchIdHex, other.batchIdHex)) {
            return false;
        }
        if (this.batchIndex != other.batchIndex) {
            return false;
        }
        if (this.batchCount != other.batchCount) {
            return false;
        }
        if (this.viewOnce != other.viewOnce) {
            return false;
        }
        if (!Intrinsics.areEqual(this.circleIdHex, other.circleIdHex)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.logicalFileIdHex, other.logicalFileIdHex)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.circleTargetCount, other.circleTargetCount)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.live, other.live)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Each step folds the next field into the running value with multiplier 31, in the same
        // order equals uses; fileId needs no null guard because the constructor rejects null.
        int result = HashSteps.addString(HashSteps.addString(HashSteps.addString(HashSteps.addString(this.fileId.hashCode() * 31, 31, this.contentSha256Hex), 31, this.peerHex), 31, this.displayName), 31, this.detectedMime);
        result = HashFolding.addLong(this.byteCount, result, 31);
        result = HashFolding.addInt(this.chunkCount, result, 31);
        result = HashFolding.addLong(this.createdAtMs, result, 31);
        result = HashFolding.addLong(this.expiresAtMs, result, 31);
        // lifecycle and failure are required, so they are hashed without a null guard.
        result = (result + this.lifecycle.hashCode()) * 31;
        result = (result + this.failure.hashCode()) * 31;
        result = HashFolding.addLong(this.updatedAtMs, result, 31);
        MediaKind mediaKind = this.mediaKind;
        // A null mediaKind contributes 0 before caption is folded in.
        result = HashSteps.addString((result + (mediaKind == null ? 0 : mediaKind.hashCode())) * 31, 31, this.caption);
        String batchIdHex = this.batchIdHex;
        result = (result + (batchIdHex == null ? 0 : batchIdHex.hashCode())) * 31;
        result = HashFolding.addInt(this.batchIndex, result, 31);
        result = HashFolding.addBoolean(HashFolding.addInt(this.batchCount, result, 31), 31, this.viewOnce);
        String circleIdHex = this.circleIdHex;
        result = (result + (circleIdHex == null ? 0 : circleIdHex.hashCode())) * 31;
        String logicalFileIdHex = this.logicalFileIdHex;
        result = (result + (logicalFileIdHex == null ? 0 : logicalFileIdHex.hashCode())) * 31;
        Integer circleTargetCount = this.circleTargetCount;
        result = (result + (circleTargetCount != null ? circleTargetCount.hashCode() : 0)) * 31;
        // live is added without a trailing multiply, so a null live leaves the accumulated value
        // unchanged.
        return (this.live == null ? 0 : this.live.hashCode()) + result;
    }

    @Override
    public final String toString() {
        // Every field is printed in declaration order, and null fields print as null.
        return "OutgoingTransferSummary(fileId=" + this.fileId + ", contentSha256Hex=" + this.contentSha256Hex + ", peerHex=" + this.peerHex + ", displayName=" + this.displayName + ", detectedMime=" + this.detectedMime + ", byteCount=" + this.byteCount + ", chunkCount=" + this.chunkCount + ", createdAtMs=" + this.createdAtMs + ", expiresAtMs=" + this.expiresAtMs + ", lifecycle=" + this.lifecycle + ", failure=" + this.failure + ", updatedAtMs=" + this.updatedAtMs + ", mediaKind=" + this.mediaKind + ", caption=" + this.caption + ", batchIdHex=" + this.batchIdHex + ", batchIndex=" + this.batchIndex + ", batchCount=" + this.batchCount + ", viewOnce=" + this.viewOnce + ", circleIdHex=" + this.circleIdHex + ", logicalFileIdHex=" + this.logicalFileIdHex + ", circleTargetCount=" + this.circleTargetCount + ", live=" + this.live + ")";
    }
}
