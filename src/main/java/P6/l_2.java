package P6;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

/** Kotlin's SequencesKt under the name the decompiled code uses; only the members it calls. */
public final class l_2 {
    private l_2() {}

    /** filter(predicate) */
    public static Sequence b(Sequence sequence, Function1 predicate) {
        return SequencesKt.filter(sequence, predicate);
    }
}
