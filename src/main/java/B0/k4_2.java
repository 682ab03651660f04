package B0;

import androidx.compose.material3.Typography;
import androidx.compose.material3.TypographyKt;

/** material3's TypographyKt under the name the decompiled code uses; only the members it calls. */
public final class k4_2 {
    /**
     * This class only holds the local a; each read through W0_2 builds a new j4_2.
     */
    private k4_2() {}

    /** LocalTypography, read as j4_2 */
    public static final E0.W0_2 a = new E0.W0_2(TypographyKt.getLocalTypography(), typography -> new j4_2((Typography) typography));
}
