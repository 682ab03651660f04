package support;

/** Kotlin's Lambda (kotlin.jvm.internal.Lambda) under the name the decompiled code uses. */
public abstract class LambdaBase extends kotlin.jvm.internal.Lambda {
    public LambdaBase(int arity) {
        super(arity);
    }
}
