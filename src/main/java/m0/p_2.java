package m0;

import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.ui.Alignment;

/** Compose's BoxKt under the name the decompiled code uses; only the member it calls. */
public final class p_2 {
    private p_2() {}

    /** maybeCachedBoxMeasurePolicy(alignment, propagateMinConstraints) */
    public static n1.H_2 d(Alignment alignment, boolean propagateMinConstraints) {
        return new n1.H_2(BoxKt.maybeCachedBoxMeasurePolicy(alignment, propagateMinConstraints));
    }
}
