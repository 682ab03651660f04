package I6;

/** Kotlin's FunctionReferenceImpl under the name the decompiled code uses. */
public abstract class k_2 extends kotlin.jvm.internal.FunctionReferenceImpl {
    public k_2(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
