/*
 * A no-argument callback that writes false to a shared boolean state and then runs a wrapped
 * callback, with mode choosing how the false is written. In every branch the write happens before
 * callback runs, and each branch returns kotlin.Unit.
 */
package app.renbero.ui;

public final class FlagResetAction implements kotlin.jvm.functions.Function0 {
    /**
     * Picks the write path: 0, 1, 12, 13 and any other value call setValue(Boolean.FALSE)
     * directly; 2 to 4 go through AccountScreenKt.setBooleanState; 5 to 11 go through
     * AccountScreenKt.setFlag.
     */
    public final int mode;
    public final E0.Z_2 flagState;
    public final kotlin.jvm.functions.Function0 callback;

    /**
     * Parameter order differs from field order: callback first, then the state, then mode.
     */
    public FlagResetAction(kotlin.jvm.functions.Function0 callback, E0.Z_2 flagState, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.flagState = flagState;
    }

    @Override
    public final Object invoke() {
        Boolean bool = Boolean.FALSE;
        E0.Z_2 mutableState = this.flagState;
        // Branches differ only in the write call; callback is invoked exactly once in each, so an
        // out-of-range mode behaves the same as 0.
        switch (this.mode) {
            case 0:
                mutableState.setValue(bool);
                this.callback.invoke();
                return kotlin.Unit.INSTANCE;
            case 1:
                mutableState.setValue(bool);
                this.callback.invoke();
                return kotlin.Unit.INSTANCE;
            case 2:
                AccountScreenKt.setBooleanState(mutableState, false);
                this.callback.invoke();
                return kotlin.Unit.INSTANCE;
            case 3:
                AccountScreenKt.setBooleanState(mutableState, false);
                this.callback.invoke();
                return kotlin.Unit.INSTANCE;
            case 4:
                AccountScreenKt.setBooleanState(mutableState, false);
                this.callback.invoke();
                return kotlin.Unit.INSTANCE;
            case 5:
                AccountScreenKt.setFlag(mutableState, false);
                this.callback.invoke();
                return kotlin.Unit.INSTANCE;
            case 6:
                AccountScreenKt.setFlag(mutableState, false);
                this.callback.invoke();
                return kotlin.Unit.INSTANCE;
            case 7:
                AccountScreenKt.setFlag(mutableState, false);
                this.callback.invoke();
                return kotlin.Unit.INSTANCE;
            case 8:
                AccountScreenKt.setFlag(mutableState, false);
                this.callback.invoke();
                return kotlin.Unit.INSTANCE;
            case 9:
                AccountScreenKt.setFlag(mutableState, false);
                this.callback.invoke();
                return kotlin.Unit.INSTANCE;
            case 10:
                AccountScreenKt.setFlag(mutableState, false);
                this.callback.invoke();
                return kotlin.Unit.INSTANCE;
            case 11:
                AccountScreenKt.setFlag(mutableState, false);
                this.callback.invoke();
                return kotlin.Unit.INSTANCE;
            case 12:
                mutableState.setValue(bool);
                this.callback.invoke();
                return kotlin.Unit.INSTANCE;
            case 13:
                mutableState.setValue(bool);
                this.callback.invoke();
                return kotlin.Unit.INSTANCE;
            // Values outside 0 to 13, including negatives, land here.
            default:
                mutableState.setValue(bool);
                this.callback.invoke();
                return kotlin.Unit.INSTANCE;
        }
    }
}
