package s6;

/** Kotlin's Unit under the name the decompiled code uses; only the members it calls. */
public final class Unit {
    private Unit() {}

    /** Unit.INSTANCE */
    public static final kotlin.Unit INSTANCE = kotlin.Unit.INSTANCE;
}
