package sequences;

import java.util.Iterator;

/** The iterator of a Kotlin sequence (a for loop over it) under the name the decompiled code uses. */
public final class SequenceIterator implements Iterator {
    private final Iterator iterator;

    public SequenceIterator(kotlin.sequences.Sequence sequence) {
        // The iterator is taken once here, so one SequenceIterator walks the sequence a single
        // time.
        this.iterator = sequence.iterator();
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public Object next() {
        return iterator.next();
    }
}
