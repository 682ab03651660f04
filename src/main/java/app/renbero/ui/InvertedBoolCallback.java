/*
 * Calls a stored one-argument callback with the negation of a flag captured at construction, so
 * each call passes the same value, for example false when the flag was true.
 */
package app.renbero.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class InvertedBoolCallback implements Function0 {
    public final Function1 callback;
    public final boolean flag;

    public InvertedBoolCallback(Function1 callback, boolean flag) {
        this.callback = callback;
        this.flag = flag;
    }

    @Override
    public final Object invoke() {
        Boolean bool = !this.flag;
        this.callback.invoke(bool);
        return Unit.INSTANCE;
    }
}
