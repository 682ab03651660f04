/*
 * Access-ordered map of token buckets that drops the least recently read or written entry once
 * size exceeds capacity.
 */
package app.renbero.delivery2;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruCache extends LinkedHashMap<String, TokenBucket> {
    public final int capacity;

    public LruCache(int capacity) {
        super(16, 0.75f, true);
        this.capacity = capacity;
    }

    @Override
    public final boolean removeEldestEntry(Map.Entry<String, TokenBucket> eldest) {
        return size() > capacity;
    }
}
