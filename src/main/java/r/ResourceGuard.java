package r;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Guards a native resource against disposal while it is in use: once closed, the close, dispose
 * and disposed actions run, in that order, when the last use has ended.
 */
public final class ResourceGuard {
    public final AtomicBoolean closed = new AtomicBoolean(false);
    public final AtomicInteger activeUses = new AtomicInteger(0);
    private final AtomicBoolean released = new AtomicBoolean(false);
    private final Runnable close;
    private final Runnable dispose;
    private final Runnable disposed;

    public ResourceGuard(Runnable close, Runnable dispose, Runnable disposed) {
        this.close = close;
        this.dispose = dispose;
        this.disposed = disposed;
    }

    public void endUse() {
        // Only the use that brings the count to zero after closing starts the release.
        if (activeUses.decrementAndGet() == 0 && closed.get()) dispose();
    }

    public void dispose() {
        // The compareAndSet lets exactly one caller through once uses reach zero, so the actions
        // run at most once even when endUse and dispose race.
        if (activeUses.get() != 0 || !released.compareAndSet(false, true)) return;
        try {
            close.run();
            dispose.run();
        } finally {
            // disposed runs even if close or dispose throws; if close throws, dispose is skipped.
            disposed.run();
        }
    }
}
