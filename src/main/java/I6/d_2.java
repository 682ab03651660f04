package I6;

/** Kotlin's CallableReference under the name the decompiled code uses; only the members it reads. */
public final class d_2 {
    private d_2() {}

    /** CallableReference.NO_RECEIVER */
    public static final Object NO_RECEIVER = kotlin.jvm.internal.CallableReference.NO_RECEIVER;
}
