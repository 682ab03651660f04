/*
 * Runs submitted signal tasks one at a time on a single thread, holding at most 128 waiting tasks,
 * and stops on close.
 */
package app.call.mailbox;

import app.call.NamedThreadFactory;

import java.io.Closeable;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Single-thread worker with a bounded queue; excess tasks are rejected.
 */
public final class CallSignalWorker implements Closeable, AutoCloseable {
    public final AtomicBoolean closed = new AtomicBoolean(false);
    /**
     * With one thread and a 128-slot queue, AbortPolicy makes a submit throw
     * RejectedExecutionException once 128 tasks wait behind a running one, and also after
     * shutdown.
     */
    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new ArrayBlockingQueue<>(128), new NamedThreadFactory(6), new ThreadPoolExecutor.AbortPolicy());

    @Override
    public final void close() {
        closed.set(true);
        executor.shutdownNow();
    }
}
