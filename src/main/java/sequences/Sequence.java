package sequences;

import java.util.Iterator;

/** Kotlin's Sequence under the name the decompiled code uses: a lazy sequence handing on to the real one. */
public final class Sequence implements kotlin.sequences.Sequence {
    final kotlin.sequences.Sequence sequence;

    /**
     * Package-private; SequencesKt.filter creates it, and it stays lazy until iterated.
     */
    Sequence(kotlin.sequences.Sequence sequence) {
        this.sequence = sequence;
    }

    @Override
    public Iterator iterator() {
        // Each call starts a new pass over the wrapped sequence.
        return sequence.iterator();
    }
}
