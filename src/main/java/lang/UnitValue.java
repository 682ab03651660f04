package lang;

/** Kotlin's Unit under another name the decompiled code uses; only the members it calls. */
public final class UnitValue {
    private UnitValue() {}

    /** Unit.INSTANCE */
    public static final kotlin.Unit INSTANCE = kotlin.Unit.INSTANCE;
}
