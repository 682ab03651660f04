package I6;

/** Kotlin's FunctionReference under the name the decompiled code uses, its constructor arguments in their order. */
public abstract class a_2 extends kotlin.jvm.internal.FunctionReference {
    /** the bound receiver (CallableReference.receiver) */
    public final Object c;

    public a_2(int arity, int flags, Class owner, Object receiver, String name, String signature) {
        super(arity, receiver, owner, name, signature, flags);
        this.c = receiver;
    }
}
