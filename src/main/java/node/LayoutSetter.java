package node;

import app.renbero.trust.CompositionContext;
import kotlin.jvm.functions.Function2;

/**
 * A ComposeUiNode setter under the name the decompiled code uses; the composer's locals, which that
 * code holds under its own name, reach the node as the map itself.
 */
public final class LayoutSetter implements NodeSetter {
    private final Function2 setter;

    /**
     * Package-private, so only classes in this package create setters.
     */
    LayoutSetter(Function2 setter) {
        this.setter = setter;
    }

    /** sets the value on the node */
    @Override
    public Object invoke(Object node, Object value) {
        // A CompositionContext is replaced by its map; any other value, null included, passes
        // unchanged.
        return setter.invoke(node, value instanceof CompositionContext ? ((CompositionContext) value).map : value);
    }
}
