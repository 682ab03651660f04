package r;

/** String concatenation helper under the name the decompiled code uses; only the members it calls. */
public final class q_2 {
    private q_2() {}

    /** Joins five parts in order. */
    public static String f(String first, String second, String third, String fourth, String fifth) {
        // A null part appears as the text "null"; none is rejected.
        return first + second + third + fourth + fifth;
    }
}
