package layout;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Alignment;

/** Compose's ColumnKt.columnMeasurePolicy under another name the decompiled code uses; only the members it calls. */
public final class Modifiers {
    private Modifiers() {}

    /** ColumnKt.columnMeasurePolicy */
    public static m0.v_2 columnPolicy(Arrangement.Vertical arrangement, Alignment.Horizontal alignment, Composer composer, int changed) {
        return m0.u_2.a(arrangement, alignment, composer, changed);
    }
}
