/*
 * Immutable record of a generation, an invite string that must be non-null, and mailbox
 * credentials.
 */
package app.signaling;

public final class SignalingInvite {
    public final long generation;
    public final String invite;
    public final routing.MailboxCredentials handle;

    public SignalingInvite(long generation, String invite, routing.MailboxCredentials handle) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(invite, "invite");
        this.generation = generation;
        this.invite = invite;
        this.handle = handle;
    }
}
