package p1;

/** Compose's node factory (ComposeUiNode.Constructor, a Function0) under the name the decompiled code uses. */
public final class z_2 implements kotlin.jvm.functions.Function0 {
    private final kotlin.jvm.functions.Function0 factory;

    /**
     * Package-private, so only classes in p1, such as i, create one.
     */
    z_2(kotlin.jvm.functions.Function0 factory) {
        this.factory = factory;
    }

    /** makes the node */
    @Override
    public Object invoke() {
        return factory.invoke();
    }
}
