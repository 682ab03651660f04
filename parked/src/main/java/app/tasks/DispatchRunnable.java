/*
 * When run, passes the payload to onError on the target's callback. Kind 0, kind 1 and every other
 * value take identical branches, so kind does not change the outcome.
 */
package app.tasks;

import app.tasks.payload.TaskPayload;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final TaskHost target;
    public final TaskPayload payload;

    public DispatchRunnable(TaskHost target, TaskPayload payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.target.getCallback().onError(this.payload);
                return;
            case 1:
                this.target.getCallback().onError(this.payload);
                return;
            default:
                this.target.getCallback().onError(this.payload);
                return;
        }
    }
}
