package Preconditions;

/** Kotlin's FunctionReferenceImpl under the name the decompiled code uses; only the members it calls. */
public abstract class FunctionRef extends kotlin.jvm.internal.FunctionReferenceImpl {
    /** FunctionReferenceImpl(arity, owner, name, signature, flags) */
    public FunctionRef(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
