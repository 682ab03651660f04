package H6;

/**
 * Kotlin's Function1 under the name the decompiled code uses; c is invoke. It is also a
 * functions.Function1 (the same type under the other name), so it can be handed where that is taken.
 */
public interface c_2 extends functions.Function1 {
    Object c(Object value);

    @Override
    default Object invoke(Object value) {
        return c(value);
    }
}
