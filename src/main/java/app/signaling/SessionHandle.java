/*
 * Immutable pair of a generation number and mailbox credentials; a null handle is rejected after
 * both fields are set.
 */
package app.signaling;

public final class SessionHandle {
    public final long generation;
    public final routing.MailboxCredentials handle;

    public SessionHandle(long generation, routing.MailboxCredentials handle) {
        this.generation = generation;
        this.handle = handle;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(handle, "handle");
    }
}
