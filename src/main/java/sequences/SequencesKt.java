package sequences;

import kotlin.jvm.functions.Function1;

/** Kotlin's SequencesKt under the name the decompiled code uses; only the members it calls. */
public final class SequencesKt {
    private SequencesKt() {}

    /** filter(predicate) */
    public static Sequence filter(kotlin.sequences.Sequence sequence, Function1 predicate) {
        // Lazy: the predicate runs only while the result is iterated, not here.
        return new Sequence(kotlin.sequences.SequencesKt.filter(sequence, predicate));
    }
}
