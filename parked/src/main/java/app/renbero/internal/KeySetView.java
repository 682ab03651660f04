/*
 * Presents the keys of a map from keys to value collections as a Set, writing removals back to
 * that map and to the owner's running value count. Lookups, size and equality go straight to the
 * backing map, while clearing walks a MultiMapIterator and removes entry by entry.
 */
package app.renbero.internal;

import java.util.Collection;
import java.util.Iterator;

public final class KeySetView extends CollectionViewBase {
    public final BackingMap backingMap;
    public final MultiMapCore owner;

    public KeySetView(MultiMapCore owner, BackingMap backingMap) {
        super(0);
        this.owner = owner;
        this.backingMap = backingMap;
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final void clear() {
        Iterator it = iterator();
        while (true) {
            MultiMapIterator multiMapIterator = (MultiMapIterator) it;
            if (!multiMapIterator.hasNext()) {
                return;
            }
            multiMapIterator.next();
            multiMapIterator.remove();
        }
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final boolean contains(Object obj) {
        return this.backingMap.containsKey(obj);
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final boolean containsAll(Collection collection) {
        return this.backingMap.keySet().containsAll(collection);
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final boolean equals(Object obj) {
        // Equality and hash follow the backing key set, so this view equals any Set holding the
        // same keys.
        return this == obj || this.backingMap.keySet().equals(obj);
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final int hashCode() {
        return this.backingMap.keySet().hashCode();
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final boolean isEmpty() {
        return this.backingMap.isEmpty();
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.lang.Iterable
    public final Iterator iterator() {
        return new MultiMapIterator(this, this.backingMap.entrySet().iterator());
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final boolean remove(Object obj) {
        Collection collection = (Collection) this.backingMap.remove(obj);
        if (collection == null) {
            return false;
        }
        // The size is read before the collection is emptied, so the owner's count drops by the
        // right amount; e.g. a key with three values lowers totalSize by 3, and other holders of
        // that collection then see it empty.
        int size = collection.size();
        collection.clear();
        this.owner.totalSize -= size;
        // A key whose collection was already empty is still removed, yet the result is false.
        return size > 0;
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final int size() {
        // Counts keys, not values.
        return this.backingMap.size();
    }
}
