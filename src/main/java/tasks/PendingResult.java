package tasks;

import kotlinx.coroutines.CancellableContinuation;

/**
 * kotlinx.coroutines' CancellableContinuation under the name the decompiled code uses; only the
 * members it calls.
 */
public final class PendingResult {
    private final CancellableContinuation<Object> continuation;

    public PendingResult(CancellableContinuation<Object> continuation) {
        this.continuation = continuation;
    }

    /** isActive */
    public boolean isActive() {
        // This turns false once the continuation is resumed or cancelled.
        return continuation.isActive();
    }

    /** resume(value): resumes the suspended caller with the value */
    public void deliver(Object value) {
        // A plain value passed here resumes the suspended caller normally, with that value as its
        // result.
        continuation.resumeWith(value);
    }
}
