package p1;

import app.renbero.trust.CompositionContext;
import kotlin.jvm.functions.Function2;

/**
 * A ComposeUiNode setter (a Function2 of node and value) under the name the decompiled code uses;
 * the composer's locals, which that code holds under its own name, reach the node as the map itself.
 */
public final class h_2 implements Function2 {
    private final Function2 setter;

    /**
     * Package-private, so only classes in p1, such as i, create one.
     */
    h_2(Function2 setter) {
        this.setter = setter;
    }

    /** sets the value on the node */
    @Override
    public Object invoke(Object node, Object value) {
        // A CompositionContext is swapped for its map before the wrapped setter runs; every other
        // value, null included, passes unchanged.
        return setter.invoke(node, value instanceof CompositionContext ? ((CompositionContext) value).map : value);
    }
}
