/*
 * Produces a single counter label from resource 2131820802 formatted with $count plus one, so a
 * count of 0 shows as 1.
 */
package app.renbero.ui;

import P5.j8_2;

public final class CounterLabelComposable implements H6.e_2 {
    public final int $count;

    public CounterLabelComposable(int count) {
        this.$count = count;
    }

    @Override
    public final Object f(Object obj, Object obj2) {
        E0.o_2 composer = (E0.o_2) obj;
        int changed = (Integer) obj2;
        // The second argument is false only when the two low bits equal 2; 2 gives false, while 0,
        // 1 and 3 give true.
        if (composer.P(changed & 1, (changed & 3) != 2)) {
            B0.b4_2.b(j8_2.b(2131820802, new Object[]{this.$count + 1}, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0,
                    0, null, composer, 0, 0, 131070);
        } else {
            composer.S();
        }
        return kotlin.Unit.INSTANCE;
    }
}
