/*
 * DiscoveryListener subclass that keeps a context and a HandlerObserver bound to the main thread,
 * plus a callback, cancellation signal and executor assigned later.
 */
package app.cancel;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.os.CancellationSignal;

import java.util.concurrent.Executor;

import app.sorting.SortOrder;

import app.discovery.DiscoveryListener;

import app.tasks.HandlerObserver;

public final class CancellableRequest extends DiscoveryListener {
    /**
     * Not set by the constructor, so this stays null until assigned, as do cancellationSignal and
     * executor.
     */
    public SortOrder callback;
    public CancellationSignal cancellationSignal;
    public final Context context;
    public final HandlerObserver observer;
    public Executor executor;

    public CancellableRequest(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        // The Handler uses the main looper, so work the observer posts through it runs on the main
        // thread.
        android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
        this.observer = new HandlerObserver(this, handler, 3);
    }
}
