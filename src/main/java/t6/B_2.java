package t6;

/** Kotlin's SetsKt under the name the decompiled code uses; only the members it calls. */
public final class B_2 {
    private B_2() {}

    /** setOf(vararg elements): a read-only set keeping the given order */
    public static java.util.Set d(Object[] elements) {
        return kotlin.collections.SetsKt.setOf(elements);
    }
}
