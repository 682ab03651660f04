package d1;

/**
 * Compose's ImageVector under the name the decompiled code uses: an app.core.wrapper.ImageVector (the
 * same vector under the other name), holding the vector it stands for. Every vector the decompiled code
 * builds or takes from the Q5 icons is one of these.
 */
public final class e_2 extends app.core.wrapper.ImageVector {
    public e_2(androidx.compose.ui.graphics.vector.ImageVector vector) {
        super(vector);
    }
}
