package layout;

/** Compose's Arrangement under the name the decompiled code uses; only the members it calls. */
public final class Arrangement {
    private Arrangement() {}

    /** Top */
    public static final androidx.compose.foundation.layout.Arrangement.Vertical top = m0.k_2.c;
    /** Start */
    public static final androidx.compose.foundation.layout.Arrangement.Horizontal Start = m0.k_2.a;
    /** Start */
    public static final androidx.compose.foundation.layout.Arrangement.Horizontal start = m0.k_2.a;

    /** spacedBy(space in dp) */
    public static m0.h_2 spacedBy(float space) {
        return m0.k_2.h(space);
    }

    /** spacedBy(space in dp) */
    public static m0.h_2 h(float space) {
        return m0.k_2.h(space);
    }
}
