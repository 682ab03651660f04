package P6;

import java.util.Iterator;
import kotlin.sequences.Sequence;

/** Kotlin's FilteringSequence iterator under the name the decompiled code uses: iterates a sequence. */
public final class h_2 implements Iterator {
    private final Iterator iterator;

    public h_2(Sequence sequence) {
        this.iterator = sequence.iterator();
    }

    public boolean hasNext() {
        return iterator.hasNext();
    }

    public Object next() {
        return iterator.next();
    }
}
