/*
 * Synchronized seen-key tracker over a BoundedLruMap: markSeen stores the key and returns true
 * when put reports no earlier value, and clearSeen empties the map.
 */
package app.renbero.delivery2;

import app.renbero.dedup.BoundedLruMap;

public final class EncryptedStore {
    public final BoundedLruMap seenKeys;

    public EncryptedStore() {
        this.seenKeys = new BoundedLruMap(this);
    }

    public final synchronized boolean markSeen(String key) {
        return this.seenKeys.put(key, Boolean.TRUE) == null;
    }

    public final synchronized void clearSeen() {
        this.seenKeys.clear();
    }
}
