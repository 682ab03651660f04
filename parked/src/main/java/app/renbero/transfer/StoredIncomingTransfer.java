/*
 * Holds a received transfer as stored: the peer's hex id, the file offer, the content key bytes,
 * an optional media descriptor and the durable transfer state. copy derives an updated record that
 * reuses the peer, offer and descriptor from its source. It takes a new state and, depending on
 * the changes mask, either the given key or the source's key.
 */
package app.renbero.transfer;

import filetransfer.DurableTransferState;
import filetransfer.FileOffer;
import media.MediaAttachmentDescriptor;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class StoredIncomingTransfer {

    public final String peerHex;
    public final FileOffer offer;
    public final byte[] contentKey;
    public final MediaAttachmentDescriptor mediaDescriptor;
    public final DurableTransferState state;

    /**
     * References are stored as given, with no null checks; the key array is kept by reference, so
     * later writes to that array show up here.
     */
    public StoredIncomingTransfer(String peerHex, FileOffer offer, byte[] contentKey, MediaAttachmentDescriptor mediaDescriptor, DurableTransferState state) {
        this.peerHex = peerHex;
        this.offer = offer;
        this.contentKey = contentKey;
        this.mediaDescriptor = mediaDescriptor;
        this.state = state;
    }

    // Bit 4 in changes keeps the source's content key instead of the given one.
    public static StoredIncomingTransfer copy(StoredIncomingTransfer source, byte[] contentKey, DurableTransferState state, int changes) {
        String peerHex = source.peerHex;
        FileOffer offer = source.offer;
        // For example, changes 4 or 5 keep source.contentKey, while 0 or 1 take the argument,
        // which may be null.
        byte[] key = (changes & 4) != 0 ? source.contentKey : contentKey;
        MediaAttachmentDescriptor mediaDescriptor = source.mediaDescriptor;
        // state is checked after the other fields are read but before construction, so a null
        // state throws and no copy is made.
        Intrinsics.checkNotNullParameter(state, "state");
        return new StoredIncomingTransfer(peerHex, offer, key, mediaDescriptor, state);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StoredIncomingTransfer)) {
            return false;
        }
        StoredIncomingTransfer other = (StoredIncomingTransfer) o;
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
        if (!Intrinsics.areEqual(this.state, other.state)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // peerHex and offer are dereferenced without a guard, so this expects both to be set; the
        // key is hashed by content via Arrays.hashCode, with null counted as 0.
        int result = ((((this.peerHex.hashCode() * 31) + this.offer.hashCode()) * 31) + (this.contentKey == null ? 0 : Arrays.hashCode(this.contentKey))) * 31;
        MediaAttachmentDescriptor mediaAttachmentDescriptor = this.mediaDescriptor;
        return this.state.hashCode() + ((result + (mediaAttachmentDescriptor == null ? 0 : mediaAttachmentDescriptor.hashCode())) * 31);
    }

    @Override
    public final String toString() {
        // Arrays.toString renders the key as a bracketed list of signed byte values, or as null.
        String keyText = Arrays.toString(this.contentKey);
        StringBuilder sb = new StringBuilder();
        sb.append("StoredIncomingTransfer(peerHex=");
        sb.append(this.peerHex);
        sb.append(", offer=");
        sb.append(this.offer);
        sb.append(", contentKey=");
        sb.append(keyText);
        sb.append(", mediaDescriptor=");
        sb.append(this.mediaDescriptor);
        sb.append(", state=");
        sb.append(this.state);
        sb.append(")");
        return sb.toString();
    }
}
