/*
 * Groups a shared cancellation flag, a cancellable continuation and the target file for one
 * download. The AtomicBoolean allows one thread to set cancellation while another reads it.
 */
package app.renbero.ui;

import kotlinx.coroutines.CancellableContinuation;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DownloadTask {
    public final AtomicBoolean cancelled;
    public final CancellableContinuation scope;
    public final File file;

    public DownloadTask(AtomicBoolean atomicBoolean, CancellableContinuation cancellableContinuation, File file) {
        this.cancelled = atomicBoolean;
        this.scope = cancellableContinuation;
        this.file = file;
    }
}
