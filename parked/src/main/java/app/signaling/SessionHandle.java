package app.signaling;

/**
 * Pairs a generation with its mailbox credentials.
 */
public final class SessionHandle {
    public final long generation;
    public final L4.MailboxCredentials handle;

    public SessionHandle(long generation, L4.MailboxCredentials handle) {
        this.generation = generation;
        this.handle = handle;
        I6.m_2.e(handle, "handle");
    }
}
