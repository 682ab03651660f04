package B0;

import androidx.compose.material3.ColorScheme;
import androidx.compose.material3.ColorSchemeKt;

/** material3's ColorSchemeKt under the name the decompiled code uses; only the members it calls. */
public final class t0_2 {
    /**
     * This class only holds the local a; each read through W0_2 builds a new r0_2, with the
     * colours packed at that moment.
     */
    private t0_2() {}

    /** LocalColorScheme, read as r0_2 */
    public static final E0.W0_2 a = new E0.W0_2(ColorSchemeKt.getLocalColorScheme(), scheme -> new r0_2((ColorScheme) scheme));
}
