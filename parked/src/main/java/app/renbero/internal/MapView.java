/*
 * Collection view over one of several map-like structures, with the integer kind fixed at
 * construction selecting how backing is cast and used. Every operation switches on kind and works
 * directly on backing, so clear, remove, removeAll and retainAll change the underlying structure
 * itself. Kind 0 treats elements as key-value entries, kind 3 as the values across all collections
 * of a multimap, and the other kinds as map values. Operations not specialised for a kind fall
 * back to AbstractCollection, which works through iterator and size.
 */
package app.renbero.internal;

import app.base.Equality;
import app.multimap.CollectionMultimap;
import app.multimap.CompactMap;
import app.multimap.CompactMapIterator;
import app.multimap.ValueIterator;
import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MapView extends AbstractCollection {

    // Selects the backing structure: 0 session state entries, 1 compact value map, 2 keyed collection map,
    // 3 collection multimap, 4 compact map, anything else a plain AbstractMap.
    public final int kind;

    /**
     * Held by reference and read on every call, so the view reflects the structure's current
     * contents.
     */
    public final Object backing;

    /**
     * kind must match the runtime type of backing, since every operation casts it with no prior
     * type check; a mismatch surfaces as ClassCastException on first use.
     */
    public MapView(Object backing, int kind) {
        this.kind = kind;
        this.backing = backing;
    }

    /**
     * Same effect as the Object overload; Java picks this one when the argument's static type is
     * AbstractMap.
     */
    public MapView(AbstractMap backing, int kind) {
        this.kind = kind;
        this.backing = backing;
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final void clear() {
        // Each kind uses the backing structure's own clearing method, so the view and the
        // structure empty together.
        switch (kind) {
            case 0:
                ((MutableSessionState) backing).clearEntries();
                return;
            case 1:
                ((CompactValueMap) backing).clear();
                return;
            case 2:
                ((KeyedCollectionMap) backing).clear();
                return;
            case 3:
                ((CollectionMultimap) backing).clearAll();
                return;
            case 4:
                ((CompactMap) backing).clear();
                return;
            default:
                ((AbstractMap) backing).clear();
                return;
        }
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public boolean contains(Object obj) {
        switch (kind) {
            case 0:
                // An entry is present only if its key maps to a value list holding its value: with
                // k mapped to [v, w], (k, v) gives true, while (k, x) or an unknown key gives
                // false. Non-entry objects are never contained.
                if (obj instanceof Map.Entry) {
                    Map.Entry entry = (Map.Entry) obj;
                    Object key = entry.getKey();
                    Object value = entry.getValue();
                    ValueList valueList = ((KeyedCollectionMap) ((SessionState) backing).asMap()).get(key);
                    if (valueList != null && valueList.contains(value)) {
                        return true;
                    }
                }
                return false;
            case 2:
                return ((KeyedCollectionMap) backing).containsValue(obj);
            case 3:
                // Linear scan over every value collection, returning on the first one that holds
                // obj.
                for (Collection collection : (Collection<Collection>) ((CollectionMultimap) backing).asMap().values()) {
                    if (collection.contains(obj)) {
                        return true;
                    }
                }
                return false;
            case 5:
                return ((AbstractMap) backing).containsValue(obj);
            default:
                // Kinds 1 and 4 and any unlisted kind fall back to a linear scan through iterator
                // using equals.
                return super.contains(obj);
        }
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public boolean isEmpty() {
        switch (kind) {
            case 2:
                return ((KeyedCollectionMap) backing).isEmpty();
            case 5:
                return ((AbstractMap) backing).isEmpty();
            // Other kinds derive emptiness from size through AbstractCollection.
            default:
                return super.isEmpty();
        }
    }

    @Override // java.util.AbstractCollection, java.lang.Iterable, java.util.Collection
    public final Iterator iterator() {
        switch (kind) {
            case 0:
                return new SignedEnvelope((MutableSessionState) backing);
            case 1: {
                CompactValueMap compactValueMap = (CompactValueMap) backing;
                Map map = compactValueMap.delegateOrNull();
                // When the compact map has a delegate Map, that map's values iterator is used
                // directly; otherwise a dedicated iterator reads the compact storage.
                return map != null ? map.values().iterator() : new CompactValueMapIterator(compactValueMap, 2);
            }
            case 2:
                return new CreateAnswerSendContinuation(((KeyedCollectionMap) backing).entrySet().iterator());
            case 3:
                return new SignedEnvelope((CollectionMultimap) backing);
            case 4: {
                CompactMap compactMap = (CompactMap) backing;
                Map map = compactMap.delegateOrNull();
                return map != null ? map.values().iterator() : new CompactMapIterator(compactMap, 2);
            }
            default:
                // Kind 5 and any unlisted kind iterate the AbstractMap's entry set through
                // ValueIterator.
                return new ValueIterator(((AbstractMap) backing).entrySet().iterator());
        }
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public boolean remove(Object obj) {
        switch (kind) {
            case 0:
                if (obj instanceof Map.Entry) {
                    Map.Entry entry = (Map.Entry) obj;
                    Object key = entry.getKey();
                    Object value = entry.getValue();
                    ValueList valueList = ((KeyedCollectionMap) ((SessionState) backing).asMap()).get(key);
                    // Removal touches only the key's value list; the result is true only when that
                    // list reports removing the value.
                    if (valueList != null && valueList.remove(value)) {
                        return true;
                    }
                }
                return false;
            case 2:
                try {
                    // AbstractCollection.remove deletes through the iterator; if that iterator
                    // rejects removal, the catch scans the entries instead.
                    return super.remove(obj);
                } catch (UnsupportedOperationException unused) {
                    KeyedCollectionMap keyedCollectionMap = (KeyedCollectionMap) backing;
                    for (Map.Entry entry : (Set<Map.Entry>) keyedCollectionMap.entrySet()) {
                        // Only the first entry whose value equals obj is removed: with a and b
                        // both mapped to v, one key goes and the other stays. Returning at once
                        // also stops iteration over the just-modified entry set.
                        if (Equality.equal(obj, entry.getValue())) {
                            keyedCollectionMap.remove(entry.getKey());
                            return true;
                        }
                    }
                    return false;
                }
            case 5:
                try {
                    return super.remove(obj);
                } catch (UnsupportedOperationException unused) {
                    Map map = (AbstractMap) backing;
                    for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                        // Same first-match rule as kind 2, but comparing with ValueEquality
                        // instead of Equality.
                        if (ValueEquality.equal(obj, entry.getValue())) {
                            map.remove(entry.getKey());
                            return true;
                        }
                    }
                    return false;
                }
            default:
                return super.remove(obj);
        }
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public boolean removeAll(Collection collection) {
        switch (kind) {
            case 2:
                try {
                    if (collection == null) {
                        // A null collection fails with NullPointerException before any element is
                        // touched.
                        throw null;
                    }
                    return super.removeAll(collection);
                } catch (UnsupportedOperationException unused) {
                    // Keys are gathered first and removed in one call afterwards, so the map is
                    // never changed while its entry set is being iterated. Example: {a→1, b→2,
                    // c→1} with [1] removes a and c and returns true.
                    HashSet hashSet = new HashSet();
                    KeyedCollectionMap keyedCollectionMap = (KeyedCollectionMap) backing;
                    for (Map.Entry entry : (Set<Map.Entry>) keyedCollectionMap.entrySet()) {
                        if (collection.contains(entry.getValue())) {
                            hashSet.add(entry.getKey());
                        }
                    }
                    // Removes the gathered keys through the key view of keyedCollectionMap.source,
                    // not through keyedCollectionMap itself.
                    return keyedCollectionMap.source.keyView().removeAll(hashSet);
                }
            case 5:
                try {
                    // getClass here only forces a NullPointerException for a null collection,
                    // matching the explicit check in kind 2.
                    collection.getClass();
                    return super.removeAll(collection);
                } catch (UnsupportedOperationException unused) {
                    HashSet hashSet = new HashSet();
                    Map map = (AbstractMap) backing;
                    for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                        if (collection.contains(entry.getValue())) {
                            hashSet.add(entry.getKey());
                        }
                    }
                    return map.keySet().removeAll(hashSet);
                }
            default:
                return super.removeAll(collection);
        }
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public boolean retainAll(Collection collection) {
        switch (kind) {
            case 2:
                try {
                    if (collection == null) {
                        throw null;
                    }
                    return super.retainAll(collection);
                } catch (UnsupportedOperationException unused) {
                    // Collects the keys to keep, then retains only those: {a→1, b→2} with [1]
                    // keeps a, removes b and returns true.
                    HashSet hashSet = new HashSet();
                    KeyedCollectionMap keyedCollectionMap = (KeyedCollectionMap) backing;
                    for (Map.Entry entry : (Set<Map.Entry>) keyedCollectionMap.entrySet()) {
                        if (collection.contains(entry.getValue())) {
                            hashSet.add(entry.getKey());
                        }
                    }
                    return keyedCollectionMap.source.keyView().retainAll(hashSet);
                }
            case 5:
                try {
                    collection.getClass();
                    return super.retainAll(collection);
                } catch (UnsupportedOperationException unused) {
                    HashSet hashSet = new HashSet();
                    Map map = (AbstractMap) backing;
                    for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                        if (collection.contains(entry.getValue())) {
                            hashSet.add(entry.getKey());
                        }
                    }
                    return map.keySet().retainAll(hashSet);
                }
            default:
                return super.retainAll(collection);
        }
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final int size() {
        switch (kind) {
            case 0:
                // This count also drives AbstractCollection's default isEmpty for kinds without
                // their own override.
                return ((MutableSessionState) backing).entryCount;
            case 1:
                return ((CompactValueMap) backing).size();
            case 2:
                return ((KeyedCollectionMap) backing).size();
            case 3:
                return ((CollectionMultimap) backing).totalSize;
            case 4:
                return ((CompactMap) backing).size();
            default:
                return ((AbstractMap) backing).size();
        }
    }
}
