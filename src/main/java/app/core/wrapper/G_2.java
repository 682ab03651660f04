package app.core.wrapper;

import androidx.compose.ui.graphics.vector.VectorKt;

/** Compose's vector VectorKt under the name the decompiled code uses; only the member it reads. */
public final class G_2 {
    /**
     * Private, so the class only holds the constant and is never instantiated.
     */
    private G_2() {}

    /** DefaultFillType */
    public static final int a = VectorKt.getDefaultFillType();
}
