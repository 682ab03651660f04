package node;

import androidx.compose.ui.node.ComposeUiNode;

/** ComposeUiNode.Companion's node factory and setters under the names the decompiled code uses (each file gave them other names); only the members it calls. */
public final class ColumnLayout {
    /**
     * Static holder only. Each group of aliases shares one instance, so all names for Constructor,
     * SetModifier and the other entries are reference-equal; setDensity is the only one without an
     * alias. These wrappers are distinct objects from those in NodeSetters and p1.i, even though
     * they wrap the same ComposeUiNode functions, so they are never reference-equal across those
     * classes. Every setter goes through LayoutSetter, which hands a CompositionContext on as its
     * map.
     */
    private ColumnLayout() {}

    /** Constructor */
    public static final NodeFactory constructor = new NodeFactory(ComposeUiNode.Companion.getConstructor());

    /** Constructor */
    public static final NodeFactory Constructor = constructor;

    /** Constructor */
    public static final NodeFactory CONSTRUCTOR = constructor;

    /** Constructor */
    public static final NodeFactory nodeFactory = constructor;

    /** Constructor */
    public static final NodeFactory factory = constructor;

    /** SetModifier */
    public static final LayoutSetter setModifier = new LayoutSetter(ComposeUiNode.Companion.getSetModifier());

    /** SetModifier */
    public static final LayoutSetter SET_MODIFIER = setModifier;

    /** SetMeasurePolicy */
    public static final LayoutSetter setMeasurePolicy = new LayoutSetter(ComposeUiNode.Companion.getSetMeasurePolicy());

    /** SetMeasurePolicy */
    public static final LayoutSetter SET_MEASURE_POLICY = setMeasurePolicy;

    /** SetMeasurePolicy */
    public static final LayoutSetter setPolicy = setMeasurePolicy;

    /** SetCompositeKeyHash */
    public static final LayoutSetter setCompositeKeyHash = new LayoutSetter(ComposeUiNode.Companion.getSetCompositeKeyHash());

    /** SetCompositeKeyHash */
    public static final LayoutSetter setKeyHash = setCompositeKeyHash;

    /** SetCompositeKeyHash */
    public static final LayoutSetter SET_COMPOSITE_KEY = setCompositeKeyHash;

    /** SetCompositeKeyHash */
    public static final LayoutSetter SET_COMPOSITE_KEY_HASH = setCompositeKeyHash;

    /** SetResolvedCompositionLocals */
    public static final LayoutSetter setLocals = new LayoutSetter(ComposeUiNode.Companion.getSetResolvedCompositionLocals());

    /** SetResolvedCompositionLocals */
    public static final LayoutSetter setCompositionLocals = setLocals;

    /** SetResolvedCompositionLocals */
    public static final LayoutSetter setCompositionContext = setLocals;

    /** SetResolvedCompositionLocals */
    public static final LayoutSetter setLocalMap = setLocals;

    /** SetResolvedCompositionLocals */
    public static final LayoutSetter setCompositionLocalMap = setLocals;

    /** SetResolvedCompositionLocals */
    public static final LayoutSetter setResolvedCompositionLocals = setLocals;

    /** SetResolvedCompositionLocals */
    public static final LayoutSetter SET_COMPOSITION_CONTEXT = setLocals;

    /** SetResolvedCompositionLocals */
    public static final LayoutSetter SET_COMPOSITION_LOCALS = setLocals;

    /** SetDensity */
    public static final LayoutSetter setDensity = new LayoutSetter(ComposeUiNode.Companion.getSetDensity());

}
