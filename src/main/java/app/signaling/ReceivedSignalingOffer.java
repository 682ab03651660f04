/*
 * Immutable value pairing mailbox credentials with a signal string; neither field is checked for
 * null, and equals, hashCode and toString use both.
 */
package app.signaling;

public final class ReceivedSignalingOffer {
    public final routing.MailboxCredentials handle;
    public final String clearSignal;

    public ReceivedSignalingOffer(routing.MailboxCredentials handle, String clearSignal) {
        this.handle = handle;
        this.clearSignal = clearSignal;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ReceivedSignalingOffer)) {
            return false;
        }
        ReceivedSignalingOffer otherOffer = (ReceivedSignalingOffer) other;
        return
                kotlin.jvm.internal.Intrinsics.areEqual(handle, otherOffer.handle)
                        && kotlin.jvm.internal.Intrinsics.areEqual(clearSignal, otherOffer.clearSignal)
        ;
    }

    @Override
    public int hashCode() {
        int hash_twofold;

        // Result is 31 times the handle hash plus the signal hash; hashes 3 and 4 give 97.
        hash_twofold = handle.hashCode();
        hash_twofold = hash_twofold * 31;
        hash_twofold += clearSignal.hashCode();
        return hash_twofold;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Output has the form ReceivedSignalingOffer(handle=H, clearSignal=S).
        sb.append("ReceivedSignalingOffer(handle=");
        sb.append(this.handle);
        sb.append(", clearSignal=");
        sb.append(this.clearSignal);
        sb.append(")");
        return sb.toString();
    }
}
