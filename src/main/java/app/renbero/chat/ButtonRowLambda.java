/*
 * Stores a row value, a modifier and two int flags. Each call of f passes them, together with arg0
 * cast to o_2, back into AppScreensKt.ReadinessBanner.
 */
package app.renbero.chat;

import E0.o_2;
import H6.e_2;
import app.galrabex.BaseValue;
import Q0.r_2;

/** Recomposition lambda that re-invokes the banner with its captured arguments. */
public final class ButtonRowLambda implements e_2 {
    public final int caseIndex;
    /**
     * All three branches are identical, so caseIndex has no effect on the result, and arg1 is
     * ignored.
     */
    @Override public final Object f(Object arg0, Object arg1) { switch (caseIndex) {
        case 0: {
            o_2 $composer = (o_2) arg0;
            // Bit 0 is forced on before the value goes to E0.b_2.A. For example, a captured
            // $changed of 4 becomes 5, and one of 5 stays 5.
            int $changed1 = E0.b_2.A($changed | 1);
            AppScreensKt.ReadinessBanner(row, modifier, $composer, $changed1, $default);
            return kotlin.Unit.INSTANCE;
        }
        case 1: {
            o_2 $composer = (o_2) arg0;
            int $changed1 = E0.b_2.A($changed | 1);
            AppScreensKt.ReadinessBanner(row, modifier, $composer, $changed1, $default);
            return kotlin.Unit.INSTANCE;
        }
        default: {
            o_2 $composer = (o_2) arg0;
            int $changed1 = E0.b_2.A($changed | 1);
            AppScreensKt.ReadinessBanner(row, modifier, $composer, $changed1, $default);
            return kotlin.Unit.INSTANCE;
        }
    } }

    public final BaseValue row;
    public final r_2 modifier;
    public final int $changed;
    public final int $default;
    public ButtonRowLambda(BaseValue row, r_2 modifier, int $changed, int $default, int caseIndex) {
        this.caseIndex = caseIndex;
        this.row = row;
        this.modifier = modifier;
        this.$changed = $changed;
        this.$default = $default;
    }
}
