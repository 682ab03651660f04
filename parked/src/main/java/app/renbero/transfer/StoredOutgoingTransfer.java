/*
 * Holds an outgoing transfer as stored: the peer's hex id, the file offer, the content key, an
 * optional media descriptor, optional circle and logical file ids with a boxed target count, and
 * the durable transfer state. Instances are built only through the constructor and read through
 * public fields or getOffer. equals, hashCode and toString each walk the eight fields in
 * declaration order.
 */
package app.renbero.transfer;

import app.renbero.internal.DigestMixer;
import filetransfer.DurableTransferState;
import filetransfer.FileOffer;
import media.MediaAttachmentDescriptor;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class StoredOutgoingTransfer {

    public final String peerHex;
    public final FileOffer offer;
    public final byte[] contentKey;
    public final MediaAttachmentDescriptor mediaDescriptor;
    public final String circleIdHex;
    public final String logicalFileIdHex;
    public final Integer circleTargetCount;
    public final DurableTransferState state;

    /**
     * No argument is null-checked, and the key array is stored by reference, not copied.
     */
    public StoredOutgoingTransfer(String peerHex, FileOffer offer, byte[] contentKey, MediaAttachmentDescriptor mediaDescriptor, String circleIdHex, String logicalFileIdHex, Integer circleTargetCount, DurableTransferState state) {
        this.peerHex = peerHex;
        this.offer = offer;
        this.contentKey = contentKey;
        this.mediaDescriptor = mediaDescriptor;
        this.circleIdHex = circleIdHex;
        this.logicalFileIdHex = logicalFileIdHex;
        this.circleTargetCount = circleTargetCount;
        this.state = state;
    }

    public final FileOffer getOffer() {
        return this.offer;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StoredOutgoingTransfer)) {
            return false;
        }
        // The first mismatching field returns false; every comparison goes through null-safe
        // Intrinsics.areEqual, including contentKey and the boxed circleTargetCount.
        StoredOutgoingTransfer other = (StoredOutgoingTransfer) o;
        if (!Intrinsics.areEqual(this.peerHex, other.peerHex)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.offer, other.offer)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.contentKey, other.contentKey)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.mediaDescriptor, other.mediaDescriptor)) {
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
        if (!Intrinsics.areEqual(this.state, other.state)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // peerHex and then offer seed the value, and DigestMixer.addBytes folds in the key bytes
        // with multiplier 31; peerHex and offer are dereferenced directly, so both are expected to
        // be non-null.
        int result = DigestMixer.addBytes((this.offer.hashCode() + (this.peerHex.hashCode() * 31)) * 31, 31, this.contentKey);
        MediaAttachmentDescriptor mediaAttachmentDescriptor = this.mediaDescriptor;
        // Each optional field counts as 0 when null, and the running value is multiplied by 31
        // before the next field.
        result = (result + (mediaAttachmentDescriptor == null ? 0 : mediaAttachmentDescriptor.hashCode())) * 31;
        String circleId = this.circleIdHex;
        result = (result + (circleId == null ? 0 : circleId.hashCode())) * 31;
        String logicalFileId = this.logicalFileIdHex;
        result = (result + (logicalFileId == null ? 0 : logicalFileId.hashCode())) * 31;
        Integer targetCount = this.circleTargetCount;
        // state is added last, with no trailing multiply and no null guard; a null and a zero
        // circleTargetCount both contribute 0 here.
        return this.state.hashCode() + ((result + (targetCount != null ? targetCount.hashCode() : 0)) * 31);
    }

    @Override
    public final String toString() {
        // The key is rendered as a bracketed list of signed bytes, or as null when absent.
        String keyText = Arrays.toString(this.contentKey);
        StringBuilder sb = new StringBuilder();
        sb.append("StoredOutgoingTransfer(peerHex=");
        sb.append(this.peerHex);
        sb.append(", offer=");
        sb.append(this.offer);
        sb.append(", contentKey=");
        sb.append(keyText);
        sb.append(", mediaDescriptor=");
        sb.append(this.mediaDescriptor);
        sb.append(", circleIdHex=");
        sb.append(this.circleIdHex);
        sb.append(", logicalFileIdHex=");
        sb.append(this.logicalFileIdHex);
        sb.append(", circleTargetCount=");
        sb.append(this.circleTargetCount);
        sb.append(", state=");
        sb.append(this.state);
        sb.append(")");
        return sb.toString();
    }
}
