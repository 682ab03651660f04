package node;

/** ComposeUiNode under the name the decompiled code uses; only the members it calls. */
public final class ComposeUiNode {
    /**
     * Shares its simple name with androidx's ComposeUiNode, which is written out in full here.
     */
    private ComposeUiNode() {}

    /** Companion */
    public static final androidx.compose.ui.node.ComposeUiNode.Companion Companion = androidx.compose.ui.node.ComposeUiNode.Companion;
}
