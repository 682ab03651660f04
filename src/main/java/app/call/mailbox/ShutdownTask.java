/*
 * Runs one of three jobs on a CallMailbox, chosen by kind. Kind 0 waits for the executor to
 * terminate, closes every entry's connection, clears the entries and always releases the ready
 * latch. Kind 1 schedules a kind 2 task, with the started flag keeping at most one pending. Kind
 * 2, or any other value, runs refresh and then clears that flag, so the next kind 1 can schedule
 * again.
 */
package app.call.mailbox;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ShutdownTask implements Runnable {

    public final int kind;
    public final CallMailbox owner;

    public ShutdownTask(CallMailbox owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            CallMailbox service = this.owner;

            switch (kind) {
                case 0:
                    try {
                        long second = 1;
                        TimeUnit day = TimeUnit.DAYS;

                        // awaitTermination returns false on timeout, so this loops in one-day
                        // waits until the executor has terminated. It does not shut the executor
                        // down itself.
                        while (!service.executor.awaitTermination(second, day)) {}

                        ConcurrentHashMap entries = service.entries;

                        // Connections are closed only after the executor has terminated, when none
                        // of its tasks is still running.
                        for (PeerEntry tear : (Collection<PeerEntry>) entries.values()) {
                            ((CallMailboxExchange) tear.connection).close();
                        }

                        entries.clear();
                    } finally {
                        // Counting down in finally releases waiters on ready even if the wait or a
                        // close throws.
                        service.ready.countDown();
                    }
                    break;
                case 1:
                    AtomicBoolean shutdown = service.started;

                    // compareAndSet lets only one caller move the flag from false to true, so
                    // concurrent kind 1 runs queue at most one refresh.
                    if (true == shutdown.compareAndSet(false, true)) {
                        ShutdownTask refresh = new ShutdownTask(service, 2);

                        // If submit refuses the task, the flag is reset; otherwise it would stay
                        // set with no task left to clear it.
                        if (!service.submit(refresh)) {
                            shutdown.set(false);
                        }
                    }
                    break;
                default:
                    try {
                        service.refresh();
                    } finally {
                        // Clearing the flag in finally keeps a refresh that throws from blocking
                        // every later schedule.
                        AtomicBoolean started = service.started;
                        started.set(false);
                    }
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
