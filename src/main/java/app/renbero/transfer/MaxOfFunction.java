/*
 * A shared function object that returns the larger of two numbers as an Integer; for example, (3,
 * 7) gives 7.
 */
package app.renbero.transfer;

import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function2;

public final class MaxOfFunction extends kotlin.jvm.internal.FunctionReferenceImpl implements Function2 {
    public static final MaxOfFunction INSTANCE = new MaxOfFunction(2, ComparisonsKt.class, "maxOf", "maxOf(II)I", 1);

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each argument is narrowed with intValue before the comparison, so a Long outside the int
        // range wraps first.
        return Integer.valueOf(Math.max(((Number) obj).intValue(), ((Number) obj2).intValue()));
    }

    public MaxOfFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
