package node;

import kotlin.jvm.functions.Function0;

/** Compose's node factory (ComposeUiNode.Constructor) under the name the decompiled code uses. */
public final class NodeFactory implements LayoutNode, NodeConstructor {
    private final Function0 factory;

    /**
     * Package-private, so instances come only from this package's static holders.
     */
    NodeFactory(Function0 factory) {
        this.factory = factory;
    }

    /** makes the node */
    @Override
    public Object invoke() {
        return factory.invoke();
    }
}
