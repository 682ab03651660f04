/*
 * Wraps an access-ordered LinkedHashMap whose constructor picks the form: the NotificationStore
 * constructor sets variant 0, the EncryptedStore one sets variant 1, and every override switches
 * on that field. Lookups and removals check key and value types first and answer null, false or
 * the given default on a mismatch instead of touching the map, while removeEldestEntry caps the
 * size after each insertion.
 */
package app.renbero.dedup;

import app.renbero.delivery2.EncryptedStore;
import kotlin.Unit;
import notification.NotificationStore;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Access-ordered LRU map in one of two forms: a String to Unit map holding at most 4096
 * entries, or a String to Boolean map holding at most 1000 entries. Keys or values of
 * another type never match.
 */
public final class BoundedLruMap extends LinkedHashMap {
    /**
     * Chooses the branch in every override; 0 takes the Unit branch and any other value takes the
     * Boolean branch.
     */
    public final int variant;
    public final Object owner;

    public BoundedLruMap(EncryptedStore owner) {
        // The true flag orders entries by access, so get and getOrDefault move an entry to the
        // newest end and eviction drops the least recently used one.
        super(1000, 0.75f, true);
        this.variant = 1;
        this.owner = owner;
    }

    @Override
    public final Object remove(Object key) {
        switch (variant) {
            case 0:
                return !(key instanceof String) ? null : (Unit) super.remove((String) key);
            default:
                return !(key instanceof String) ? null : (Boolean) super.remove((String) key);
        }
    }

    public BoundedLruMap(NotificationStore owner) {
        // Starts with a smaller table than the other form; the table grows as entries arrive, up
        // to the 4096-entry cap.
        super(64, 0.75f, true);
        this.variant = 0;
        this.owner = owner;
    }

    @Override
    public final boolean remove(Object key, Object value) {
        switch (variant) {
            case 0:
                return key instanceof String && value instanceof Unit ? super.remove((String) key, (Unit) value) : false;
            default:
                return key instanceof String && value instanceof Boolean ? super.remove((String) key, (Boolean) value) : false;
        }
    }

    @Override
    public final boolean containsKey(Object key) {
        switch (variant) {
            case 0:
                return !(key instanceof String) ? false : super.containsKey((String) key);
            default:
                return !(key instanceof String) ? false : super.containsKey((String) key);
        }
    }

    @Override
    public final boolean containsValue(Object value) {
        switch (variant) {
            case 0:
                return !(value instanceof Unit) ? false : super.containsValue((Unit) value);
            default:
                return !(value instanceof Boolean) ? false : super.containsValue((Boolean) value);
        }
    }

    @Override
    public final Object get(Object key) {
        switch (variant) {
            case 0:
                return !(key instanceof String) ? null : (Unit) super.get((String) key);
            default:
                return !(key instanceof String) ? null : (Boolean) super.get((String) key);
        }
    }

    @Override
    public final Object getOrDefault(Object key, Object defaultValue) {
        switch (variant) {
            case 0:
                if (key instanceof String) {
                    super.getOrDefault((String) key, (Unit) defaultValue);
                    defaultValue = Unit.INSTANCE;
                }
                return defaultValue;
            default:
                return key instanceof String ? (Boolean) super.getOrDefault((String) key, (Boolean) defaultValue) : defaultValue;
        }
    }

    @Override
    public final boolean removeEldestEntry(Map.Entry eldest) {
        switch (this.variant) {
            case 0:
                return super.size() > 4096;
            default:
                return super.size() > 1000;
        }
    }
}
