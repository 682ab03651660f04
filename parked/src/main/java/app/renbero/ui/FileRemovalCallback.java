/*
 * Sets a shared completion flag and then hands the file to its worker's looper thread. The
 * throwable argument is cast but not otherwise used, and the flag is set before the post, so it
 * already reads true when the queued TaskRunnable runs.
 */
package app.renbero.ui;

import app.renbero.files.FileWorker;
import app.renbero.tasks.TaskRunnable;

import android.os.Handler;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FileRemovalCallback implements H6.c_2 {
    public final FileWorker worker;
    public final File file;
    public final AtomicBoolean completed;

    public FileRemovalCallback(AtomicBoolean atomicBoolean, FileWorker fileWorker, File file) {
        this.completed = atomicBoolean;
        this.worker = fileWorker;
        this.file = file;
    }

    @Override
    public final Object c(Object object) {
        Throwable throwable = (Throwable)object;
        this.completed.set(true);
        FileWorker worker = this.worker;
        new Handler(worker.looper).post(new TaskRunnable(2, worker, this.file));
        return s6.x_2.a;
    }
}
