package t6;

/** Kotlin's EmptySet under the name the decompiled code uses; only the members it calls. */
public final class v_2 {
    private v_2() {}

    /** EmptySet.INSTANCE, the shared empty set (a final Kotlin object, so this class holds it rather than being it) */
    public static final java.util.Set c = kotlin.collections.EmptySet.INSTANCE;
}
