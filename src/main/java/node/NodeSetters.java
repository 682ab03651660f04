package node;

import androidx.compose.ui.node.ComposeUiNode;

/** ComposeUiNode.Companion's node factory and setters under the names the decompiled code uses; only the members it calls. */
public final class NodeSetters {
    /**
     * These are separate instances from ColumnLayout's, over the same ComposeUiNode functions.
     * setCompositionContext and setLocalMap are one object. Each setter hands a CompositionContext
     * on as its map.
     */
    private NodeSetters() {}

    /** Constructor */
    public static final NodeFactory constructor = new NodeFactory(ComposeUiNode.Companion.getConstructor());

    /** Constructor */
    public static final NodeFactory factory = constructor;

    /** SetMeasurePolicy */
    public static final LayoutSetter setMeasurePolicy = new LayoutSetter(ComposeUiNode.Companion.getSetMeasurePolicy());

    /** SetCompositeKeyHash */
    public static final LayoutSetter setCompositeKeyHash = new LayoutSetter(ComposeUiNode.Companion.getSetCompositeKeyHash());

    /** SetModifier */
    public static final LayoutSetter setModifier = new LayoutSetter(ComposeUiNode.Companion.getSetModifier());

    /** SetResolvedCompositionLocals */
    public static final LayoutSetter setLocalMap = new LayoutSetter(ComposeUiNode.Companion.getSetResolvedCompositionLocals());

    /** SetResolvedCompositionLocals */
    public static final LayoutSetter setCompositionContext = setLocalMap;

}
