package I6;

/** Kotlin's Lambda (the base of compiled lambda classes) under the name the decompiled code uses. */
public abstract class n_2 extends kotlin.jvm.internal.Lambda<Object> {
    /** Lambda(arity) */
    public n_2(int arity) {
        super(arity);
    }
}
