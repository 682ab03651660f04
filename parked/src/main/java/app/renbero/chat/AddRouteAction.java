/*
 * A no-argument callback that edits a navigation list chosen at construction: variant 1 resets the
 * root section to Nearby through AppScreensKt, while variant 0 and every other value push
 * MoreDestination onto the list.
 */
package app.renbero.chat;

import app.renbero.ui.MainSection;

public final class AddRouteAction implements H6.a_2 {
    public final int variant;
    public final O0.s_2 list;

    public AddRouteAction(O0.s_2 list, int i) {
        this.variant = i;
        this.list = list;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                this.list.add(MoreDestination.INSTANCE);
                // Each branch returns the shared unit value, so callers get no information about
                // which action ran.
                return s6.x_2.a;
            case 1:
                AppScreensKt.setRootSection(this.list, MainSection.Nearby);
                return s6.x_2.a;
            default:
                this.list.add(MoreDestination.INSTANCE);
                return s6.x_2.a;
        }
    }
}
