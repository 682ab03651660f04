package node;

/** ComposeUiNode under the name the decompiled code uses; only the members it calls. */
public final class ComposeNodeRoot {
    /**
     * All five names refer to the one ComposeUiNode.Companion object, the same one that
     * ComposeUiNode.Companion and p1.j_2.l2 hold.
     */
    private ComposeNodeRoot() {}

    /** Companion */
    public static final androidx.compose.ui.node.ComposeUiNode.Companion Companion = androidx.compose.ui.node.ComposeUiNode.Companion;
    /** Companion */
    public static final androidx.compose.ui.node.ComposeUiNode.Companion companion = Companion;
    /** Companion */
    public static final androidx.compose.ui.node.ComposeUiNode.Companion COMPANION = Companion;
    /** Companion */
    public static final androidx.compose.ui.node.ComposeUiNode.Companion constructorHolder = Companion;
    /** Companion */
    public static final androidx.compose.ui.node.ComposeUiNode.Companion constructorMarker = Companion;
}
