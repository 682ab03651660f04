package app.chat.action;

/**
 * An entry of the later conversation timeline as {@link MultiKeyComparator} sorts it (its kinds
 * above 3: oldest first). Its callers read only its time, so that is all it holds.
 */
public final class TimelineItem {
    /** When the entry happened, in epoch milliseconds. */
    public final long timestampMs;

    /**
     * Any long is accepted, and no range or sign is checked.
     */
    public TimelineItem(long timestampMs) {
        this.timestampMs = timestampMs;
    }
}
