package m0;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Alignment;

/** Compose's RowKt under the name the decompiled code uses; only the members it calls. */
public final class T_2 {
    private T_2() {}

    /** rowMeasurePolicy(horizontalArrangement, verticalAlignment) */
    public static U_2 a(Arrangement.Horizontal arrangement, Alignment.Vertical alignment, Composer composer, int changed) {
        return new U_2(RowKt.rowMeasurePolicy(arrangement, alignment, app.renbero.trust.Composer.running(composer), changed));
    }
}
