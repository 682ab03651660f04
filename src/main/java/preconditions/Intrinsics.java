package preconditions;

/** Kotlin's Intrinsics under the name the decompiled code uses; only the members it calls. */
public final class Intrinsics {
    private Intrinsics() {}

    /** checkNotNullParameter */
    public static void checkParameter(Object value, String name) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, name);
    }

    /** areEqual */
    public static boolean areEqual(Object first, Object second) {
        return kotlin.jvm.internal.Intrinsics.areEqual(first, second);
    }
}
