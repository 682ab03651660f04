/*
 * Value naming which fragment indices of one sender's fragmented packet are still missing. The
 * packet is identified by sender id, fragment id and total fragment count.
 */
package app.renbero.delivery2;

import app.renbero.internal.DigestMixer;

import com.google.crypto.tink.shaded.protobuf.a_2;

import java.util.Arrays;
import java.util.LinkedHashSet;

public final class FragmentRepairRequest {
    public final byte[] senderId;
    public final byte[] fragmentId;
    public final int totalFragments;
    /**
     * A LinkedHashSet keeps the indices in insertion order for toString. Its equals and hashCode
     * ignore order, so the same indices added in any order compare and hash alike.
     */
    public final LinkedHashSet missingIndices;

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FragmentRepairRequest)) {
            return false;
        }
        FragmentRepairRequest fragmentRepairRequest = (FragmentRepairRequest) other;
        return this.senderId.equals(fragmentRepairRequest.senderId) && this.fragmentId.equals(fragmentRepairRequest.fragmentId) && this.totalFragments == fragmentRepairRequest.totalFragments && this.missingIndices.equals(fragmentRepairRequest.missingIndices);
    }

    public FragmentRepairRequest(byte[] senderId, byte[] fragmentId, int totalFragments, LinkedHashSet missingIndices) {
        this.senderId = senderId;
        this.fragmentId = fragmentId;
        this.totalFragments = totalFragments;
        this.missingIndices = missingIndices;
    }

    public final int hashCode() {
        // Combines the sender and fragment id array hashes with the total using multipliers of 31,
        // then adds the set's hash.
        return this.missingIndices.hashCode() + a_2.b(this.totalFragments, DigestMixer.mix(Arrays.hashCode(this.senderId) * 31, 31, this.fragmentId), 31);
    }

    /**
     * Uses Arrays.toString so both ids print as lists of byte values.
     */
    public final String toString() {
        return "FragmentRepairRequest(senderId=" + Arrays.toString(this.senderId) + ", fragmentId=" + Arrays.toString(this.fragmentId) + ", totalFragments=" + this.totalFragments + ", missingIndices=" + this.missingIndices + ")";
    }
}
