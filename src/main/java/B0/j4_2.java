package B0;

import A1.N_2;
import androidx.compose.material3.Typography;

/** material3's Typography under the name the decompiled code uses: the styles it reads, each under the letter of its place in Typography. */
public final class j4_2 {
    /** headlineMedium */
    public final N_2 e;
    /** headlineSmall */
    public final N_2 f;
    /** titleMedium */
    public final N_2 h;
    /** titleSmall */
    public final N_2 i;
    /** bodyMedium */
    public final N_2 k;
    /** bodySmall */
    public final N_2 l;
    /** labelLarge */
    public final N_2 m;
    /** labelMedium */
    public final N_2 n;
    /** labelSmall */
    public final N_2 o;

    /**
     * The skipped letters are styles that are never read. Adding one means taking its letter from
     * its place: g for titleLarge, j for bodyLarge. Each wrapper holds the style read here and
     * does not follow a later theme change.
     */
    public j4_2(Typography typography) {
        e = new N_2(typography.getHeadlineMedium());
        f = new N_2(typography.getHeadlineSmall());
        h = new N_2(typography.getTitleMedium());
        i = new N_2(typography.getTitleSmall());
        k = new N_2(typography.getBodyMedium());
        l = new N_2(typography.getBodySmall());
        m = new N_2(typography.getLabelLarge());
        n = new N_2(typography.getLabelMedium());
        o = new N_2(typography.getLabelSmall());
    }
}
