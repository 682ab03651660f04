package m0;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Alignment;

/** Compose's ColumnKt under the name the decompiled code uses; only the members it calls. */
public final class u_2 {
    private u_2() {}

    /** columnMeasurePolicy(verticalArrangement, horizontalAlignment) */
    public static v_2 a(Arrangement.Vertical arrangement, Alignment.Horizontal alignment, Composer composer, int changed) {
        return new v_2(ColumnKt.columnMeasurePolicy(arrangement, alignment, app.renbero.trust.Composer.running(composer), changed));
    }
}
