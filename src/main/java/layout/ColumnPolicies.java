package layout;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Alignment;

/** Compose's ColumnKt.columnMeasurePolicy under the name the decompiled code uses (each file gave it another name); only the forms called. */
public final class ColumnPolicies {
    private ColumnPolicies() {}

    /** ColumnKt.columnMeasurePolicy */
    public static m0.v_2 measurePolicy(Arrangement.Vertical arrangement, Alignment.Horizontal alignment, Composer composer, int changed) {
        return m0.u_2.a(arrangement, alignment, composer, changed);
    }

    /** ColumnKt.columnMeasurePolicy */
    public static m0.v_2 columnMeasurePolicy(Arrangement.Vertical arrangement, Alignment.Horizontal alignment, Composer composer, int changed) {
        return m0.u_2.a(arrangement, alignment, composer, changed);
    }

    /** ColumnKt.columnMeasurePolicy */
    public static m0.v_2 columnPolicy(Arrangement.Vertical arrangement, Alignment.Horizontal alignment, Composer composer, int changed) {
        return m0.u_2.a(arrangement, alignment, composer, changed);
    }

    /** ColumnKt.columnMeasurePolicy */
    public static m0.v_2 rememberMeasurePolicy(Arrangement.Vertical arrangement, Alignment.Horizontal alignment, Composer composer, int changed) {
        return m0.u_2.a(arrangement, alignment, composer, changed);
    }

    /** ColumnKt.columnMeasurePolicy */
    public static m0.v_2 create(Arrangement.Vertical arrangement, Alignment.Horizontal alignment, Composer composer, int changed) {
        return m0.u_2.a(arrangement, alignment, composer, changed);
    }
}
