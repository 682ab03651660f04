/*
 * Presents a map from keys to value collections as a Map whose values come back as list views tied
 * to the owner and key. Reads go to backingMap; removals also empty the removed collection and
 * lower the owner's totalSize. The entry-set and values views are made on first use and then
 * reused. Clearing calls the owner's clearAll when this map wraps the owner's own backing map, and
 * otherwise removes entries one by one.
 */
package app.renbero.internal;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.RandomAccess;
import java.util.Set;

public final class KeyedCollectionMap extends AbstractMap {
    public transient MapEntrySetView entrySetCache;
    public final transient BackingMap backingMap;
    public transient MapView valuesCache;
    public final MultiMapCore owner;

    public KeyedCollectionMap(MultiMapCore owner, BackingMap backingMap) {
        this.owner = owner;
        this.backingMap = backingMap;
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final ValueList get(Object obj) {
        BackingMap backingMap = this.backingMap;
        // getClass sits outside the try, so a null backingMap still fails with
        // NullPointerException; a key the map rejects with ClassCastException or
        // NullPointerException reads as absent and gives null.
        backingMap.getClass();
        Object obj2 = null;
        try {
            obj2 = backingMap.get(obj);
        } catch (ClassCastException | NullPointerException unused) {
        }
        Collection collection = (Collection) obj2;
        if (collection == null) {
            return null;
        }
        // The wrapper is chosen by whether the stored collection is RandomAccess; both keep the
        // owner and key.
        return collection instanceof RandomAccess ? new RandomAccessValueList(this.owner, obj, (List) collection, null) : new ValueList(this.owner, obj, (List) collection, null);
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final void clear() {
        MultiMapCore multiMapCore = this.owner;
        // An identity check: only the owner's own backing map can be cleared in one step.
        if (this.backingMap == multiMapCore.backingMap) {
            multiMapCore.clearAll();
            return;
        }
        MultiMapIterator multiMapIterator = new MultiMapIterator(this);
        while (multiMapIterator.hasNext()) {
            multiMapIterator.next();
            multiMapIterator.remove();
        }
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final boolean containsKey(Object obj) {
        BackingMap backingMap = this.backingMap;
        backingMap.getClass();
        try {
            return backingMap.containsKey(obj);
        } catch (ClassCastException | NullPointerException unused) {
            // Keys the backing map refuses count as not present rather than failing.
            return false;
        }
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final Set entrySet() {
        MapEntrySetView mapEntrySetView = this.entrySetCache;
        if (mapEntrySetView != null) {
            return mapEntrySetView;
        }
        MapEntrySetView mapEntrySetView2 = new MapEntrySetView(this);
        this.entrySetCache = mapEntrySetView2;
        return mapEntrySetView2;
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return this.backingMap.equals(obj);
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final int hashCode() {
        return this.backingMap.hashCode();
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final Set keySet() {
        return this.owner.keySetView();
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final Object remove(Object obj) {
        Collection collection = (Collection) this.backingMap.remove(obj);
        if (collection == null) {
            return null;
        }
        MultiMapCore multiMapCore = this.owner;
        // Values are copied before the collection is cleared, else the returned list would be
        // empty; e.g. a key holding [a, b] with totalSize 5 returns [a, b] and leaves totalSize 3.
        ArrayList arrayList = new ArrayList(3);
        arrayList.addAll(collection);
        multiMapCore.totalSize -= collection.size();
        collection.clear();
        return arrayList;
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final int size() {
        // Counts keys, not values.
        return this.backingMap.size();
    }

    @Override // java.util.AbstractMap
    public final String toString() {
        return this.backingMap.toString();
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final Collection values() {
        MapView mapView = this.valuesCache;
        if (mapView != null) {
            return mapView;
        }
        MapView mapView2 = new MapView(this, 2);
        this.valuesCache = mapView2;
        return mapView2;
    }
}
