/*
 * Exposes one of three shared two-argument functions as a BiFunction, picked by kind, and casts
 * each result to Integer.
 */
package app.renbero.transfer;

import app.ble.IntPlusFunction;
import app.ble.PlusIntFunction;

import java.util.function.BiFunction;

public final class ComparatorAdapter implements BiFunction {

    public final int kind;

    public ComparatorAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object obj, Object obj2) {
        // Any kind other than 0 or 1 uses PlusIntFunction.
        switch (this.kind) {
            case 0:
                return (Integer) AnswerTimeoutContinuation.INSTANCE.invoke(obj, obj2);
            case 1:
                return (Integer) IntPlusFunction.INSTANCE.invoke(obj, obj2);
            default:
                return (Integer) PlusIntFunction.INSTANCE.invoke(obj, obj2);
        }
    }
}
