package p1;

import androidx.compose.ui.node.ComposeUiNode;

/** ComposeUiNode under the name the decompiled code uses; only the members it calls. */
public final class j_2 {
    /**
     * l2 is the same Companion object that node.ComposeUiNode.Companion holds.
     */
    private j_2() {}

    /** Companion */
    public static final ComposeUiNode.Companion l2 = ComposeUiNode.Companion;
}
