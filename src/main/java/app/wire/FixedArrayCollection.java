/*
 * Base for collections with fixed contents: every mutator throws UnsupportedOperationException.
 * toArray fills arrays through the subclass's copyElements, or copies a range of a backing array
 * when internalArray returns one.
 */
package app.wire;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;

public abstract class FixedArrayCollection extends AbstractCollection implements Serializable
{
    static public final Object[] EMPTY_ARRAY;

    public abstract int copyElements(final Object[] dst);

    /**
     * This is only called when internalArray returns non-null, so a subclass that exposes an array
     * must override both bounds.
     */
    public int getEndIndex() {
        throw new UnsupportedOperationException();
    }

    public int getStartIndex() {
        throw new UnsupportedOperationException();
    }

    public Object[] internalArray() {
        return null;
    }

    @Override
    public final boolean add(final Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(final Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean remove(final Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean removeAll(final Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean retainAll(final Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object[] toArray() {
        // With the zero-length seed, a non-empty collection gets a new array of its size, while an
        // empty one returns the shared EMPTY_ARRAY itself.
        return this.toArray(FixedArrayCollection.EMPTY_ARRAY);
    }

    @Override
    public final Object[] toArray(Object[] array) {
        // This forces a NullPointerException for a null argument before any other work.
        array.getClass();
        final int size = this.size();
        final int length = array.length;
        if (length < size) {
            final Object[] internalArray = this.internalArray();
            if (internalArray != null) {
                // The fast path copies the start-to-end range straight from the backing array into
                // a new array of the argument's type.
                return Arrays.copyOfRange(internalArray, this.getStartIndex(), this.getEndIndex(), array.getClass());
            }
            array = (Object[])Array.newInstance(array.getClass().getComponentType(), size);
        }
        else if (length > size) {
            // A larger array gets null just after the last element, as Collection.toArray
            // specifies.
            array[size] = null;
        }
        this.copyElements(array);
        return array;
    }

    static  {
        EMPTY_ARRAY = new Object[0];
    }
}
