/*
 * A no-argument callback for returning to home. Variant 0 resets the back stack to a single
 * HomeDestination and then sets the flag TRUE. Any other variant delegates to
 * AppScreensKt.resetNavigation with the same list and state.
 */
package app.renbero.chat;

public final class ResetListAndFlag implements kotlin.jvm.functions.Function0 {
    public final int variant;
    public final O0.s_2 list;
    public final E0.Z_2 state;

    public ResetListAndFlag(O0.s_2 list, E0.Z_2 mutableState, int i) {
        this.variant = i;
        this.list = list;
        this.state = mutableState;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                // Clearing first makes Home the only entry, whatever the stack held before.
                this.list.clear();
                this.list.add(HomeDestination.INSTANCE);
                this.state.setValue(Boolean.TRUE);
                return kotlin.Unit.INSTANCE;
            default:
                AppScreensKt.resetNavigation(this.list, this.state);
                return kotlin.Unit.INSTANCE;
        }
    }
}
