package app.renbero.api;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Holds a set whose entries are weakly referenced.
 */
public abstract class WeakRegistry {
    /**
     * Entries are dropped once nothing else references them; the set is not synchronized.
     */
    public static final Set liveInstances = Collections.newSetFromMap(
            new WeakHashMap<>()
    );
}
