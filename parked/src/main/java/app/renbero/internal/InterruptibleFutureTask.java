/*
 * Runs a task held in a RunnerSlot and, when the future is cancelled with interruption, interrupts
 * the thread running that task. run delegates to the slot and then drops it; afterDone drops it as
 * well, after any interrupt, so pendingToString names the task only while it is still attached.
 */
package app.renbero.internal;

import app.camera.BuilderAppends;

import java.util.concurrent.RunnableFuture;
import java.util.concurrent.locks.LockSupport;

public final class InterruptibleFutureTask extends FutureBase implements RunnableFuture, Interruptible {
    /**
     * Null once run or afterDone has finished with it; pendingToString then falls back to the base
     * text.
     */
    public volatile RunnerSlot runner;

    @Override
    public final String pendingToString() {
        RunnerSlot runnerSlot = this.runner;
        if (runnerSlot != null) {
            return BuilderAppends.join("task=[", runnerSlot.toString(), "]");
        }
        return super.pendingToString();
    }

    @Override
    public final void afterDone() {
        Object obj = this.value;
        if ((obj instanceof CancelledValue) && ((CancelledValue) obj).wasInterrupted) {
            RunnerSlot runnerSlot = this.runner;
            if (runnerSlot != null) {
                NoOpRunnable noOpRunnable = RunnerSlot.INTERRUPTING;
                NoOpRunnable noOpRunnable2 = RunnerSlot.INTERRUPTED;
                Runnable runnable = (Runnable) runnerSlot.get();
                // Only a Thread stored in the slot can be interrupted; any other content skips the
                // interrupt.
                if (runnable instanceof Thread) {
                    InterruptRecord interruptRecord = new InterruptRecord(runnerSlot);
                    InterruptRecord.setOwner(interruptRecord, Thread.currentThread());
                    // The compare-and-set lets just one caller swap the thread for its
                    // InterruptRecord; if the slot changed meanwhile, nothing is interrupted.
                    if (runnerSlot.compareAndSet(runnable, interruptRecord)) {
                        try {
                            ((Thread) runnable).interrupt();
                        } finally {
                            // Wake the running thread if it parked while being interrupted.
                            if ((Runnable) runnerSlot.getAndSet(noOpRunnable2) == noOpRunnable) {
                                LockSupport.unpark((Thread) runnable);
                            }
                        }
                    }
                }
            }
        }
        // Dropped whether or not an interrupt happened.
        this.runner = null;
    }

    @Override // java.lang.Runnable
    public final void run() {
        RunnerSlot runnerSlot = this.runner;
        if (runnerSlot != null) {
            runnerSlot.run();
        }
        // Reached only if the slot's run returns normally.
        this.runner = null;
    }
}
