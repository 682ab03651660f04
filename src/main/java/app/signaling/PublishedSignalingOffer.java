/*
 * Immutable value pairing mailbox credentials with an invite string; equality, hashing and text
 * all use both fields.
 */
package app.signaling;

public final class PublishedSignalingOffer {
    public final routing.MailboxCredentials handle;
    public final String invite;

    public PublishedSignalingOffer(routing.MailboxCredentials handle, String invite) {
        // A null invite throws here, before either field is assigned.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(invite, "invite");
        this.handle = handle;
        this.invite = invite;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PublishedSignalingOffer)) {
            return false;
        }
        PublishedSignalingOffer otherOffer = (PublishedSignalingOffer) other;
        // areEqual treats two nulls as equal and otherwise defers to equals.
        return
                kotlin.jvm.internal.Intrinsics.areEqual(handle, otherOffer.handle)
                        && kotlin.jvm.internal.Intrinsics.areEqual(invite, otherOffer.invite)
        ;
    }

    @Override
    public int hashCode() {
        int hash_threefold;

        // Result is 31 times the handle hash plus the invite hash; hashes 2 and 5 give 67.
        hash_threefold = handle.hashCode();
        hash_threefold = hash_threefold * 31;
        hash_threefold += invite.hashCode();
        return hash_threefold;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PublishedSignalingOffer(");
        // Produces text such as PublishedSignalingOffer(handle=H, invite=I), using each field's
        // own toString.
        sb.append("handle="); sb.append(handle); sb.append(", ");
        sb.append("invite="); sb.append(invite); sb.append(")");
        String str = sb.toString();
        return str;
    }
}
