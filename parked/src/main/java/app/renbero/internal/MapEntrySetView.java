/*
 * Presents each key of the keyed map together with its value collection as a set entry. Lookups
 * and size are delegated to the backing map, while clear, remove and the bulk removals are routed
 * back through the owning MultiMapCore. Size counts keys, not values. The bulk operations try the
 * generic helpers first and fall back to per-entry work when those throw
 * UnsupportedOperationException.
 */
package app.renbero.internal;

import app.galrabex.SetUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

/**
 * An entry-set view over the map's backing map. Removals go through the owning MultiMapCore so
 * its total value count stays in step.
 */
public final class MapEntrySetView extends CollectionViewBase {

    public final KeyedCollectionMap map;

    public MapEntrySetView(KeyedCollectionMap multimap) {
        super(0);
        this.map = multimap;
    }

    @Override
    public void clear() {
        this.map.clear();
    }

    @Override
    public boolean contains(Object obj) {
        // A foreign or null object that makes the backing entry set throw is reported as not
        // contained.
        Collection<Map.Entry<Object, Collection<Object>>> entrySet =
                this.map.backingMap.entrySet();
        try {
            return entrySet.contains(obj);
        } catch (ClassCastException | NullPointerException unused) {
            return false;
        }
    }

    @Override
    public boolean isEmpty() {
        return this.map.isEmpty();
    }

    @Override
    public Iterator<Map.Entry<Object, Collection<Object>>> iterator() {
        return new MultiMapIterator(map);
    }

    @Override
    public boolean remove(Object obj) {
        if (!contains(obj)) {
            return false;
        }
        // The contains check above ensures obj is an entry present in the map before this cast.
        Map.Entry<Object, Object> entry = (Map.Entry) obj;
        Objects.requireNonNull(entry);
        Object key = entry.getKey();
        MultiMapCore sessionInfo = this.map.owner;
        BackingMap map = sessionInfo.backingMap;
        Object removed = null;
        try {
            removed = map.remove(key);
        } catch (ClassCastException | NullPointerException unused) {
        }
        Collection<Object> collection = (Collection) removed;
        // The removed value collection is cleared and its size taken off totalSize, so the owner's
        // value count stays right and any view still holding that collection sees it empty; true
        // is returned even when remove gave null.
        if (collection != null) {
            int size = collection.size();
            collection.clear();
            sessionInfo.totalSize -= size;
        }
        return true;
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        try {
            Objects.requireNonNull(collection);
            return SetUtil.removeAllOf(this, collection);
        } catch (UnsupportedOperationException unused) {
            Iterator<?> it = collection.iterator();
            boolean modified = false;
            while (it.hasNext()) {
                // The non-short-circuit | makes sure every element is removed, not only those
                // before the first success.
                modified = remove(it.next()) | modified;
            }
            return modified;
        }
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        try {
            Objects.requireNonNull(collection);
            return super.retainAll(collection);
        } catch (UnsupportedOperationException unused) {
            // Sizes the temporary key set for a 0.75 load factor: below 3 it is size+1, otherwise
            // ceil(size/0.75), e.g. 6 gives 8, capped at Integer.MAX_VALUE from 2^30 up.
            int size = collection.size();
            if (size < 3) {
                if (size < 0) {
                    throw new IllegalArgumentException(
                            com.google.crypto.tink.shaded.protobuf.a_2.g(size, "expectedSize cannot be negative but was: "));
                }
                size++;
            } else {
                size = size < 1073741824 ? (int) Math.ceil(size / 0.75d) : Integer.MAX_VALUE;
            }
            HashSet hashSet = new HashSet(size);
            for (Object obj : collection) {
                if (contains(obj) && (obj instanceof Map.Entry)) {
                    hashSet.add(((Map.Entry) obj).getKey());
                }
            }
            // Retaining by key on the owner's key view drops every key whose entry was absent from
            // the argument.
            return ((CollectionViewBase) this.map.owner.backingView()).retainAll(hashSet);
        }
    }

    @Override
    public int size() {
        return this.map.backingMap.size();
    }
}
