package B0;

import androidx.compose.material3.MaterialTheme;
import androidx.compose.runtime.Composer;

/** material3's MaterialTheme under the name the decompiled code uses; only the members it calls. */
public final class z2_2 {
    private z2_2() {}

    /** MaterialTheme.colorScheme, read as r0_2 */
    public static r0_2 n(Composer composer) {
        return new r0_2(MaterialTheme.INSTANCE.getColorScheme(composer, 6));
    }

    /** MaterialTheme.typography, read as j4_2 */
    public static j4_2 p(Composer composer) {
        return new j4_2(MaterialTheme.INSTANCE.getTypography(composer, 6));
    }
}
