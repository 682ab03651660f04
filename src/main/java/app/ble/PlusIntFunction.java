/*
 * Kotlin function reference to Int.plus for use as a two-argument function. invoke adds the two
 * int values with Java int arithmetic, so overflow wraps: Integer.MAX_VALUE plus 1 gives
 * Integer.MIN_VALUE.
 */
package app.ble;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class PlusIntFunction extends FunctionReferenceImpl implements Function2 {
    public static final PlusIntFunction PLUS = new PlusIntFunction(2, Integer.TYPE, "plus", "plus(I)I", 0);

    public PlusIntFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return Integer.valueOf(((Number) obj).intValue() + ((Number) obj2).intValue());
    }
}
