package layout;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Alignment;

/** Compose's RowKt.rowMeasurePolicy under the name the decompiled code uses (each file gave it another name); only the forms called. */
public final class RowPolicies {
    private RowPolicies() {}

    /** RowKt.rowMeasurePolicy */
    public static m0.U_2 rowMeasurePolicy(Arrangement.Horizontal arrangement, Alignment.Vertical alignment, Composer composer, int changed) {
        return m0.T_2.a(arrangement, alignment, composer, changed);
    }

    /** RowKt.rowMeasurePolicy */
    public static m0.U_2 measurePolicy(Arrangement.Horizontal arrangement, Alignment.Vertical alignment, Composer composer, int changed) {
        return m0.T_2.a(arrangement, alignment, composer, changed);
    }

    /** RowKt.rowMeasurePolicy */
    public static m0.U_2 rowPolicy(Arrangement.Horizontal arrangement, Alignment.Vertical alignment, Composer composer, int changed) {
        return m0.T_2.a(arrangement, alignment, composer, changed);
    }

    /** RowKt.rowMeasurePolicy */
    public static m0.U_2 rememberMeasurePolicy(Arrangement.Horizontal arrangement, Alignment.Vertical alignment, Composer composer, int changed) {
        return m0.T_2.a(arrangement, alignment, composer, changed);
    }

    /** RowKt.rowMeasurePolicy */
    public static m0.U_2 create(Arrangement.Horizontal arrangement, Alignment.Vertical alignment, Composer composer, int changed) {
        return m0.T_2.a(arrangement, alignment, composer, changed);
    }
}
