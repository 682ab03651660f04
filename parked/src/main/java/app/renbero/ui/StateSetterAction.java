/*
 * Holds an option, a selection callback and a state holder; invoke copies the option's value into
 * the state and then calls onSelected, so the callback runs only after the state already holds the
 * new value.
 */
package app.renbero.ui;

import controls.SelectionCallback;
import options.Option;

/**
 * Writes the option's value into the state, then notifies the callback.
 */
public final class StateSetterAction implements H6.a_2 {
    public final int kind;
    public final Option option;
    public final SelectionCallback callback;
    public final E0.Z_2 state;

    public StateSetterAction(Option option, SelectionCallback callback, E0.Z_2 state, int kind) {
        this.kind = kind;
        this.option = option;
        this.callback = callback;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        // Kinds 0 and 1 run identical code and pass false to the callback; every other kind,
        // negatives included, passes true.
        switch (this.kind) {
            case 0: {
                String value = this.option.value;
                this.state.setValue(value);
                this.callback.onSelected(false);
                return s6.x_2.a;
            }
            case 1: {
                String value = this.option.value;
                this.state.setValue(value);
                this.callback.onSelected(false);
                return s6.x_2.a;
            }
            default: {
                String value = this.option.value;
                this.state.setValue(value);
                this.callback.onSelected(true);
                return s6.x_2.a;
            }
        }
    }
}
