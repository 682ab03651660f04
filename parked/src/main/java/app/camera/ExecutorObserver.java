/*
 * Observer that hands each value it receives to a stored executor, together with itself, instead
 * of acting on the value directly.
 */
package app.camera;

import androidx.lifecycle.F_2;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ExecutorObserver implements F_2 {
    public final Executor executor;
    public final EncoderCallback listener;
    public final AtomicBoolean active = new AtomicBoolean(true);
    public ExecutorObserver(Executor executor, EncoderCallback encoderCallback) {
        super();
        this.executor = executor;
        this.listener = encoderCallback;
    }
    @Override
    public final void c(final Object o) {
        // The value is cast to Result, so any other type throws ClassCastException here before
        // anything is queued; the CallbackRunnable of kind 4 carries this observer and the result.
        final Result result = (Result) o;
        this.executor.execute(new CallbackRunnable(4, this, result));
    }
}
