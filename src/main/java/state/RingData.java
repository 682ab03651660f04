package state;

import java.util.Map;

/** The state a video call keeps beside its WebRTC objects: its entries, empty at the start. */
public final class RingData {
    /**
     * Declared without an initial value, so it is null until assigned.
     */
    public Map entries;
}
