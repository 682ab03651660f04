package app.renbero.ui;

/**
 * The icon inside the call screen's round buttons (kind 0 the main action's, 1 a toggle's; both draw the
 * same): the icon with no description of its own, in the button's content colour.
 */
public final class ButtonIconContent implements H6.f_2 {
    public final d1.e_2 icon;

    public ButtonIconContent(d1.e_2 icon, int kind) {
        this.icon = icon;
    }

    @Override
    public final Object d(Object scope, Object p2, Object p3) {
        E0.o_2 composer = (E0.o_2) p2;
        // Of changed, bits 0 and 4 are tested. For example, 16 gives false, while 17 and 0 give
        // true.
        int changed = (Integer) p3;
        // 16 in the two checked bits means nothing changed, and the icon may be skipped.
        if (composer.P(changed & 1, (changed & 17) != 16)) {
            // 12: modifier and tint at Icon's defaults.
            B0.R0_2.a(icon, null, null, 0L, composer, 48, 12);
        } else {
            composer.S();
        }
        return kotlin.Unit.INSTANCE;
    }
}
