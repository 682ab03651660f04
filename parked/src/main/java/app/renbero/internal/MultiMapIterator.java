/*
 * Iterates a multimap in one of three modes, chosen by the constructor and fixed in kind; all
 * modes share delegate, current and owner. Entry and key modes keep the last returned value
 * collection or entry in current, so remove can clear that collection and subtract its size from
 * the owning MultiMapCore's totalSize. Value mode keeps the collection seen at creation and throws
 * ConcurrentModificationException once the ValueList's collection has been replaced.
 */
package app.renbero.internal;

import app.galrabex.Checks;

import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.RandomAccess;

/**
 * Kind 0 walks the keyed map's entries, kind 1 the keys of a KeySetView, and kind 2 the values of a
 * ValueList.
 */
public class MultiMapIterator implements Iterator {
    public final Iterator delegate;
    /**
     * Holds the last value collection in kind 0, the last entry in kind 1 and the expected
     * collection in kind 2; in kinds 0 and 1, null means remove is not allowed.
     */
    public Object current;
    public final Object owner;
    public final int kind;

    public MultiMapIterator(KeySetView keySetView, Iterator it) {
        this.kind = 1;
        this.delegate = it;
        this.owner = keySetView;
    }

    public MultiMapIterator(KeyedCollectionMap decodedPayload) {
        this.kind = 0;
        this.owner = decodedPayload;
        this.delegate = decodedPayload.backingMap.entrySet().iterator();
    }

    public MultiMapIterator(ValueList valueList, ListIterator listIterator) {
        this.kind = 2;
        this.owner = valueList;
        Collection<Object> collection = valueList.collection;
        this.current = collection;
        this.delegate = listIterator;
    }

    public MultiMapIterator(ValueList valueList) {
        this.kind = 2;
        this.owner = valueList;
        Collection<Object> collection = valueList.collection;
        this.current = collection;
        Iterator<Object> it = collection instanceof List ? ((List) collection).listIterator() : collection.iterator();
        this.delegate = it;
    }

    /**
     * Refreshes the ValueList's ancestors first, then compares by identity, so only a replaced
     * collection triggers the exception here.
     */
    public void checkForComodification() {
        ValueList valueList = (ValueList) this.owner;
        valueList.refreshAncestors();
        if (valueList.collection != this.current) {
            throw new ConcurrentModificationException();
        }
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        switch (this.kind) {
            case 0:
                return this.delegate.hasNext();
            case 1:
                return this.delegate.hasNext();
            default:
                checkForComodification();
                return this.delegate.hasNext();
        }
    }

    @Override // java.util.Iterator
    public final Object next() {
        switch (this.kind) {
            case 0:
                Map.Entry<Object, Collection<Object>> next = (Map.Entry) this.delegate.next();
                this.current = next.getValue();
                Object key = next.getKey();
                Collection<Object> value = next.getValue();
                KeyedCollectionMap decodedPayload = (KeyedCollectionMap) this.owner;
                MultiMapCore sessionInfo = decodedPayload.owner;
                // Values are cast to List and wrapped as a RandomAccessValueList when the list
                // supports random access, otherwise as a ValueList, then paired with the key.
                List list = (List) value;
                return new AwaitSdpContinuation(key, list instanceof RandomAccess ? new RandomAccessValueList(sessionInfo, key, list, null) : new ValueList(sessionInfo, key, list, null));
            case 1:
                Map.Entry next2 = (Map.Entry) this.delegate.next();
                this.current = next2;
                return next2.getKey();
            default:
                checkForComodification();
                return this.delegate.next();
        }
    }

    @Override // java.util.Iterator
    public final void remove() {
        Collection collection;
        switch (this.kind) {
            case 0:
                // current is set to null after each remove, so a second remove without a call to
                // next fails this check.
                Checks.checkState("no calls to next() since the last call to remove()", this.current != null);
                this.delegate.remove();
                KeyedCollectionMap decodedPayload = (KeyedCollectionMap) this.owner;
                MultiMapCore sessionInfo = decodedPayload.owner;
                // The size is read before clear, since clearing first would subtract zero.
                sessionInfo.totalSize -= ((Collection) this.current).size();
                ((Collection) this.current).clear();
                this.current = null;
                return;
            case 1:
                Checks.checkState("no calls to next() since the last call to remove()", this.current != null);
                // The value collection is read before its entry is removed from the map.
                collection = (Collection) ((Map.Entry) this.current).getValue();
                this.delegate.remove();
                KeySetView keySetView = (KeySetView) this.owner;
                keySetView.owner.totalSize -= collection.size();
                collection.clear();
                this.current = null;
                return;
            default:
                // Value mode has no state check of its own; it decrements the size of the
                // ValueList's owner and calls updateAncestors after the delegate removes the
                // element.
                this.delegate.remove();
                ValueList valueList = (ValueList) this.owner;
                valueList.owner.size--;
                valueList.updateAncestors();
                return;
        }
    }
}
