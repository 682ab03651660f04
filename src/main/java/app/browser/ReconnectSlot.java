/*
 * Tracks one reconnect attempt: its registry version, connection, job and active flag. cancel
 * clears the flag first so activeSessions skips the slot, then closes the connection and cancels
 * the job where set.
 */
package app.browser;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ReconnectSlot {
    public final long version;
    public volatile ExecutorCloser connection;
    public kotlinx.coroutines.Job job;
    public final AtomicBoolean active = new AtomicBoolean(true);

    public ReconnectSlot(long version) {
        this.version = version;
    }

    public final void cancel() {
        this.active.set(false);
        ExecutorCloser connection = this.connection;
        if (connection != null) {
            connection.close();
        }
        kotlinx.coroutines.Job job = this.job;
        if (job != null) {
            job.cancel(null);
        }
    }
}
