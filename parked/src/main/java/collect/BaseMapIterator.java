/*
 * Base for iterators that walk an IndexedMap's slots by index, skipping slots whose presence value
 * is negative. It detects outside changes by comparing the map's modCount with the count it saved.
 * remove deletes the last returned slot and then takes the map's new count.
 */
package collect;

import common.SharedDefault;

import java.nio.ByteBuffer;
import java.util.ConcurrentModificationException;

import mapbuilder.IndexedMap;

public abstract class BaseMapIterator {
    public int expectedModCount;
    public int index;
    public int lastReturned;
    public Object map;

    /**
     * Creates the shared SharedDefault instance only when none is set yet; later constructions
     * reuse it.
     */
    public BaseMapIterator() {
        if (SharedDefault.instance == null) {
            SharedDefault.instance = new SharedDefault(19);
        }
    }

    // Returns the short at the given offset past the base position, or 0 when the offset is out of range.
    public int readShort(int offset) {
        if (offset >= this.expectedModCount) {
            return 0;
        }
        return ((ByteBuffer) this.map).getShort(this.lastReturned + offset);
    }

    public void checkForComodification() {
        if (((IndexedMap) this.map).modCount != this.expectedModCount) {
            throw new ConcurrentModificationException();
        }
    }

    /**
     * Moves index forward past slots with a negative presence value, stopping on the first slot
     * with a non-negative value or at length.
     */
    public void skipEmptySlots() {
        while (true) {
            int current = this.index;
            IndexedMap indexedMap = (IndexedMap) this.map;
            if (current >= indexedMap.length || indexedMap.presence[current] >= 0) {
                return;
            }
            this.index = current + 1;
        }
    }

    /**
     * Checks bounds only; it does not skip empty slots itself.
     */
    public boolean hasNext() {
        return this.index < ((IndexedMap) this.map).length;
    }

    public void remove() {
        checkForComodification();
        if (this.lastReturned == -1) {
            throw new IllegalStateException("Call next() before removing element from the iterator.");
        }
        IndexedMap indexedMap = (IndexedMap) this.map;
        indexedMap.checkMutable();
        indexedMap.removeEntryAt(this.lastReturned);
        // Clearing lastReturned makes a second remove without a new next throw, and taking the
        // map's new modCount keeps this iterator's own removal from counting as an outside change.
        this.lastReturned = -1;
        this.expectedModCount = indexedMap.modCount;
    }

    /**
     * Leaves SharedDefault untouched, unlike the no-argument constructor.
     */
    public BaseMapIterator(int unused) {
    }
}
