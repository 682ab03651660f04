package s6;

/** Kotlin's Unit under the name the decompiled code uses; only the members it calls. */
public final class x_2 {
    private x_2() {}

    /** Unit.INSTANCE */
    public static final kotlin.Unit a = kotlin.Unit.INSTANCE;
}
