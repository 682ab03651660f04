package I6;

/** Kotlin's PropertyReference1Impl (a property reference over one receiver) under the name the decompiled code uses. */
public abstract class r_2 extends kotlin.jvm.internal.PropertyReference1Impl {
    /** PropertyReference1Impl(owner, name, signature, flags) */
    public r_2(Class owner, String name, String signature, int flags) {
        super(owner, name, signature, flags);
    }
}
