package x1;

import androidx.compose.ui.Modifier;
import androidx.compose.ui.semantics.SemanticsModifierKt;

/** Compose's SemanticsModifierKt under the name the decompiled code uses; only the member it calls. */
public final class m_2 {
    private m_2() {}

    /** semantics(mergeDescendants, properties) */
    public static Q0.r_2 a(Modifier modifier, boolean mergeDescendants, H6.c_2 properties) {
        // When mergeDescendants is true, the children's semantics are merged into this node.
        return new Q0.r_2(SemanticsModifierKt.semantics(modifier, mergeDescendants, properties));
    }
}
