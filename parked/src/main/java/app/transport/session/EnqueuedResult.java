/*
 * Queue result that OutboundQueue.enqueue returns when it accepts a work item. It lists the ids of
 * the entries evicted to make room, in eviction order; the list is empty when nothing had to be
 * evicted.
 */
package app.transport.session;

import java.util.ArrayList;

public final class EnqueuedResult implements QueueResult {
    public final ArrayList evictedIds;

    public EnqueuedResult(ArrayList evictedIds) {
        this.evictedIds = evictedIds;
    }

    /**
     * Equal to another EnqueuedResult whose list holds the same ids in the same order.
     */
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof EnqueuedResult) {
                if (this.evictedIds.equals(((EnqueuedResult) other).evictedIds)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return this.evictedIds.hashCode();
    }

    public final String toString() {
        return "Enqueued(evictedIds=" + this.evictedIds + ")";
    }
}
