package O5;

import androidx.compose.ui.unit.TextUnitKt;

/** Compose's TextUnitKt under the name the decompiled code uses; only the member it calls. */
public final class Z4_2 {
    private Z4_2() {}

    /** Int.sp, packed */
    public static long c(int value) {
        return TextUnitKt.getSp(value);
    }
}
