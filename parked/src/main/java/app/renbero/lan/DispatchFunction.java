/*
 * Routes Function.apply to one of three delegate types, chosen by the integer kind fixed at
 * construction. The delegate is cast on every call, so a kind that does not match the delegate's
 * real class fails with ClassCastException.
 */
package app.renbero.lan;

import app.renbero.delivery2.ByteToStringMapper;
import app.renbero.ui.ItemMapper;
import app.circle.ValueFormatter;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

/** Adapts one of several wrapped functions, chosen by kind, to a java.util.function.Function. */
public final class DispatchFunction implements Function {
    public final int kind;
    public final H6.c_2 delegate;

    public DispatchFunction(H6.c_2 delegate, int kind) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override
    public final Object apply(Object obj) {
        // Kinds 0 and 1 have their own targets; every other value, negative ones included, falls
        // to the ByteToStringMapper branch.
        switch (kind) {
            case 0:
                return (AtomicLong) ((ValueFormatter) delegate).c(obj);
            case 1:
                return (Set) ((ItemMapper) delegate).c(obj);
            default:
                return ((ByteToStringMapper) delegate).c(obj);
        }
    }
}
