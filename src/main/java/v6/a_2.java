package v6;

/** Kotlin's minOf/maxOf for comparables under the name the decompiled code uses. */
public final class a_2 {
    private a_2() {}

    /** maxOf(a, b) */
    public static <T extends Comparable<? super T>> T c(T a, T b) {
        return a.compareTo(b) >= 0 ? a : b;
    }

    /** minOf(a, b) */
    public static <T extends Comparable<? super T>> T d(T a, T b) {
        return a.compareTo(b) <= 0 ? a : b;
    }
}
