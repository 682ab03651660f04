/*
 * Closes a browser link by shutting down two resources in order: first the reconnect coordinator,
 * then the link manager. The manager is closed directly if it is AutoCloseable. Otherwise it must
 * be an ExecutorService, which is shut down and awaited, unless it is the common ForkJoinPool or
 * has already terminated. The tracker function is stored but close never reads it.
 */
package app.browser;

import kotlin.jvm.functions.Function0;

import app.signaling.BrowserLinkManager;

import java.io.Closeable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public final class ExecutorCloser implements Closeable, AutoCloseable {
    public final BrowserLinkManager executor;
    public final BrowserReconnectPeerCoordinator sink;
    public final Function0<Boolean> tracker;

    public ExecutorCloser(BrowserLinkManager browserLinkManager, BrowserReconnectPeerCoordinator createOfferContinuation, Function0<Boolean> renberoApi) {
        this.executor = browserLinkManager;
        this.sink = createOfferContinuation;
        this.tracker = renberoApi;
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public final void close() {
        // The coordinator closes before the manager, so it stops feeding work before the manager
        // goes away.
        this.sink.close();
        BrowserLinkManager browserLinkManager = this.executor;
        if (browserLinkManager instanceof AutoCloseable) {
            browserLinkManager.close();
            return;
        }
        if (!((Object) browserLinkManager instanceof ExecutorService)) {
            // A manager that is neither AutoCloseable nor an ExecutorService has no way to be
            // closed, so this rejects it.
            throw new IllegalArgumentException();
        }
        ExecutorService executorService = (ExecutorService) (Object) browserLinkManager;
        // The shared common pool is left running because other code uses it too.
        if (executorService == ForkJoinPool.commonPool()) {
            return;
        }
        if (executorService.isTerminated()) {
            return;
        }
        executorService.shutdown();
        // Wait for termination; the first interrupt forces shutdownNow and the interrupt flag is restored at the end.
        boolean terminated = false;
        boolean interrupted = false;
        while (!terminated) {
            try {
                // Waits in one-day steps and loops until termination is confirmed, so close
                // returns only after every task has finished.
                terminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
            } catch (InterruptedException unused) {
                if (!interrupted) {
                    executorService.shutdownNow();
                    interrupted = true;
                }
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
