package layout;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Alignment;

/** Compose's RowKt.rowMeasurePolicy under another name the decompiled code uses; only the members it calls. */
public final class RowLayout {
    private RowLayout() {}

    /** RowKt.rowMeasurePolicy */
    public static m0.U_2 measurePolicy(Arrangement.Horizontal arrangement, Alignment.Vertical alignment, Composer composer, int changed) {
        return m0.T_2.a(arrangement, alignment, composer, changed);
    }
}
