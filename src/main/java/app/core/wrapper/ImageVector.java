package app.core.wrapper;

/**
 * Compose's ImageVector under the name the decompiled code uses. ImageVector is final, so this one
 * holds the vector it stands for, which the composables it is handed draw (d1.e_2 is one, under the
 * other name).
 */
public class ImageVector {
    /** the ImageVector this one stands for */
    public final androidx.compose.ui.graphics.vector.ImageVector vector;

    /**
     * The field is final, so a wrapper always stands for the one vector it was made with.
     */
    public ImageVector(androidx.compose.ui.graphics.vector.ImageVector vector) {
        this.vector = vector;
    }
}
