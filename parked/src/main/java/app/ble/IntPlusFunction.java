/*
 * Kotlin two-argument function object that adds two boxed numbers as int values; INSTANCE is the
 * shared one and describes itself as a reference to Int.plus.
 */
package app.ble;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Function reference to {@code Int.plus}.
 */
public final class IntPlusFunction extends FunctionReferenceImpl implements Function2 {

    public static final IntPlusFunction INSTANCE = new IntPlusFunction(2, int.class, "plus", "plus(I)I", 0);

    public IntPlusFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        // intValue truncates wider numbers, and the sum wraps: Integer.MAX_VALUE plus 1 gives
        // Integer.MIN_VALUE.
        return ((Number) p1).intValue() + ((Number) p2).intValue();
    }
}
